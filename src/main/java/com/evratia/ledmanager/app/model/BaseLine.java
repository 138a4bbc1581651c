/*
 * Holds the state of one alignment guide line (vertical or horizontal) drawn while an item is
 * moved or resized. A caller first records a candidate match with setValue, which stores the
 * moving edge value, the source value it is compared against, their distance and the target
 * rectangle. It then calls setProperties with an item rectangle to place the line's end point and
 * choose its color. minDistance persists between candidates until resetMinDistance clears it, and
 * the lock flag is only stored and read back.
 */
package com.evratia.ledmanager.app.model;

import android.graphics.RectF;

public class BaseLine {
    
    /**
     * Direction codes passed to the constructor; any value other than VERTICAL takes the
     * horizontal color there.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    
    private int lineDirection;
    private int lineColor;
    private float x = 0.f;
    private float y = 0.f;
    
    private static final int VERTICAL_LINE_COLOR = 0xFF448AFF;
    private static final int HORIZONTAL_LINE_COLOR = 0xFFFFAB40;
    private static final int GLOBAL_LINE_COLOR = 0xFFFF5252;
    
    public float getChangeValue() {
        return changeValue;
    }
    
    private float changeValue;
    private float baseLineValue;
    private float sourceValue;
    /**
     * Starts at Float.MAX_VALUE, so the first real distance recorded by setValue is smaller.
     */
    private float minDistance = Float.MAX_VALUE;
    private float strokeWidth;
    private boolean lock;
    private RectF targetRectF;
    
    public BaseLine(int lineDirection, float strokeWidth) {
        this.lineDirection = lineDirection;
        // The line begins in its direction's own color; setProperties may later switch it to the
        // global color.
        this.lineColor = (lineDirection == VERTICAL ? VERTICAL_LINE_COLOR : HORIZONTAL_LINE_COLOR);
        lock = false;
        this.strokeWidth = strokeWidth;
    }
    
    public int getLineColor() {
        return lineColor;
    }
    
    public float getMinDistance() {
        return minDistance;
    }
    
    public void setY(float y) {
        this.y = y;
    }
    
    public void setX(float x) {
        this.x = x;
    }
    
    public float getStrokeWidth() {
        return strokeWidth;
    }
    
    public float getY() {
        return y;
    }
    
    public float getX() {
        return x;
    }
    
    /**
     * Exact float comparison chooses the color: GLOBAL_LINE_COLOR when baseLineValue equals one of
     * the item's three guide positions, otherwise the direction color; a direction other than 0 or
     * 1 matches no case and leaves everything unchanged.
     */
    public void setProperties(RectF item) {
        switch (lineDirection) {
            case VERTICAL:
                if (baseLineValue == item.left || baseLineValue == item.centerX() || baseLineValue == item.right) {
                    lineColor = GLOBAL_LINE_COLOR;
                } else {
                    lineColor = VERTICAL_LINE_COLOR;
                }
                x = baseLineValue;
                // A vertical line sits at x = baseLineValue and gets the item's bottom as its y;
                // e.g. baseLineValue 100 with left 100 and bottom 250 gives (100, 250) in the
                // global color.
                y = item.bottom;
                break;
            case HORIZONTAL:
                if (baseLineValue == item.top || baseLineValue == item.centerY() || baseLineValue == item.bottom) {
                    lineColor = GLOBAL_LINE_COLOR;
                } else {
                    lineColor = HORIZONTAL_LINE_COLOR;
                }
                // A horizontal line mirrors the vertical case: its x is the item's right edge and
                // its y is the base line value.
                x = item.right;
                y = baseLineValue;
                break;
        }
    }
    
    public void setBaseLineValue(float baseLineValue) {
        this.baseLineValue = baseLineValue;
    }
    
    /**
     * For example, setValue(100, 97, r) gives minDistance 3 and also moves baseLineValue to 100.
     */
    public void setValue(float changeValue, float sourceValue, RectF targetRectF) {
        this.changeValue = changeValue;
        this.sourceValue = sourceValue;
        this.minDistance = Math.abs(changeValue - sourceValue);
        this.targetRectF = targetRectF;
        this.baseLineValue = changeValue;
    }
    
    public float getSourceValue() {
        return sourceValue;
    }
    
    public void lock() {
        lock = true;
    }
    
    public boolean isLock() {
        return lock;
    }
    
    public void unLock() {
        lock = false;
    }
    
    /**
     * Clears the stored distance so that the next candidate is measured from scratch.
     */
    public void resetMinDistance() {
        minDistance = Float.MAX_VALUE;
    }
    
    public RectF getTargetRectF() {
        return targetRectF;
    }
    
    public int getLineDirection() {
        return lineDirection;
    }
}
