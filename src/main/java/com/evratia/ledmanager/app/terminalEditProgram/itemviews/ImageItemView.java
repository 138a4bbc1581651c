/*
 * Shows a program item's image in an ImageView. loadImage stores the item, paints a white
 * background, and hands the view to CommonUtils.loadImageResource with the parent page's size.
 * Each time the view turns visible, its scale type follows the item's ReserveAS flag.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.terminalEditProgram.PageView;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.util.CommonUtils;

public class ImageItemView extends ImageView implements ProgramItemHolder {
    private static final String LOG_TAG = ImageItemView.class.getSimpleName();
    private ProgramForGson.Item item;
    private ProgramForGson.Region region;
    private float rate;
    private Context context;
    private boolean topItemView;

    /**
     * Keeps the context; rate, region and the top flag are only stored by their setters.
     */
    public ImageItemView(Context context) {
        super(context);
        this.context = context;
    }

    public void loadImage(RegionView regionView, ProgramForGson.Item item) {
        this.item = item;
        setBackgroundColor(Color.WHITE);
        // The region's parent must be a PageView; its absolute bounds, truncated to int, give the
        // width and height passed to the loader.
        CommonUtils.loadImageResource(R.color.transparent, false, com.bumptech.glide.load.engine.DiskCacheStrategy.NONE, (int)((PageView)regionView.getParent()).getAbsoluteBounds().width(), (int)((PageView)regionView.getParent()).getAbsoluteBounds().height(), R.drawable.error, this.item.ReserveAS, this, R.drawable.error, this);
    }

    @Override
    public ProgramForGson.Item getItem() {
        return this.item;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reads item, so loadImage must run before the view becomes visible; "1" fits the whole
        // image inside the view, and any other value stretches it to fill.
        if(visibility == VISIBLE){
            if ("1".equals(item.ReserveAS)) {
                setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }

    @Override
    public void setTopItemView(boolean topItemView) {
        this.topItemView = topItemView;
    }
}
