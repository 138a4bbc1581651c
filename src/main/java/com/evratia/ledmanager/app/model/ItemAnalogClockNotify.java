/*
 * Carries an analog clock change event as one integer action code.
 */
package com.evratia.ledmanager.app.model;

/**模拟时钟的事件，背景颜色，指针颜色等*/
public class ItemAnalogClockNotify {
    /**
     * Action codes 0 to 10. Their numbering differs from PickColor's, where the hour hand is 4, so
     * the two sets cannot be mixed.
     */
    public static final int ACTION_BACKGROUND_COLOR = 0;
    public static final int ACTION_HOUR_HAND_COLOR = 1;
    public static final int ACTION_MINUTE_COLOR = 2;
    public static final int ACTION_SECOND_HAND_COLOR = 3;
    public static final int ACTION_TIME_ZONE = 4;
    public static final int ACTION_HOUR_SCALE = 5;
    public static final int ACTION_MINUTE_SCALE = 6;
    public static final int ACTION_FIXED_TEXT = 7;
    public static final int ACTION_WEEK_TEXT = 8;
    public static final int ACTION_DATE_TEXT = 9;
    public static final int ACTION_FLAG = 10;
    private int action;
    
    public ItemAnalogClockNotify(int action) {
        this.action = action;
    }
    
    /**
     * The no-argument constructor leaves action 0, which reads as ACTION_BACKGROUND_COLOR.
     */
    public ItemAnalogClockNotify() {
    }
    
    public int getAction() {
        return action;
    }
    
    public void setAction(int action) {
        this.action = action;
    }
}
