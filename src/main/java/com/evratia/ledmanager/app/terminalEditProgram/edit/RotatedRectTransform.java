/*
 * Keeps an axis-aligned rectangle whose four corners, rotated back by the rotation about the
 * bound's centre, stay inside the bound rectangle. points holds those back-rotated corners as
 * eight floats, and every change works on them in that bound space. updateRect clamps them there,
 * rotates them forward and rebuilds rect from the result. Construction, reset and setRect correct
 * a given rectangle only when a corner lies outside; moveBy slides the rectangle whole, and
 * resizeByCorner and resizeByEdge limit a resize at the bound, the latter keeping the aspect
 * ratio.
 */
package com.evratia.ledmanager.app.terminalEditProgram.edit;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * 保存一个轴对齐的矩形，保证矩形的每个角点在反向旋转后都不超出边界矩形。
 */
public class RotatedRectTransform {
    private static final String TAG = RotatedRectTransform.class.getSimpleName();

    /**
     * Angle in degrees, as Matrix.setRotate takes; rotating forward maps bound space to the
     * rectangle's space.
     */
    private float rotation;
    private RectF boundRect;
    private RectF rect;
    /**
     * Corners in bound space in the order top-left, top-right, bottom-right, bottom-left, x before
     * y.
     */
    private float[] points;

    public RotatedRectTransform(float rotation, RectF bound, RectF rect) {
        this.rotation = rotation;
        // Both rectangles are copied, so later changes by the caller do not alter this state.
        this.boundRect = new RectF(bound);
        this.rect = new RectF(rect);
        points = RectPoints.toPoints(this.rect);
        applyInverseRotation();
        // If all four back-rotated corners already lie inside, rect is kept exactly as given.
        if (!isInside()) {
            updateRect();
        }
    }

    private boolean isInside() {
        boolean inside = false;
        // Returns false at the first corner outside; all four must pass.
        for (int i = 0; i < 8; i += 2) {
            if (!RectPoints.contains(boundRect, points[i], points[i + 1])) {
                return inside;
            }
        }
        inside = true;
        return inside;
    }

    private void updateRect() {
        // Clamping happens in bound space before the forward rotation, so the rotated result keeps
        // its corners inside the bound.
        RectPoints.clamp(boundRect, points);
        Matrix matrix = createRotateMatrix();
        // The copy leaves points in bound space for the next operation.
        float[] mapped = Arrays.copyOf(points, 8);
        matrix.mapPoints(mapped);
        rect = RectPoints.toRect(mapped);
    }

    private void applyInverseRotation() {
        Matrix matrix = createInverseRotateMatrix();
        matrix.mapPoints(points);
    }

    private Matrix createRotateMatrix() {
        Matrix result = new Matrix();
        result.setRotate(rotation, boundRect.centerX(), boundRect.centerY());
        return result;
    }

    private Matrix createInverseRotateMatrix() {
        Matrix result = new Matrix();
        result.setRotate(-rotation, boundRect.centerX(), boundRect.centerY());
        return result;
    }

    public RectF getRect() {
        // Returns a copy, so callers cannot change the stored rectangle through it.
        return new RectF(rect);
    }

    public void moveBy(float dx, float dy) {
        // The whole move is done on back-rotated corners, and one total offset is applied to all
        // four, so the rectangle keeps its size while it slides back inside.
        Matrix inverseMatrix = createInverseRotateMatrix();
        RectF movedRect = new RectF(rect);
        movedRect.offset(dx, dy);
        float[] rectPoints = RectPoints.toPoints(movedRect);
        // boundPoints stay unrotated here because the corners are compared in bound space.
        float[] boundPoints = RectPoints.toPoints(boundRect);

        //将越界的点朝最近的边界点方向移回
        inverseMatrix.mapPoints(rectPoints);
        float[] movedPoint = new float[]{0, 0};//总偏移
        for (int i = 0; i < rectPoints.length; i += 2) {
            // Offsets found for earlier corners are applied before this one is tested, so one
            // correction can bring later corners inside too.
            float x = rectPoints[i] + movedPoint[0], y = rectPoints[i + 1] + movedPoint[1];
            if (!RectPoints.contains(boundRect, x, y)) {
                float[] point = new float[]{x, y};
                float[] closest = RectPoints.closestPoint(point, boundPoints);
                float[] offset = GuideLines.offset(point, closest);
                movedPoint[0] += offset[0];
                movedPoint[1] += offset[1];
            }
        }

        //仍在边界外的点直接夹到边界内
        for (int i = 0; i < rectPoints.length; i += 2) {
            float x = rectPoints[i] + movedPoint[0], y = rectPoints[i + 1] + movedPoint[1];
            if (!RectPoints.contains(boundRect, x, y)) {
                float[] pivotPoint = new float[]{x, y};
                float[] offset = pivotPoint.clone();
                RectPoints.clamp(boundRect, offset);
                float dX = offset[0] - pivotPoint[0], dY = offset[1] - pivotPoint[1];
                movedPoint[0] += dX;
                movedPoint[1] += dY;
            }
        }


        for (int i = 0; i < rectPoints.length; i += 2) {
            float x = rectPoints[i] + movedPoint[0], y = rectPoints[i + 1] + movedPoint[1];
            rectPoints[i] = x;
            rectPoints[i + 1] = y;
        }
        points = rectPoints;
        // updateRect clamps again if the combined offset still left a corner outside.
        updateRect();
    }

    public void reset(float rotation, RectF bound, RectF rect) {
        // Same steps as the constructor, but the existing RectF objects are reused.
        this.rotation = rotation;
        this.boundRect.set(bound);
        this.rect.set(rect);
        points = RectPoints.toPoints(this.rect);
        applyInverseRotation();
        if (!isInside()) {
            updateRect();
        }
    }

    public void setRect(RectF rect) {
        if (!this.rect.equals(rect)) {
            // Unlike reset, the caller's object itself is stored, and it stays shared until
            // updateRect replaces it.
            this.rect = rect;
            points = RectPoints.toPoints(this.rect);
            applyInverseRotation();
            if (!isInside()) {
                updateRect();
            }
        }
    }

    public RectF getRectRef() {
        // Returns the stored object itself, so changes made through it skip every bound check.
        return this.rect;
    }

    public void copyRectTo(RectF rect) {
        rect.set(this.rect);
    }

    /**
     * 拖动角点调整大小
     * 1.get Rotation Matrix and Inverse Rotation Matrix, boundPoints
     * 2.apply rotation matrix to boundPoints
     * 3. get old rect points, get target rect points, apply re-Rotaion Matrix to target rect points
     * 4.将越界的点校正：找到目标点与原点连线和最近边界点的cross point
     * 5.if 在boundRect内则Done，else find closest point in boundPoints
     */
    public void resizeByCorner(RectF targetRect) {
        // Bound corners are rotated into the rectangle's space to be compared with target corners
        // there, while the inside test uses each back-rotated corner.
        Matrix rotateMatrix = createRotateMatrix();
        Matrix inverseMatrix = createInverseRotateMatrix();
        float[] boundPoints = RectPoints.toPoints(boundRect);
        rotateMatrix.mapPoints(boundPoints);

        float[] oldRectPoints = RectPoints.toPoints(rect);
        float[] targetRectPoints = RectPoints.toPoints(targetRect);
        RectF calTargetRect = new RectF(targetRect);
        for (int i = 0; i < targetRectPoints.length; i += 2) {
            float[] point = new float[]{targetRectPoints[i], targetRectPoints[i + 1]};
            float[] antiRotatedPoint = Arrays.copyOf(point, 2);
            inverseMatrix.mapPoints(antiRotatedPoint);
            if (!RectPoints.contains(boundRect, antiRotatedPoint[0], antiRotatedPoint[1])) {
                float[] closest = RectPoints.closestPoint(point, boundPoints);
                // Crossing point of the line from the target corner to the old corner with the
                // nearest bound corner; when there is none the old corner is used, so that side
                // stays where it was.
                float[] cross = GuideLines.crossPoint(new float[]{targetRectPoints[i], targetRectPoints[i + 1],
                        oldRectPoints[i], oldRectPoints[i + 1]}, closest);
                if (cross == null) {
                    cross = new float[]{oldRectPoints[i], oldRectPoints[i + 1]};
                }

                // Each corner moves only its own two sides inward: left and top take the larger
                // value, right and bottom the smaller, so a correction never enlarges the target.
                switch (i) {
                    case 0://top-left
                    case 1:
                        calTargetRect.left = cross[0] > calTargetRect.left ? cross[0] : calTargetRect.left;
                        calTargetRect.top = cross[1] > calTargetRect.top ? cross[1] : calTargetRect.top;
                        break;
                    case 2://top-right
                    case 3:
                        calTargetRect.right = cross[0] < calTargetRect.right ? cross[0] : calTargetRect.right;
                        calTargetRect.top = cross[1] > calTargetRect.top ? cross[1] : calTargetRect.top;
                        break;
                    case 4://bottom-right
                    case 5:
                        calTargetRect.right = cross[0] < calTargetRect.right ? cross[0] : calTargetRect.right;
                        calTargetRect.bottom = cross[1] < calTargetRect.bottom ? cross[1] : calTargetRect.bottom;
                        break;
                    case 6://bottom-left
                    case 7:
                        calTargetRect.left = cross[0] > calTargetRect.left ? cross[0] : calTargetRect.left;
                        calTargetRect.bottom = cross[1] < calTargetRect.bottom ? cross[1] : calTargetRect.bottom;
                        break;
                    default:
                        break;
                }
            }
        }
        float[] calTargetPoints = RectPoints.toPoints(calTargetRect);
        // The corrected target goes back to bound space so updateRect can clamp it and rebuild
        // rect.
        inverseMatrix.mapPoints(calTargetPoints);
        points = calTargetPoints;
        updateRect();
    }

    /**
     * 保持宽高比调整大小，以未移动的角点为基准；
     * 越界的点取与最近边界点的cross point，宽度取各点允许的最小值
     */
    public void resizeByEdge(RectF targetRect) {
        Matrix rotateMatrix = createRotateMatrix();
        Matrix inverseMatrix = createInverseRotateMatrix();
        // Aspect ratio of the current rectangle, kept by the result.
        float ratio = rect.width() / rect.height();
        float[] boundPoints = RectPoints.toPoints(boundRect);
        rotateMatrix.mapPoints(boundPoints);
        float[] oldRectPoints = RectPoints.toPoints(rect);
        float[] targetRectPoints = RectPoints.toPoints(targetRect);
        int fixedCorner = -1;
        // fixedCorner is the corner that kept both coordinates, found by exact float equality. If
        // there is none, the call does nothing.
        if (rect.top == targetRect.top) {//top edge
            if (rect.left == targetRect.left) {//left edge
                fixedCorner = 0;
            } else if (rect.right == targetRect.right) {
                fixedCorner = 2;
            }
        } else if (rect.bottom == targetRect.bottom) {//bottom edge
            if (rect.right == targetRect.right) {
                fixedCorner = 4;
            } else if (rect.left == targetRect.left) {
                fixedCorner = 6;
            }
        }
        if(fixedCorner == -1) return;//没有未移动的角点，不处理

        //取各越界点所允许的最小宽度
        float validWidth = targetRect.width();
        // Width starts at the target's and shrinks to the tightest limit from corners whose
        // back-rotated position lies outside; inside corners and the fixed corner give no limit.
        for (int i = 0; i < targetRectPoints.length; i += 2) {
            float[] point = new float[]{targetRectPoints[i], targetRectPoints[i + 1]};
            float[] antiRotatedPoint = Arrays.copyOf(point, 2);
            inverseMatrix.mapPoints(antiRotatedPoint);
            if (RectPoints.contains(boundRect, antiRotatedPoint[0], antiRotatedPoint[1])) continue;
            if (i == fixedCorner) continue;
            float[] closest = RectPoints.closestPoint(point, boundPoints);
            float[] cross = GuideLines.crossPoint(new float[]{targetRectPoints[i], targetRectPoints[i + 1],
                    oldRectPoints[i], oldRectPoints[i + 1]}, closest);
            if (cross == null) {
                cross = new float[]{oldRectPoints[i], oldRectPoints[i + 1]};
            }
            // Distances are measured from the fixed corner's old position, which the result keeps.
            float fixedX = oldRectPoints[fixedCorner], fixedY = oldRectPoints[fixedCorner + 1];
            float dx = Math.abs(fixedX - cross[0]);
            float dy = Math.abs(fixedY - cross[1]);
            // Each outside corner limits the width to the smaller of its horizontal distance and
            // its vertical distance times ratio; a corner on an edge of the fixed one has one
            // distance 0, and its other distance is the limit. With ratio 2, dx 40 and dy 50 give
            // 40, dx 40 and dy 0 give 40. The smallest limit over all corners wins.
            float lenW = dx == 0 || dy == 0 ? Math.max(dx, dy * ratio) : Math.min(dx, dy * ratio);
            validWidth = lenW < validWidth ? lenW : validWidth;
        }
        // Height follows from width and ratio; with ratio 2 and validWidth 40 it is 20.
        float validHeight = validWidth / ratio;
        // Built from the current rectangle, so only the two sides opposite the fixed corner move:
        // for fixedCorner 0, left and top stay and right and bottom become left + width and top +
        // height.
        RectF calTargetRect = new RectF(rect);

        if(fixedCorner == 0){
            calTargetRect.right = calTargetRect.left + validWidth;
            calTargetRect.bottom = calTargetRect.top + validHeight;
        }else if(fixedCorner == 2){
            calTargetRect.left = calTargetRect.right - validWidth;
            calTargetRect.bottom = calTargetRect.top + validHeight;
        }else if(fixedCorner == 4){
            calTargetRect.left = calTargetRect.right - validWidth;
            calTargetRect.top = calTargetRect.bottom - validHeight;
        }else if(fixedCorner == 6){
            calTargetRect.right = calTargetRect.left + validWidth;
            calTargetRect.top = calTargetRect.bottom - validHeight;
        }
        float[] calTargetPoints = RectPoints.toPoints(calTargetRect);
        // Back in bound space, updateRect clamps any corner still outside before rebuilding rect.
        inverseMatrix.mapPoints(calTargetPoints);
        points = calTargetPoints;
        updateRect();
    }
}
