/*
 * Base for item configuration messages: an int config type and the program item it applies to. The
 * constants follow the type numbering in the comment above. PickColor extends it and always sets
 * CONFIG_COLOR.
 */
package com.evratia.ledmanager.app.model;

import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;

// type 0 - 颜色  1 - 时针刻度 2 - 分针刻度 3 - 固定的文字 4 - 时钟星期文本信息 5 - 时钟日期文本信息
public class SubConfig {
    
    public static final int CONFIG_COLOR = 0;
    public static final int CONFIG_ANALOG_HOUR_SCALE = 1;
    public static final int CONFIG_ANALOG_MINUTE_SCALE = 2;
    public static final int CONFIG_FIXED_TEXT = 3;
    public static final int CONFIG_ANALOG_CLOCK_WEEK = 4;
    public static final int CONFIG_ANALOG_CLOCK_DATE = 5;
    
    private int configType;
    private ProgramForGson.Item item;
    
    /**
     * configType stays 0, which is CONFIG_COLOR.
     */
    public SubConfig() {
    }
    
    public SubConfig(int configType, ProgramForGson.Item item) {
        this.configType = configType;
        this.item = item;
    }
    
    /**
     * Sets only the item, so configType defaults to 0, CONFIG_COLOR.
     */
    public SubConfig(ProgramForGson.Item item) {
        this.item = item;
    }
    
    public ProgramForGson.Item getItem() {
        return item;
    }
    
    public void setItem(ProgramForGson.Item item) {
        this.item = item;
    }
    
    public int getConfigType() {
        return configType;
    }
    
    public void setConfigType(int configType) {
        this.configType = configType;
    }
}
