/*
 * An ImageView whose switching progress and effect style are set from outside and handed to an
 * EffectStyle. setEffectStyle maps a numeric code to one of the EffectStyle constants and moves
 * the view to a software layer. setSwitchingPercent stores the progress and calls
 * notifySwitchingChanged, which lets the current style react and then schedules a redraw.
 * percentForSize is a static lookup that needs no instance.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import static com.evratia.ledmanager.app.terminalEditProgram.itemviews.EffectStyle.*;

/**
 * Image view whose content is switched by various special effects.
 */

public class SwitchImageView extends ImageView {

    /**
     * Stored exactly as setSwitchingPercent receives it, with no clamping, and read back by
     * getSwitchingPercent.
     */
    protected float switchingPercent = 0f;      /** The image switching progress */
    /**
     * Stays HORIZONTAL_STYLE until setEffectStyle gets a code it maps; code 14 selects this same
     * constant.
     */
    protected EffectStyle effectStyle = HORIZONTAL_STYLE; /**
     * The switching style enum, the value is
     * one of MOZAIC_STYLE , HORIZONTAL_STYLE
     * and so on.
     */

   public boolean effectSet = false;




    public SwitchImageView(Context context) {
        super(context);
    }


    public SwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Maps a size to a switching percent.
    public static int percentForSize(int max)
    {
        // Each bucket includes its upper bound: up to 64 gives 10, 65 to 128 gives 40, 129 to 512
        // gives 60, 513 to 1280 gives 80, and anything larger gives 100. For example, 100 gives
        // 40, and zero or negative sizes give 10.
        int percent;
        if (max <= 64) {
            percent = 10;
        } else if (max <= 128) {
            percent = 40;
        } else if (max <= 512) {
            percent = 60;
        } else if (max <= 1280) {
            percent = 80;
        } else {
            percent = 100;
        }
        return percent;
    }

    protected void notifySwitchingChanged() {
        // The style is updated first, so the redraw that invalidate() schedules sees its new
        // state.
        effectStyle.switchingPercentChanged(this);
        invalidate();
    }


    public EffectStyle getEffectStyle() {
        return effectStyle;
    }

    /**
     * Get the switching percent
     * @return The switching progress.
     */
    public float getSwitchingPercent() {
        return switchingPercent;
    }
    /**
     * Set the switching effect.
     * @param style The style code
     */
    public  void setEffectStyle(int style) {
        // effectSet becomes true on any call, even when the code matches no branch below.
        effectSet = true;
        // Every call moves the view to a software layer, whether or not the code is mapped.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Codes with no branch, such as 1, 24 to 27, 31, 38 to 42 or anything above 48, keep the
        // previous style. Codes 28, 29 and 30 all select MOZAIC_STYLE.
        if (style == 2) {
            effectStyle = LEFT_COVER_STYLE;
        } else if (style == 3) {
            effectStyle = RIGHT_COVER_STYLE;
        } else if (style == 4) {
            effectStyle = OVER_COVER_STYLE;
        } else if (style == 5) {
            effectStyle = UNDER_COVER_STYLE;
        } else if (style == 6) {
            effectStyle = LEFT_TOP_DIAGONAL_STYLE;
        } else if (style == 7) {
            effectStyle = RIGHT_TOP_DIAGONAL_STYLE;
        } else if (style == 8) {
            effectStyle = LEFT_BOTTOM_DIAGONAL_STYLE;
        } else if (style == 9) {
            effectStyle = RIGHT_BOTTOM_DIAGONAL_STYLE;
        } else if (style == 10) {
            effectStyle = LEFT_TOP_LINE_STYLE;
        } else if (style == 11) {
            effectStyle = RIGHT_TOP_LINE_STYLE;
        } else if (style == 12) {
            effectStyle = LEFT_BOTTOM_LINE_STYLE;
        } else if (style == 13) {
            effectStyle = RIGHT_BOTTOM_LINE_STYLE;
        } else if (style == 14) {
            effectStyle = HORIZONTAL_STYLE;
        } else if (style == 15) {
            effectStyle = VERTICAL_STYLE;
        } else if (style == 16) {
            effectStyle = LEFT_RIGHT_OPEN_STYLE;
        } else if (style == 17) {
            effectStyle = UP_DOWN_OPEN_STYLE;
        } else if (style == 18) {
            effectStyle = LEFT_RIGHT_CLOSE_STYLE;
        } else if (style == 19) {
            effectStyle = UP_DOWN_CLOSE_STYLE;
        } else if (style == 20) {
            effectStyle = UP_TRANSLATE_STYLE;
        } else if (style == 21) {
            effectStyle = DOWN_TRANSLATE_STYLE;
        } else if (style == 22) {
            effectStyle = LEFT_TRANSLATE_STYLE;
        } else if (style == 23) {
            effectStyle = RIGHT_TRANSLATE_STYLE;
        } else if (style == 28 || style == 29 || style == 30) {
            effectStyle = MOZAIC_STYLE;
        } else if (style == 32) {
            effectStyle = ALL_RIGHT_ROTA_STYLE;
        } else if (style == 33) {
            effectStyle = ALL_LEFT_ROTA_STYLE;
        } else if (style == 34) {
            effectStyle = HALF_RIGHT_ROTA_STYLE;
        } else if (style == 35) {
            effectStyle = HALF_LEFT_ROTA_STYLE;
        } else if (style == 36) {
            effectStyle = QUARTER_RIGHT_ROTA_STYLE;
        } else if (style == 37) {
            effectStyle = QUARTER_LEFT_ROTA_STYLE;
        } else if (style == 43) {
            effectStyle = CENTER_AROUND_RECT_STYLE;
        } else if (style == 44) {
            effectStyle = AROUND_CENTER_RECT_STYLE;
        } else if (style == 45) {
            effectStyle = DIAMOND_CENTER_OUTER_STYLE;
        } else if (style == 46) {
            effectStyle = DIAMOND_AROUND_CENTER_STYLE;
        } else if (style == 47) {
            effectStyle = CENTER_AROUND_CROSS_STYLE;
        } else if (style == 48) {
            effectStyle = AROUND_CENTER_CROSS_STYLE;
        }
    }

    /**
     * Set the percent of switching.
     * @param percent The switching progress.
     */
    public void setSwitchingPercent(float percent) {
        // Setting the same value again still notifies the style and schedules a redraw.
        switchingPercent = percent;
        notifySwitchingChanged();
    }

}
