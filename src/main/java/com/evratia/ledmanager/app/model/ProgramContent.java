/*
 * Describes one program entry with name, type, size and two md5 strings, all kept as strings, plus
 * a selection flag. Each field other than name is null until it is set.
 */
package com.evratia.ledmanager.app.model;

public class ProgramContent {
    private String name;
    private String type;
    private String size;
    private String md5;
    private String publishedmd5;
    /**
     * Boxed, so it can be null; getChecked reads null as false.
     */
    private Boolean isChecked;
    
    /**
     * The type stays null.
     */
    public ProgramContent(String name) {
        this.name = name;
    }
    
    public ProgramContent(String name, String type) {
        this.name = name;
        this.type = type;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getSize() {
        return size;
    }
    
    public void setSize(String size) {
        this.size = size;
    }
    
    public String getMd5() {
        return md5;
    }
    
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    
    public String getPublishedmd5() {
        return publishedmd5;
    }
    
    public void setPublishedmd5(String publishedmd5) {
        this.publishedmd5 = publishedmd5;
    }
    
    /**
     * Turns a missing flag into false so callers get a value; the declared type is still Boolean.
     */
    public Boolean getChecked() {
        return isChecked == null ? false : isChecked;
    }
    
    public void setChecked(Boolean checked) {
        isChecked = checked;
    }
}
