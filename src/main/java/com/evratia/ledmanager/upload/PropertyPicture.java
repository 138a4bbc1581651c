/*
 * A PropertyItem with five public string fields and no logic; every value is kept as text.
 */
package com.evratia.ledmanager.upload;

/**
 * 图片属性
 */
public class PropertyPicture extends PropertyItem {
    public String materialDuration;
    public String materialAlhpa;
    public String reserveAs;
    public String pictureWidth;
    public String pictureHeight;
}
