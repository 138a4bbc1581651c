/*
 * Static drawing helpers for the region editor. All of them share one static Paint and reset it
 * before setting it up, so no method can rely on settings left by another, and calls must not
 * overlap across threads. Rotation, in degrees about the rect's centre, applies only to the
 * overlay and the indicators. The labels show program-pixel numbers from realRect at canvas
 * positions taken from rect.
 */
package com.evratia.ledmanager.app.terminalEditProgram.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.BaseLine;

/**
 * 编辑框的绘制：遮罩、边框、拖动指示器、区域坐标和尺寸、吸附辅助线
 */
public class EditDrawer {
    private static final int INNER_FRAME_COLOR = 0xFF9E9E9E;
    private static final int BORDER_FRAME_COLOR = 0xFF2196F3;
    private static final int LABEL_TEXT_COLOR = 0xFFFFFFFF;
    private static final int LABEL_BACKGROUND_COLOR = 0xAA000000;

    /**
     * reset restores the default settings, so the ANTI_ALIAS_FLAG given here does not survive it.
     * drawBorderFrame and drawLabel turn anti-aliasing on again after their reset.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 编辑内容外的灰色细框
     */
    public static void draw(Canvas canvas, RectF rect) {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(INNER_FRAME_COLOR);
        canvas.drawRect(rect, paint);
    }

    /**
     * 拖动时把编辑框外的区域调暗
     */
    public static void drawCropOverlay(Canvas canvas, RectF rect, int rotation, Context context) {
        // The rect's outline is turned about its centre, the same pivot drawCropIndicators uses,
        // and INVERSE_WINDING then fills everything outside it.
        Path outside = new Path();
        outside.addRect(rect, Path.Direction.CW);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation, rect.centerX(), rect.centerY());
        outside.transform(matrix);
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.crop_overlay));
        canvas.drawPath(outside, paint);
    }

    public static void drawBorderFrame(Canvas canvas, RectF rect) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The 3-pixel stroke is centred on the rect's edges, so it extends 1.5 pixels past them.
        paint.setStrokeWidth(3);
        paint.setColor(BORDER_FRAME_COLOR);
        canvas.drawRect(rect, paint);
    }

    /**
     * Draws the indicator, size by size, on the middle of each edge set in bits (1 left, 2 top,
     * 4 right, 8 bottom), turned with the rect by rotation degrees.
     */
    public static void drawCropIndicators(Canvas canvas, Drawable indicator, int size, RectF rect, int bits, int rotation) {
        // The entries come in pairs in bit order: pair i is the centre for bit 1 << i, so i 0 is
        // the left edge (bit 1), 1 the top (2), 2 the right (4) and 3 the bottom (8). Example:
        // bits 5 draw left and right.
        float[] centres = {rect.left, rect.centerY(), rect.centerX(), rect.top, rect.right, rect.centerY(), rect.centerX(), rect.bottom};
        // save and restore keep this rotation from reaching later drawing on the canvas.
        canvas.save();
        canvas.rotate(rotation, rect.centerX(), rect.centerY());
        for (int i = 0; i < 4; i++) {
            if ((bits & (1 << i)) != 0) {
                int x = (int) centres[2 * i], y = (int) centres[2 * i + 1];
                // Uses integer halves: for size 25 the bounds are 24 pixels wide around the
                // truncated point.
                indicator.setBounds(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
                indicator.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * 在编辑框左上角内显示区域的坐标（节目坐标）
     */
    public static void drawRegionText(Canvas canvas, RectF rect, Rect realRect, Resources resources) {
        // With above false, the box hangs down from the rect's top-left corner, so it sits inside
        // the frame.
        drawLabel(canvas, "(" + realRect.left + ", " + realRect.top + ")", rect.left, rect.top, false, resources);
    }

    /**
     * 拖动时在编辑框下方显示区域的宽高；编辑框到达页面底部时显示在框内
     */
    public static void drawSizeLabel(Canvas canvas, RectF rect, Rect realRect, Rect pageRelBounds, Resources resources) {
        String text = realRect.width() + " x " + realRect.height();
        // Example: a region whose bottom is 64 on a page whose bottom is 64 gives true, and the
        // label's bottom then sits on rect.bottom inside the frame. Otherwise the label hangs
        // below the frame.
        boolean atPageBottom = realRect.bottom >= pageRelBounds.bottom;
        // Centred by subtracting half of the full label width, padding included.
        drawLabel(canvas, text, rect.centerX() - textWidth(text, resources) / 2, rect.bottom, atPageBottom, resources);
    }

    /**
     * A vertical line (direction 0) runs down to its anchor at x; a horizontal one runs right to its
     * anchor at y.
     */
    public static void drawGuideLine(Canvas canvas, BaseLine line) {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getStrokeWidth());
        paint.setColor(line.getLineColor());
        if (line.getLineDirection() == BaseLine.VERTICAL) {
            // Runs from the canvas top, y 0, down to the line's y; the horizontal case runs from x
            // 0 to the line's x.
            canvas.drawLine(line.getX(), 0, line.getX(), line.getY(), paint);
        } else {
            canvas.drawLine(0, line.getY(), line.getX(), line.getY(), paint);
        }
    }

    /**
     * 用虚线框标出辅助线所对齐的区域
     */
    public static void drawGuideLabel(Canvas canvas, BaseLine line, Context context) {
        if (line.getTargetRectF() == null) return;
        // 4 dp in pixels: density 2 gives 8-pixel dashes with 8-pixel gaps.
        float dash = 4 * context.getResources().getDisplayMetrics().density;
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getStrokeWidth());
        paint.setColor(line.getLineColor());
        paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        canvas.drawRect(line.getTargetRectF(), paint);
    }

    private static float textSize(Resources resources) {
        // 12 sp in pixels, which follows the user's font scale; a scaled density of 3 gives 36.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, resources.getDisplayMetrics());
    }

    private static float textWidth(String text, Resources resources) {
        paint.reset();
        paint.setTextSize(textSize(resources));
        // The added size / 2 is the left plus right padding of drawLabel, whose padding is size /
        // 4; size 36 adds 18. The reset here wipes any paint setup, so callers must set up the
        // paint after calling this.
        return paint.measureText(text) + textSize(resources) / 2;
    }

    /**
     * Text on a dark box whose top-left corner is (left, top), or whose bottom-left corner is there
     * when above is true.
     */
    private static void drawLabel(Canvas canvas, String text, float left, float top, boolean above, Resources resources) {
        float size = textSize(resources);
        float padding = size / 4;
        // Taken before the paint is set up below, because textWidth resets the shared paint.
        float width = textWidth(text, resources);
        // Example: size 36 gives padding 9 and height 54.
        float height = size + 2 * padding;
        if (above) {
            top -= height;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(LABEL_BACKGROUND_COLOR);
        canvas.drawRect(left, top, left + width, top + height, paint);
        paint.setColor(LABEL_TEXT_COLOR);
        paint.setTextSize(size);
        // descent is read after setTextSize so it matches this size. The baseline sits one padding
        // plus one text size below the top, raised by half the descent.
        canvas.drawText(text, left + padding, top + padding + size - paint.descent() / 2, paint);
    }
}
