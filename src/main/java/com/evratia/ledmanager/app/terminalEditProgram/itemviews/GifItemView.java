/*
 * Shows a program item's GIF file through Glide: bind reads the file path, duration, play count,
 * alpha and aspect flag from the item, sets the scale type, and then starts loading the file into
 * this view.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evratia.ledmanager.app.terminalEditProgram.ItemViewCallback;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;

import java.io.File;

public class GifItemView extends SwitchImageView implements ProgramItemHolder {
    private ProgramForGson.Item item;
    private float rate;
    private Context context;
    public ProgramForGson.Region region;
    private ItemViewCallback regionView;
    private boolean topItemView;
    public String filePath;
    private int durationMillis = 5000;
    private Runnable pendingTask;
    private boolean keepAspect;
    protected int playTimes;

    /**
     * These values stay in force when bind's parsing fails: rate 1, duration 5000 ms, one play,
     * aspect kept.
     */
    public GifItemView(Context context) {
        super(context);
        this.rate = 1.0F;
        this.durationMillis = 5000;
        this.playTimes=1;
        this.keepAspect = true;
        this.context = context;
    }

    public void bind(RegionView view, ProgramForGson.Item data) {
        this.regionView = view;
        this.item = data;
        // All parsing runs in order inside one try, so a failure stops the rest: a bad Duration
        // leaves the play count and alpha at their defaults, while the path is already set.
        try {
            this.filePath = data.getAbsFilePath();
            this.durationMillis = Integer.parseInt(data.Duration);
            this.playTimes=Integer.parseInt(data.PlayTimes);
            Log.d("ItemGifView", " mDuration = " + durationMillis);
            this.setAlpha(Float.parseFloat(data.Alhpa)); //透明度
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("ItemGifView", "----------alpha    =" + data.Alhpa + ", reserveAS: " + data.ReserveAS  );

        this.keepAspect = "1".equals(data.ReserveAS);
        Log.d("ItemGifView", "mKeepAsp: " + this.keepAspect);
        // A ReserveAS other than "1" stretches the image to the view with FIT_XY; "1" leaves the
        // current scale type in place.
        if(!this.keepAspect)
            this.setScaleType(ImageView.ScaleType.FIT_XY);

        this.loadGif(this.filePath);
    }

    public void loadGif(String path) {
        // A null path is skipped; Glide loads the file with the context stored at construction and
        // binds the request to this view.
        if (path != null) {
            try {
                File file = new File(path);
                Glide.with(this.context).load(file).into(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public ProgramForGson.Item getItem() {
        return this.item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("ItemGifView", "onAttachedToWindow.this="+ this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.i("ItemGifView", "onDetachedFromWindow. this="+ this);

        // Removes the pending task, when one is set, so it cannot run after the view leaves the
        // window.
        if (this.pendingTask != null) {
            this.removeCallbacks(this.pendingTask);
        }
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
        Log.d("ItemGifView", "setRegion");
    }

    @Override
    public void setTopItemView(boolean topItemView) {
        this.topItemView = topItemView;
    }
}
