/*
 * The no-argument and int constructors leave flag false. The int constructor records a size, and
 * setFlag can change flag after construction.
 */
package com.evratia.ledmanager.app.model;

/**
 * 文本Item的内容（文字、字体、颜色等）发生变化了。flag为true时单行滚动区域的文本都要重新应用样式。
 */
public class TextItemContentChangedNotify {
    private boolean flag;
    private int size;

    public TextItemContentChangedNotify() {
    }

    public TextItemContentChangedNotify(boolean flag) {
        this.flag = flag;
    }

    public TextItemContentChangedNotify(int size) {
        this.size = size;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
