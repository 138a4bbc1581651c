/*
 * A compound title bar. It inflates the titlebar layout into this LinearLayout, fills the title,
 * side texts and icons from XML attributes, and passes taps on the left and right areas to an
 * OnTitleBarClickListener set later. Only the constructor that takes attributes builds the child
 * views; with the one-argument constructor the view fields stay null. Every step is wrapped in a
 * catch block that drops exceptions, so a missing view or listener makes the call do nothing
 * instead of crashing.
 */
package com.evratia.ledmanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratia.ledmanager.R;

/**
 * 标题栏控件
 */
public class TitleBarView extends LinearLayout {
    private TextView titleView;
    boolean enabled = false;

    //左控件
    private LinearLayout leftLayout;
    private ImageView leftIcon;
    private TextView leftText;

    //右控件
    private TextView rightText;
    private LinearLayout rightLayout;
    private ImageView rightIcon;

    private Context context;

    /**
     * Null until setTitleBarListener runs. A tap before then throws inside the click handler, is
     * caught, and does nothing.
     */
    private OnTitleBarClickListener listener;

    /**
     * 标题栏左右监听器
     *
     */
    public interface OnTitleBarClickListener {
        void onLeftClick(View v);

        void onRightClick(View v);
    }

    public TitleBarView(Context context) {
        super(context);
        // No inflation happens here. Later calls such as setTitle meet null views and return
        // quietly through their catch blocks.
        this.context = context;
    }


    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.context = context;
            // initViews must run first, because applyAttributes writes into the views it finds and
            // attaches the click listeners.
            initViews();
            applyAttributes(attrs);
        } catch (Exception e) {
        }
    }

    private void initViews() {
        try {
            // Inflating with a null root drops the layout_ attributes of the titlebar root.
            // addView then gives it this LinearLayout's default layout params.
            View contentView = LayoutInflater.from(context).inflate(R.layout.titlebar, null);
            addView(contentView);

            leftLayout = (LinearLayout) contentView.findViewById(R.id.ll_left);
            leftIcon = (ImageView) contentView.findViewById(R.id.iv_left);
            leftText = (TextView) contentView.findViewById(R.id.tv_left);
            rightText = (TextView) contentView.findViewById(R.id.tv_right);
            rightLayout = (LinearLayout) contentView.findViewById(R.id.ll_right);
            rightIcon = (ImageView) contentView.findViewById(R.id.iv_right);
            titleView = (TextView) contentView.findViewById(R.id.tv_titlebar_title);


        } catch (Exception e) {
        }
    }

    private void applyAttributes(AttributeSet attrs) {
        // −1 marks "no icon given": getResourceId returns this default when the attribute is
        // absent, and the icon then keeps the image set in the layout.
        int leftResId = -1;
        int rightResId = -1;
        String title = null;
        String leftText = null;
        String rightText = null;
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
            leftResId = a.getResourceId(R.styleable.TitleBarView_titleBarLeftIcon, -1);
            rightResId = a.getResourceId(R.styleable.TitleBarView_titleBarRightIcon, -1);
            title = a.getString(R.styleable.TitleBarView_titleBarTitle);
            leftText = a.getString(R.styleable.TitleBarView_titleBarLeftText);
            rightText = a.getString(R.styleable.TitleBarView_titleBarRightText);

            if (leftResId != -1) {
                leftIcon.setImageResource(leftResId);
            }

            if (rightResId != -1) {
                rightIcon.setImageResource(rightResId);
            }

            // The title is applied whenever the attribute exists, even if empty. The side texts
            // are applied only when non-empty, so otherwise the layout's own text stays.
            if (title != null) {
                titleView.setText(title);
            }

            if (!TextUtils.isEmpty(leftText)) {
                this.leftText.setText(leftText);
            }
            if (!TextUtils.isEmpty(rightText)) {
                this.rightText.setText(rightText);
            }

        } catch (Exception e) {
        }
        //左侧图片监听器
        leftLayout.setOnClickListener(new OnClickListener() {
            // The listener field is read at tap time, so setting it after construction still takes
            // effect.
            public void onClick(View v) {
                try {
                    listener.onLeftClick(v);
                } catch (Exception e) {
                }
            }
        });

        //右侧图片监听器
        rightLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    listener.onRightClick(v);
                } catch (Exception e) {
                }
            }
        });
    }

    public void setTitle(String title) {
        try {
            if (title == null) {
                titleView.setText("");
            }
            titleView.setText(title);
        } catch (Exception e) {
        }
    }

    /**
     * 建立标题栏监听事件
     *
     * @param clicklistener
     */
    public void setTitleBarListener(OnTitleBarClickListener clicklistener) {
        // Can replace an earlier listener. Setting null makes later taps do nothing through the
        // caught exception.
        this.listener = clicklistener;
    }

}
