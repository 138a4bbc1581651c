/*
 * Immutable event holding one action code, fixed in the constructor and read through getAction.
 */
package com.evratia.ledmanager.app.model;

/**数字时钟的事件：0 字体颜色，1 背景颜色，2 字号，3 时区，4 日期样式，5 显示内容*/
public class ItemDigitalClockNotify {
    private int action;

    public ItemDigitalClockNotify(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
