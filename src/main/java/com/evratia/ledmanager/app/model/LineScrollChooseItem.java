/*
 * Immutable event holding one position, fixed at construction and read through getPosition.
 */
package com.evratia.ledmanager.app.model;

/**单行滚动区域中选中的Item位置*/
public class LineScrollChooseItem {
    private int position;

    public LineScrollChooseItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
