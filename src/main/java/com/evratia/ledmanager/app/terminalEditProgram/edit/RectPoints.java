/*
 * Converts between RectF and flat x,y point arrays and does small geometry on them: toPoints
 * builds corner arrays for closestPoint, toRect bounds any point set, contains and clamp test and
 * pull points into a rect, and toRightAngle snaps angles. All methods are static; clamp is the
 * only one that writes into its argument.
 */
package com.evratia.ledmanager.app.terminalEditProgram.edit;

import android.graphics.RectF;

/**
 * 矩形与点数组之间的换算。点数组按x,y成对存放，矩形的四个角顺序为：左上、右上、右下、左下。
 */
public class RectPoints {

    public static float[] toPoints(RectF rect) {
        return new float[]{
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom
        };
    }

    /**
     * 包围所有点的最小轴对齐矩形
     */
    public static RectF toRect(float[] points) {
        // Starts as a zero-size rect on the first point, so the array needs at least one pair; an
        // empty array throws.
        RectF rect = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            rect.left = Math.min(rect.left, points[i]);
            rect.top = Math.min(rect.top, points[i + 1]);
            rect.right = Math.max(rect.right, points[i]);
            rect.bottom = Math.max(rect.bottom, points[i + 1]);
        }
        return rect;
    }

    /**
     * Edges count as inside, so a point clamped onto the rect is contained.
     */
    public static boolean contains(RectF rect, float x, float y) {
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    /**
     * 把每个点夹到矩形内（就地修改）
     */
    public static void clamp(RectF rect, float[] points) {
        for (int i = 0; i < points.length; i += 2) {
            points[i] = Math.max(rect.left, Math.min(rect.right, points[i]));
            points[i + 1] = Math.max(rect.top, Math.min(rect.bottom, points[i + 1]));
        }
    }

    /**
     * The point on the outline of the quadrilateral given by the four corners that lies nearest to
     * point. For the rect (0,0)-(100,100) and the point (110, 50) this is (100, 50).
     */
    public static float[] closestPoint(float[] point, float[] corners) {
        float[] closest = null;
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < corners.length; i += 2) {
            float ax = corners[i], ay = corners[i + 1];
            // The modulo wraps the last corner back to the first, closing the outline; each pair
            // is joined to the next.
            float bx = corners[(i + 2) % corners.length], by = corners[(i + 3) % corners.length];
            float dx = bx - ax, dy = by - ay;
            float lengthSquared = dx * dx + dy * dy;
            // t is the projection of point onto the edge as a fraction of its length, clamped to
            // 0..1 so the result stays on the edge; a zero-length edge uses its start.
            float t = lengthSquared == 0 ? 0 : ((point[0] - ax) * dx + (point[1] - ay) * dy) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
            float x = ax + t * dx, y = ay + t * dy;
            float distance = (point[0] - x) * (point[0] - x) + (point[1] - y) * (point[1] - y);
            if (distance < minDistance) {
                minDistance = distance;
                closest = new float[]{x, y};
            }
        }
        return closest;
    }

    /**
     * 把角度归到最近的直角：0, 90, 180 或 270
     */
    public static int toRightAngle(float angle) {
        // Rounds to the nearest multiple of 90, then folds into 0..359: -100 gives -90, plus 360
        // is 270; 315 rounds up to 360, which % 360 makes 0.
        int rightAngle = Math.round(angle / 90f) * 90 % 360;
        return rightAngle < 0 ? rightAngle + 360 : rightAngle;
    }
}
