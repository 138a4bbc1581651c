/*
 * One public string field, read and written directly, with no accessors.
 */
package com.evratia.ledmanager.upload;

/**
 * 节目页的公共属性
 */
public class PropertyCommon {
    public String pageBgColor;
}
