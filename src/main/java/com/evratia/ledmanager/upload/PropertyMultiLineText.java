/*
 * A PropertyItem whose nine settings are all kept as public strings, with no accessors and no
 * checks.
 */
package com.evratia.ledmanager.upload;

/**
 * 多行文本属性
 */
public class PropertyMultiLineText extends PropertyItem {
    public String isScroll;
    public String centeralAlign;
    public String logFontlfFaceName;
    public String logFontIfHeight;
    public String logFontlfWeight;
    public String logFontlfItalic;
    public String logFontlfUnderline;
    public String textColor;
    public String materialDuration;
}
