/*
 * Each constant drives a view through a picture-switch effect from its switching percent:
 * switchingPercentChanged resets clip, translation, scale and rotation, then sets only the
 * property its Kind uses. The constructor's a, b, growX and growY are read differently per Kind.
 * Each call derives everything from the current percent and keeps no state, so calls may come in
 * any order.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.graphics.Rect;

/**
 * 图片切换特效。每种特效按切换进度（0 到 100）把新图片逐步显示出来：
 * 裁剪区域展开（CLIP），从某一方向移入（MOVE），由中心缩放（SCALE），或旋转进入（ROTATE）。
 */
public enum EffectStyle {
    HORIZONTAL_STYLE(Kind.CLIP, 0f, 0f, 1, 0),
    VERTICAL_STYLE(Kind.CLIP, 0f, 0f, 0, 1),
    LEFT_COVER_STYLE(Kind.MOVE, -1f, 0f, 0, 0),
    RIGHT_COVER_STYLE(Kind.MOVE, 1f, 0f, 0, 0),
    OVER_COVER_STYLE(Kind.MOVE, 0f, -1f, 0, 0),
    UNDER_COVER_STYLE(Kind.MOVE, 0f, 1f, 0, 0),
    LEFT_TOP_DIAGONAL_STYLE(Kind.CLIP, 0f, 0f, 1, 1),
    RIGHT_TOP_DIAGONAL_STYLE(Kind.CLIP, 1f, 0f, 1, 1),
    LEFT_BOTTOM_DIAGONAL_STYLE(Kind.CLIP, 0f, 1f, 1, 1),
    RIGHT_BOTTOM_DIAGONAL_STYLE(Kind.CLIP, 1f, 1f, 1, 1),
    LEFT_TOP_LINE_STYLE(Kind.MOVE, -1f, -1f, 0, 0),
    RIGHT_TOP_LINE_STYLE(Kind.MOVE, 1f, -1f, 0, 0),
    LEFT_BOTTOM_LINE_STYLE(Kind.MOVE, -1f, 1f, 0, 0),
    RIGHT_BOTTOM_LINE_STYLE(Kind.MOVE, 1f, 1f, 0, 0),
    LEFT_RIGHT_OPEN_STYLE(Kind.CLIP, 0.5f, 0f, 1, 0),
    UP_DOWN_OPEN_STYLE(Kind.CLIP, 0f, 0.5f, 0, 1),
    LEFT_RIGHT_CLOSE_STYLE(Kind.SCALE, 0f, 0f, 1, 0),
    UP_DOWN_CLOSE_STYLE(Kind.SCALE, 0f, 0f, 0, 1),
    UP_TRANSLATE_STYLE(Kind.MOVE, 0f, 1f, 0, 0),
    DOWN_TRANSLATE_STYLE(Kind.MOVE, 0f, -1f, 0, 0),
    LEFT_TRANSLATE_STYLE(Kind.MOVE, 1f, 0f, 0, 0),
    RIGHT_TRANSLATE_STYLE(Kind.MOVE, -1f, 0f, 0, 0),
    MOZAIC_STYLE(Kind.CLIP, 0.5f, 0.5f, 1, 1),
    ALL_RIGHT_ROTA_STYLE(Kind.ROTATE, 360f, 0f, 0, 0),
    ALL_LEFT_ROTA_STYLE(Kind.ROTATE, -360f, 0f, 0, 0),
    HALF_RIGHT_ROTA_STYLE(Kind.ROTATE, 180f, 0f, 0, 0),
    HALF_LEFT_ROTA_STYLE(Kind.ROTATE, -180f, 0f, 0, 0),
    QUARTER_RIGHT_ROTA_STYLE(Kind.ROTATE, 90f, 0f, 0, 0),
    QUARTER_LEFT_ROTA_STYLE(Kind.ROTATE, -90f, 0f, 0, 0),
    CENTER_AROUND_RECT_STYLE(Kind.CLIP, 0.5f, 0.5f, 1, 1),
    AROUND_CENTER_RECT_STYLE(Kind.SCALE, 0f, 0f, 1, 1),
    DIAMOND_CENTER_OUTER_STYLE(Kind.CLIP, 0.5f, 0.5f, 1, 1),
    DIAMOND_AROUND_CENTER_STYLE(Kind.SCALE, 0f, 0f, 1, 1),
    CENTER_AROUND_CROSS_STYLE(Kind.CLIP, 0.5f, 0.5f, 1, 1),
    AROUND_CENTER_CROSS_STYLE(Kind.SCALE, 0f, 0f, 1, 1);

    private enum Kind {CLIP, MOVE, SCALE, ROTATE}

    private final Kind kind;
    /**
     * CLIP: where the visible part is anchored (0 left/top, 0.5 centre, 1 right/bottom); MOVE: the
     * side the image comes in from (-1 or 1 per axis); ROTATE: a is the starting angle in degrees.
     */
    private final float a, b;
    /** 1 when the effect grows along x / along y. */
    private final int growX, growY;

    EffectStyle(Kind kind, float a, float b, int growX, int growY) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.growX = growX;
        this.growY = growY;
    }

    /**
     * 按view的切换进度设置其显示：进度100时图片完整显示在原位。
     */
    public void switchingPercentChanged(SwitchImageView view) {
        // Clamped, so a percent below 0 or above 100 acts as 0 or 100.
        float p = Math.max(0f, Math.min(1f, view.getSwitchingPercent() / 100f));
        int w = view.getWidth();
        int h = view.getHeight();
        // Every property is reset first, so a view reused with another style keeps nothing from
        // the previous one.
        view.setClipBounds(null);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
        switch (kind) {
            case CLIP:
                int visibleW = growX == 1 ? Math.round(w * p) : w;
                int visibleH = growY == 1 ? Math.round(h * p) : h;
                // The hidden width is split by a: with w = 200 and p = 0.25, visibleW is 50 and a
                // = 0.5 gives left = 75, a clip of 75..125 that opens from the centre.
                int left = Math.round(a * (w - visibleW));
                int top = Math.round(b * (h - visibleH));
                view.setClipBounds(new Rect(left, top, left + visibleW, top + visibleH));
                break;
            case MOVE:
                // The offset shrinks to zero as p nears 1: a = -1, w = 200 and p = 0.25 put the
                // view 150 px to the left.
                view.setTranslationX(a * w * (1f - p));
                view.setTranslationY(b * h * (1f - p));
                break;
            case SCALE:
                view.setScaleX(growX == 1 ? p : 1f);
                view.setScaleY(growY == 1 ? p : 1f);
                break;
            case ROTATE:
                // The angle runs from a down to 0: QUARTER_RIGHT_ROTA_STYLE gives 90 at p = 0 and
                // 45 at p = 0.5.
                view.setRotation(a * (1f - p));
                break;
        }
    }
}
