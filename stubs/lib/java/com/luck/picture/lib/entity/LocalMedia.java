package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Stand-in for PictureSelector's com.luck.picture.lib.entity.LocalMedia (the library is served by
 * no Maven registry for the support library): one picked file on this device, and the cropped copy
 * when it was cropped.
 */
public class LocalMedia implements Serializable {
    private final String path;
    // PictureMimeType.ofImage() or ofVideo()
    private final int mimeType;
    private boolean cut;
    private String cutPath;

    public LocalMedia(String path, int mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public int getMimeType() {
        return mimeType;
    }

    public boolean isCut() {
        return cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    /**
     * Here this also marks the media as cut, while the library's LocalMedia sets that flag apart,
     * through setCut.
     */
    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
        this.cut = true;
    }
}
