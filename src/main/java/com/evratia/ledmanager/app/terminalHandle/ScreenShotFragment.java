/*
 * Shows the current terminal's screenshot, fetched over HTTP from the terminal's address with
 * Glide, in an ImageView. It loads once when its activity is created and again on each reload()
 * call. A loaded image is copied, shown, and posted on the default EventBus together with its
 * size.
 */
package com.evratia.ledmanager.app.terminalHandle;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ScreenshotSize;
import com.evratia.ledmanager.base.LedApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * 截屏页签: the current terminal's screen. Each load bypasses Glide's caches, since the screen
 * changes; the image and its size are also posted as a ScreenshotSize.
 */
public class ScreenShotFragment extends Fragment implements TerminalHandleFragment.ReloadListener {

    private ImageView screenshotView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_shot, container, false);
        screenshotView = (ImageView) view.findViewById(R.id.iv_screenshot);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs after onCreateView, so screenshotView is set before any result
        // arrives.
        loadScreenshot();
    }

    @Override
    public void reload() {
        loadScreenshot();
    }

    public void loadScreenshot() {
        // The address is read at every load, so a reload follows a terminal switched in the
        // meantime.
        String ip = LedApplication.getInstance().terminateInfo.getIpAddress();
        RequestOptions options = new RequestOptions();
        // Skipping both caches makes every load reach the terminal instead of returning an earlier
        // screenshot for the same address.
        options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(this)
                .asBitmap()
                .load("http://" + ip + "/transmission/ftp/config/screenshot")
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Glide takes its bitmap back when this page goes; the toolbar keeps
                        // showing the screenshot, so both show a copy Glide does not own.
                        BitmapDrawable screenshot = new BitmapDrawable(getResources(), resource.copy(resource.getConfig(), false));
                        screenshotView.setImageDrawable(screenshot);
                        // Width and height come from the original bitmap, which the copy matches.
                        EventBus.getDefault().post(new ScreenshotSize(resource.getWidth(), resource.getHeight(), screenshot));
                    }
                });
    }
}
