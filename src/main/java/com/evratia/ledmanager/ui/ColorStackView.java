/*
 * Adds no behaviour to ListView; its three constructors forward to the matching super
 * constructors, so layouts can inflate it with or without a style attribute.
 */
package com.evratia.ledmanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The layer list of the editor: one row per region, top layer first.
 */
public class ColorStackView extends ListView {

    public ColorStackView(Context context) {
        super(context);
    }

    public ColorStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
