package com.evratia.ledmanager.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evratia.ledmanager.R;

/**
 * Dialog管理类
 */
public class DialogFactory {

    public static Dialog createDialog(Context context, View view) {
        // The default dialog width is 760 px. LayoutParams sizes are in pixels.
        return createDialog(context, view, 760);
    }

    public static Dialog createDialog(Context context, View view, int width) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        // A touch outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContentView(view, lp);
        return dialog;
    }
}
