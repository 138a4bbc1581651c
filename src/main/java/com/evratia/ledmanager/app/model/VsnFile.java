/*
 * Describes one program file by name and path, with an optional width and height held as strings
 * and a current-program flag. Equality is by name, the preview image path comes from the file
 * path, and a rename can swap only the file name part of the path.
 */
package com.evratia.ledmanager.app.model;

import java.io.File;

public class VsnFile {
    private String name;
    private String filePath;
    private String width;
    private String height;
    private boolean currentProgram;

    public VsnFile(String name, String filePath, String width, String height, boolean currentProgram) {
        this.name = name;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.currentProgram = currentProgram;
    }

    /**
     * E.g. root "/data" and name "show" give "/data/show.vsn" where the separator is "/"; width
     * and height stay null, so getProgramScale returns "" and currentProgram is false.
     */
    public VsnFile(String name, String rootPath) {
        this.name = name;
        this.filePath = rootPath + File.separator + name + ".vsn";
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries with the same non-null name are equal whatever their paths or sizes; a null
        // name falls back to identity.
        if (name != null && obj instanceof VsnFile) {
            return name.equals(((VsnFile) obj).name);
        }
        return super.equals(obj);
    }

    public String getFilePath() {
        return filePath;
    }

    public String getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public String getProgramScale() {
        // Both sizes must be non-null and non-empty; "1920" and "1080" give "(1920 x 1080)".
        if (width == null || width.equals("") || height == null || height.equals("")) {
            return "";
        }

        return "(" + width + " x " + height + ")";
    }

    public String getScreenshotPath() {
        // Every ".vsn" in the path becomes ".jpg", so "/data/show.vsn" maps to "/data/show.jpg".
        return (filePath != null && !filePath.equals("")) ? filePath.replace(".vsn", ".jpg") : "";
    }

    public String getWidth() {
        return width;
    }

    public boolean isCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(boolean currentProgram) {
        this.currentProgram = currentProgram;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePathByName(String name, String newName) {
        // Only the file's own name changes; the folders stay as they are.
        File file = new File(filePath);
        // E.g. "/data/show.vsn" with "show" and "promo" becomes "/data/promo.vsn"; if the file
        // name does not contain name + ".vsn", the path is rebuilt unchanged.
        filePath = new File(file.getParent(), file.getName().replace(name + ".vsn", newName + ".vsn")).getPath();
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
