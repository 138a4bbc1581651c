/*
 * Immutable event carrying one colour int, fixed at construction.
 */
package com.evratia.ledmanager.app.model;

/**区域边框颜色改变了*/
public class RegionBorderColorChangeNotify {
    private int color;

    public RegionBorderColorChangeNotify(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
