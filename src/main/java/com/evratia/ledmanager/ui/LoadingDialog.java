/*
 * Wraps one 200-by-200-pixel progress dialog built from the progress layout. It has an optional
 * message line that is hidden when no text is given. The dialog is built once in the constructor.
 * show and dismiss only forward to it, so the same instance can be opened and closed many times.
 */
package com.evratia.ledmanager.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratia.ledmanager.R;

/**
 * 正在加载提示框
 */
public class LoadingDialog {
    private Dialog dialog;

    /**
     * 构造加载框
     *
     * @param context
     * @param msg
     */
    public LoadingDialog(Context context, String msg) {
        dialog = new Dialog(context, R.style.dialog);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, 200);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_progress, null);
        TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);
        // isEmpty treats both null and "" as empty. Either one hides the label with GONE, which
        // also frees its space so the spinner stays centred.
        if (!TextUtils.isEmpty(msg)) {
            tvLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(msg);
        } else {
            tvLoading.setVisibility(View.GONE);
        }
        dialog.addContentView(view, lp);
    }

    /**
     * 显示
     */
    public void show() {
        // Guard that makes show and dismiss do nothing while no dialog is held.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 关闭
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
