/*
 * Describes a color choice for an item: which color is meant (colorAction), the color value and
 * the item it belongs to. Both constructors store the item and set the config type to CONFIG_COLOR
 * through SubConfig, so every instance reports the color config type unless setConfigType later
 * changes it.
 */
package com.evratia.ledmanager.app.model;

import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;

public class PickColor extends SubConfig {
    private int color;
    
    // 0 - 字体颜色; 1 - 电子钟文本颜色; 2 - 电子钟背景颜色; 3 - 电子钟边框颜色; 4 - 模拟时钟时针颜色；5 - 模拟时钟分针颜色；6 - 模拟时钟秒针颜色
    private int colorAction;
    /**
     * These codes match the numbering in the colorAction comment above; 2 and 3 cover the digital
     * clock background and border.
     */
    public static final int ACTION_TEXT_COLOR = 0;
    public static final int ACTION_DIGITAL_CLOCK_TEXT_COLOR = 1;
    public static final int ACTION_BACKGROUND_COLOR = 2;
    public static final int ACTION_BORDER_COLOR = 3;
    public static final int ACTION_HOUR_HAND_COLOR = 4; // 时钟颜色
    public static final int ACTION_MINUTE_HAND_COLOR = 5; // 分钟颜色
    public static final int ACTION_SECOND_HAND_COLOR = 6; // 秒颜色
    
    /**
     * The color stays 0 until setColor is called or the three-argument constructor is used.
     */
    public PickColor(int colorAction, ProgramForGson.Item item) {
        this.colorAction = colorAction;
        setItem(item);
        setConfigType(CONFIG_COLOR);
    }
    
    public PickColor(int colorAction, ProgramForGson.Item item, int color) {
        this.colorAction = colorAction;
        setItem(item);
        this.color = color;
        setConfigType(CONFIG_COLOR);
    }
    
    public int getColor() {
        return color;
    }
    
    public void setColor(int color) {
        this.color = color;
    }
    
    public int getColorAction() {
        return colorAction;
    }
    
    public void setColorAction(int colorAction) {
        this.colorAction = colorAction;
    }
}
