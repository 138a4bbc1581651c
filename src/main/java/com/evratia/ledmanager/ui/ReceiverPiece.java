/*
 * A plain mutable holder of two int coordinates; both start at 0 until the setters change them.
 */
package com.evratia.ledmanager.ui;

/**
 * 接收卡单元格，记录其左上角位置
 */
public class ReceiverPiece {
    private int beginX;
    private int beginY;

    public int getBeginX() {
        return beginX;
    }

    public void setBeginX(int beginX) {
        this.beginX = beginX;
    }

    public int getBeginY() {
        return beginY;
    }

    public void setBeginY(int beginY) {
        this.beginY = beginY;
    }
}
