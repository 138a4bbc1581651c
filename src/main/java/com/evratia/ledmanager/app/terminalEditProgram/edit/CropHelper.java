/*
 * Turns touches and drag deltas into changes of an edit rectangle held by a RotatedRectTransform.
 * A gesture goes like this: containsPoint or setEdgeMask records what is held, canMove tells the
 * caller whether a delta would change anything, and moveBy applies it. initBounds should come
 * first, because minSide and touchTolerance start at 0; with those values sides could shrink to
 * nothing and only exact edges would hit. reset swaps the rect and rotation and clears the mask.
 */
package com.evratia.ledmanager.app.terminalEditProgram.edit;

import android.graphics.RectF;

/**
 * 编辑框的拖动：根据触摸到的边（edge mask）移动整个矩形或调整它的边，矩形始终保持在边界内。
 * Edge mask bits: 1 left, 2 top, 4 right, 8 bottom, 16 moves the whole rect.
 */
public class CropHelper {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_TOP = 2;
    public static final int EDGE_RIGHT = 4;
    public static final int EDGE_BOTTOM = 8;
    public static final int MOVE = 16;
    private static final int ALL_EDGES = EDGE_LEFT | EDGE_TOP | EDGE_RIGHT | EDGE_BOTTOM;

    private RotatedRectTransform transform;
    private int rotation;
    private int edgeMask;
    private float minSide;
    private float touchTolerance;

    public CropHelper(RectF bounds, RectF rect, int rotation) {
        this.rotation = rotation;
        transform = new RotatedRectTransform(rotation, bounds, rect);
    }

    public void reset(RectF bounds, RectF rect, int rotation) {
        this.rotation = rotation;
        edgeMask = 0;
        transform.reset(rotation, bounds, rect);
    }

    /**
     * A side can not be dragged shorter than minSide, which is capped by the canvas size.
     */
    public void initBounds(int minSide, int touchTolerance, int canvasWidth, int canvasHeight) {
        // Example: minSide 48 on a 30 by 200 canvas gives 30, so the limit can always be met.
        this.minSide = Math.min(minSide, Math.min(canvasWidth, canvasHeight));
        this.touchTolerance = touchTolerance;
    }

    public void updateRect(RectF out) {
        transform.copyRectTo(out);
    }

    public RotatedRectTransform getTransform() {
        return transform;
    }

    public int getRotation() {
        return rotation;
    }

    public int getEdgeMask() {
        return edgeMask;
    }

    /**
     * @return true when an edge is hit or the rect is moved, false for mask 0
     */
    public boolean setEdgeMask(int edgeMask) {
        // MOVE is set only through this method; containsPoint never produces it.
        this.edgeMask = edgeMask;
        return edgeMask != 0;
    }

    /**
     * The edges whose indicators are drawn: the dragged ones while an edge is dragged, else all four.
     */
    public int getCropBits() {
        // Example: while moving, the mask is 16, and 16 & 15 is 0, so all four indicators show.
        // Dragging the top-left corner gives mask 3, which shows just those two.
        return (edgeMask & ALL_EDGES) != 0 ? edgeMask & ALL_EDGES : ALL_EDGES;
    }

    /**
     * Sets the mask to the edges within touchTolerance of the point. Where both opposite edges are
     * that close, the nearer one is taken.
     *
     * @return true when an edge is hit
     */
    public boolean containsPoint(float x, float y) {
        RectF rect = transform.getRectRef();
        int mask = 0;
        // Only a point within the rect's height, widened by the tolerance at both ends, can hit
        // the left or right edge.
        if (y >= rect.top - touchTolerance && y <= rect.bottom + touchTolerance) {
            float toLeft = Math.abs(x - rect.left), toRight = Math.abs(x - rect.right);
            // Example with tolerance 20: for left 100 and right 300, x 110 hits the left edge. For
            // left 100 and right 115, x 110 is 10 from the left but 5 from the right, so the right
            // edge is taken.
            if (toLeft <= touchTolerance && toLeft <= toRight) {
                mask |= EDGE_LEFT;
            } else if (toRight <= touchTolerance) {
                mask |= EDGE_RIGHT;
            }
        }
        if (x >= rect.left - touchTolerance && x <= rect.right + touchTolerance) {
            float toTop = Math.abs(y - rect.top), toBottom = Math.abs(y - rect.bottom);
            if (toTop <= touchTolerance && toTop <= toBottom) {
                mask |= EDGE_TOP;
            } else if (toBottom <= touchTolerance) {
                mask |= EDGE_BOTTOM;
            }
        }
        // A point inside the rect but away from every edge gives mask 0 and false.
        return setEdgeMask(mask);
    }

    /**
     * @return whether a drag by (dx, dy) changes the rect: always while moving, and for an edge
     * drag unless the sides are already at their shortest
     */
    public boolean canMove(float dx, float dy) {
        // Compared with ==, so MOVE combined with edge bits takes the resize path.
        if (edgeMask == MOVE) {
            return true;
        }
        // RectF.equals compares by value. Example: left 100, right 148, minSide 48; dragging the
        // left edge by dx 10 gives min(110, 100) = 100, so the rect is unchanged and this returns
        // false.
        return edgeMask != 0 && !resizedRect(dx, dy).equals(transform.getRectRef());
    }

    public void moveBy(float dx, float dy) {
        if (edgeMask == MOVE) {
            transform.moveBy(dx, dy);
        } else if (edgeMask != 0) {
            // The whole resized rect is handed over, and mask 0 changes nothing.
            transform.resizeByCorner(resizedRect(dx, dy));
        }
    }

    /**
     * The rect with the masked edges moved by (dx, dy), no side shorter than minSide (or than it is
     * now, if that is shorter already).
     */
    private RectF resizedRect(float dx, float dy) {
        RectF rect = transform.getRectRef();
        RectF target = new RectF(rect);
        // Example: a rect already 30 wide with minSide 48 gives minWidth 30, so it cannot shrink
        // further but does not jump to 48.
        float minWidth = Math.min(minSide, rect.width());
        float minHeight = Math.min(minSide, rect.height());
        if ((edgeMask & EDGE_LEFT) != 0) {
            // The left edge can move right only until it is minWidth from the right edge. The
            // right, top and bottom edges are clamped the same way against their opposite edges.
            target.left = Math.min(rect.left + dx, rect.right - minWidth);
        }
        if ((edgeMask & EDGE_RIGHT) != 0) {
            target.right = Math.max(rect.right + dx, rect.left + minWidth);
        }
        if ((edgeMask & EDGE_TOP) != 0) {
            target.top = Math.min(rect.top + dy, rect.bottom - minHeight);
        }
        if ((edgeMask & EDGE_BOTTOM) != 0) {
            target.bottom = Math.max(rect.bottom + dy, rect.top + minHeight);
        }
        return target;
    }
}
