/*
 * Point geometry for guide lines on float {x, y} arrays: offset gives the vector from one point to
 * another, and crossPoint intersects a segment with the outline line through a given nearest
 * point. Both are stateless.
 */
package com.evratia.ledmanager.app.terminalEditProgram.edit;

/**
 * 辅助线的几何计算
 */
public class GuideLines {

    /**
     * 从p移到q的偏移量
     */
    public static float[] offset(float[] p, float[] q) {
        return new float[]{q[0] - p[0], q[1] - p[1]};
    }

    /**
     * line is {x1, y1, x2, y2}, from a point outside the bound to a point inside; pt is the point of
     * the bound's outline nearest to (x1, y1). The outline through pt runs at right angles to the
     * step from (x1, y1) to pt. Returns where the segment crosses that outline, or null when it does
     * not cross it between its two ends. With line {120, 80, 90, 70} and pt {100, 80} (the outline
     * x = 100) this gives {100, 73.33}.
     */
    public static float[] crossPoint(float[] line, float[] pt) {
        float nx = pt[0] - line[0], ny = pt[1] - line[1];
        float dx = line[2] - line[0], dy = line[3] - line[1];
        float denominator = nx * dx + ny * dy;
        // Zero means the segment runs parallel to the outline, or pt equals the segment's start so
        // n is zero.
        if (denominator == 0) {
            return null;
        }
        // The crossing is where the step along the segment, projected on n, reaches the length of
        // n, so t = |n|² / (n·d); in the example n = (-20, 0), d = (-30, -10) and t = 400/600.
        float t = (nx * nx + ny * ny) / denominator;
        if (t < 0 || t > 1) {
            return null;
        }
        return new float[]{line[0] + t * dx, line[1] + t * dy};
    }

    /**
     * 一个方向上的辅助线；吸附的计算由BaseLine完成
     */
    public static class Guide {
    }
}
