/*
 * Shows one image item of a program in a region, loading the item's file through
 * CommonUtils.loadImageUrl at the size of the page that holds the region. bind stores the item and
 * region view, applies duration and alpha, and starts the load. When setPageView has not been
 * called, the region view's parent must be a PageView, because bind casts it to one. Each time the
 * view becomes visible, ReserveAS chooses between keeping the aspect ratio and stretching.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.terminalEditProgram.ItemViewCallback;
import com.evratia.ledmanager.app.terminalEditProgram.PageView;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.util.CommonUtils;

/**
 * 图片
 */
public class ItemImageView extends SwitchImageView implements ProgramItemHolder {

    private String pendingFilePath;
    private String filePath;
    private RegionView regionView;
    private ItemViewCallback regionHost;
    private float rate = 1;// 默认的缩放率，不缩放
    private PageView pageView;
    private ProgramForGson.Region region;
    private ProgramForGson.Item item;
    private boolean topItemView;

    public ItemImageView(Context context) {
        super(context);
    }

    public ItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int duration;

    public void bind(RegionView regionView, ProgramForGson.Item itemData) {

        this.regionHost = regionView;
        this.regionView = regionView;
        this.item = itemData;
        // FileSource must be non-null here; its path is the source loaded below.
        this.filePath = item.FileSource.path;

        // Duration and Alhpa are parsed in one try block, so a bad Duration is only logged and
        // also leaves the alpha unchanged.
        try {
            this.duration = Integer.parseInt(item.Duration);
            this.setAlpha(Float.parseFloat(itemData.Alhpa));
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.i("ItemImageView", (pageView == null) + "mFilePath= " + this.filePath + ", reserveAS= " + item.ReserveAS + ", scaleType= " + getScaleType());
        // Both branches request the same load with no disk caching and the error drawable on
        // failure; they differ only in which PageView supplies the target width and height.
        if (pageView == null) {
            CommonUtils.loadImageUrl(R.color.transparent, false, com.bumptech.glide.load.engine.DiskCacheStrategy.NONE,
                    (int) ((PageView) regionView.getParent()).getAbsoluteBounds().width(),
                    (int) ((PageView) regionView.getParent()).getAbsoluteBounds().height(),
                    R.drawable.error, item.ReserveAS, this, filePath, this);
        } else {
            CommonUtils.loadImageUrl(R.color.transparent, false, com.bumptech.glide.load.engine.DiskCacheStrategy.NONE,
                    (int) pageView.getAbsoluteBounds().width(),
                    (int) pageView.getAbsoluteBounds().height(),
                    R.drawable.error, item.ReserveAS, this, filePath, this);
        }
    }

    /**
     * Returns null when no drawable is set; otherwise the drawable is cast, so it has to be a
     * BitmapDrawable.
     */
    public Bitmap getBitmap() {
        Drawable dra = getDrawable();
        if (null != dra) {
            return ((BitmapDrawable) getDrawable()).getBitmap();
        }
        return null;
    }

    @Override
    public ProgramForGson.Item getItem() {
        return item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Frees any cached drawing bitmap before the view leaves the window.
        destroyDrawingCache();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 可见时根据是否保持宽高比设置缩放方式
        if (visibility == VISIBLE && null != item) {
            // "1" keeps the aspect ratio and clears the background of the region it is bound to.
            // Any other value stretches to fill.
            if ("1".equals(item.ReserveAS)) {
                regionView.setBackColor(Color.TRANSPARENT);
                this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                this.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

    }

    public void setFilePath(String filePath) {
        this.pendingFilePath = filePath;
    }

    /**
     * Call this before bind so the load is sized from this page rather than from the region view's
     * parent.
     */
    public void setPageView(PageView pageView) {
        this.pageView = pageView;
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
