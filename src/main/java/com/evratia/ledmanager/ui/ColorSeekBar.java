/*
 * Adds no behaviour to AppCompatSeekBar; the three constructors only pass their arguments up, so
 * layouts can inflate it with or without a default style attribute.
 */
package com.evratia.ledmanager.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * The seek bar of the property tabs; its colours come from the theme.
 */
public class ColorSeekBar extends AppCompatSeekBar {

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
