/*
 * Stores a width, a height and a Drawable. toString prints only the size.
 */
package com.evratia.ledmanager.app.model;

import android.graphics.drawable.Drawable;

public class ScreenshotSize {
    
    private int width;
    private int height;
    private Drawable drawable;
    
    public ScreenshotSize(int width, int height, Drawable drawable) {
        this.width = width;
        this.height = height;
        this.drawable = drawable;
    }
    
    public Drawable getDrawable() {
        return drawable;
    }
    
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
    
    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
    
    /**
     * For example, 1920 by 1080 prints " (1920 x 1080)" with a leading space, and the drawable is
     * left out.
     */
    @Override
    public String toString() {
        return " (" + width + " x " + height + ")";
    }
}
