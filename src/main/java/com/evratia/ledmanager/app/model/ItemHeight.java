/*
 * Pairs an integer height with optional X and Y flag strings and a text string. The constructors
 * differ only in how many of the strings they set, and the rest stay null.
 */
package com.evratia.ledmanager.app.model;

public class ItemHeight {
    private String flagX;
    private String flagY;
    private int height;
    // 测量单行文字最下方的文字
    private String text;
    
    /**
     * flagX and text stay null.
     */
    public ItemHeight(int height, String flagY) {
        this.height = height;
        this.flagY = flagY;
    }
    
    /**
     * All three strings stay null.
     */
    public ItemHeight(int height) {
        this.height = height;
    }
    
    public ItemHeight(int height, String flagX, String flagY) {
        this.height = height;
        this.flagX = flagX;
        this.flagY = flagY;
    }
    
    public ItemHeight(int height, String flagX, String flagY, String text) {
        this.height = height;
        this.flagX = flagX;
        this.flagY = flagY;
        this.text = text;
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public String getFlagX() {
        return flagX;
    }
    
    public String getFlagY() {
        return flagY;
    }
    
    public void setFlagX(String flagX) {
        this.flagX = flagX;
    }
    
    public void setFlagY(String flagY) {
        this.flagY = flagY;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
}
