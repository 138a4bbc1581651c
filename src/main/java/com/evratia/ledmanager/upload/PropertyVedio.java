/*
 * A PropertyItem with six public string fields, set and read directly, with no logic.
 */
package com.evratia.ledmanager.upload;

/**
 * 视频属性
 */
public class PropertyVedio extends PropertyItem {
    public String materialAlhpa;
    public String volume;
    public String reserveAs;
    public String materialDuration;
    public String vedioWidth;
    public String vedioHeight;
}
