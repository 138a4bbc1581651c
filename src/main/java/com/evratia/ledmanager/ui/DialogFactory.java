/*
 * Builds the app's dialogs. Custom-view dialogs use a fixed pixel width and MATCH_PARENT height,
 * and the loading dialog reuses that path with the progress layout. The two alert dialogs each
 * have one confirm button that only closes them. Callers own the returned Dialog and must show and
 * dismiss it themselves.
 */
package com.evratia.ledmanager.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evratia.ledmanager.R;

/**
 * Dialog管理类
 */
public class DialogFactory {

    public static Dialog createDialog(Context context, View view) {
        // The default width of 760 is in raw pixels, because LayoutParams takes pixels, not dp.
        return createDialog(context, view, 760);
    }

    public static Dialog createDialog(Context context, View view, int width) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        // A tap outside the content closes the dialog, because of the setCanceledOnTouchOutside
        // call above.
        dialog.addContentView(view, lp);
        return dialog;
    }

    /**
     * 加载提示框
     */
    public static Dialog createDialog(Context context) {
        return createDialog(context, LayoutInflater.from(context).inflate(R.layout.custom_dialog_progress, null));
    }

    /**
     * 与终端断开连接的提示框
     */
    public static Dialog createDisconnectedDialog(Context context) {
        // Passing null as the button listener still lets the button close the dialog; nothing else
        // runs.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.str_disconnected)
                .setPositiveButton(R.string.str_confirm, null)
                .create();
    }

    /**
     * 终端密码验证失败的提示框
     */
    public static Dialog createAuthDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.str_auth_fail)
                .setPositiveButton(R.string.str_confirm, null)
                .create();
    }
}
