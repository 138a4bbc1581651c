/*
 * A CoordinatorLayout behavior that slides the floating action button off the bottom while content
 * scrolls down, and back while it scrolls up. onStartNestedScroll stores the button so the delayed
 * runnable can reach it. Each downward scroll that hides the button also schedules it to return
 * after two seconds. isHiding is set by the hide animation's listener, and it keeps further scroll
 * events from restarting a hide that is already running.
 */
package com.evratia.ledmanager.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Hides/Shows (with animation) the FloatingActionButton based on the Coordinator layout children's scroll.
 * After being hidden, the button is shown again 2 seconds later or when scrolling back up.
 */
public class ScrollAwareFabBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    /**
     * True only while the hide animation runs; the listener in hide sets and clears it.
     */
    private boolean isHiding = false;

    /**
     * Set in onStartNestedScroll. showRunnable is only posted from onNestedScroll, which follows a
     * start, so it is set when the runnable runs.
     */
    private FloatingActionButton fab;
    /**
     * A Handler made without a looper binds to the thread that builds the behavior, which is the
     * UI thread when it comes from a layout. The runnable therefore runs there.
     */
    private Handler handler = new Handler();
    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (fab.getVisibility() != View.VISIBLE) {
                show(fab);
            }
        }
    };

    /**
     * CoordinatorLayout needs this signature to create the behavior from a layout attribute.
     */
    public ScrollAwareFabBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        fab = child;
        // Returning true subscribes to onNestedScroll for this gesture. Scrolls that are only
        // vertical are accepted here; other axes get the default answer.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Positive dyConsumed means the content scrolled down. removeCallbacks before postDelayed
        // restarts the 2000 ms timer, so at most one show is pending.
        if (dyConsumed > 0 && !this.isHiding && child.getVisibility() == View.VISIBLE) {
            hide(child);
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(showRunnable, 2000);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }

    }

    /**
     * Added to the height so the hide moves the button fully below its resting place. A 56-pixel
     * button with a 16-pixel margin moves 72 pixels down.
     */
    private int getBottomMargin(View v) {
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }

    private void show(FloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 14) {
            // setListener(null) removes the hide listener from the view's shared animator. Without
            // it, the end of this show animation would run onAnimationEnd and set the button back
            // to GONE.
            ViewCompat.animate(fab).translationY(0)
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(null)
                    .start();
        } else {
            // On older platforms, the button's own show and hide are used without the translation.
            fab.show();
        }
    }

    private void hide(final FloatingActionButton fab) {
        if (Build.VERSION.SDK_INT >= 14) {
            // Animates from the current offset, so a hide that starts mid-show continues from
            // where the button is.
            ViewCompat.animate(fab).translationY(fab.getHeight() + getBottomMargin(fab))
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            // isHiding is true only between start and either end or cancel. The
                            // button becomes GONE only at the end.
                            isHiding = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            isHiding = false;
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            isHiding = false;
                        }
                    })
                    .start();
        } else {
            fab.hide();
        }
    }
}
