/*
 * Draws an editing overlay for one selected RegionView: the region's scaled rectangle is filled
 * with its background, a cached still bitmap of its top item, a play or error icon and a border,
 * then EditDrawer draws on top. Callers set the rate, the border view and the region (setEditInfo)
 * before the view draws. Once the border view reports no pending update, onDraw takes the inner
 * rectangle from it. When a RegionViewDisplayChangedNotify arrives, image, video and GIF items are
 * loaded with Glide into bitmapCache, and each accepted load redraws the view. The view listens on
 * EventBus only while attached, and content drawn while isNewContent is set posts one
 * BeginEditNewContentNotify.
 */
package com.evratia.ledmanager.app.terminalEditProgram.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.BeginEditNewContentNotify;
import com.evratia.ledmanager.app.model.ItemContentChangedNotify;
import com.evratia.ledmanager.app.model.RegionBorderColorChangeNotify;
import com.evratia.ledmanager.app.model.RegionViewDisplayChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.AnalogClockView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.DigitalClockView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.GifItemView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ImageItemView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemEditText;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemImageView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemVideoView;
import com.evratia.ledmanager.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主要是完成映射目标矩形的创建，内容本身的绘制。delegate给EditDrawer完成
 */
public class EditImageView extends View {
    private static final String TAG = EditImageView.class.getSimpleName();

    /**
     * Null until setEditInfo; onDraw draws nothing while it is null, and clear() sets it back to
     * null.
     */
    private RegionView currentRegionView;//需要编辑的view

    /**
     * Set by setEditInfo, by display changes that need no bitmap and by each finished Glide load;
     * notifyDisplayer posts one BeginEditNewContentNotify and clears it, so repeated draws of the
     * same content post nothing more.
     */
    private boolean isNewContent;//是否编辑一个新的区域

    /**
     * Shared by every bitmap and icon draw; each draw method resets it first so settings from one
     * draw do not carry into the next.
     */
    private Paint paint = new Paint();

    /**
     * Both icons are read from resources on first use and kept for the life of the view.
     */
    private Bitmap playBitmap;
    private Bitmap errorBitmap;

    /**
     * Multiplies every bound value in updateInnerRect, so setRate must run before setEditInfo or
     * the rectangle is scaled by 0.
     */
    private float rate;//缩放比例

    /**
     * Must be set before the first onDraw with a region, because onDraw reads it directly.
     */
    private EditBorderView editBorderView;//编辑边框view

    private Paint borderPaint = new Paint();

    /**
     * Created lazily by calcBitmapMatrix and set back to null on a size change; content and error
     * bitmaps share it.
     */
    private Matrix bitmapMatrix = null;//控件上的bitmap绘制使用的matrix
    private Matrix playMatrix;

    private Context context;

    /**
     * Allocated by updateInnerRect, then overwritten in onDraw with the border view's absolute
     * rectangle.
     */
    private RectF innerRect;//灰色框框

    /**
     * Keyed by the top item holder; filled only by the Glide targets, emptied by clear() and set
     * to null on detach.
     */
    private Map<ProgramItemHolder, Bitmap> bitmapCache = new HashMap<>();//图片缓存

    private Mode mode = Mode.NONE;

    private boolean regionChanged;//不同的区域点击

    /**
     * Region seen by the previous bitmap-loading event, compared by identity to set regionChanged.
     */
    private RegionView lastRegionView;


    private enum Mode {
        NONE,//没有任何操作
        MOVE,//移动
    }

    public EditImageView(Context context) {
        super(context);
        setup(context);
    }


    /**
     * Runs after drawContentBitmap for videos, so the icon is centred in innerRect over the frame
     * bitmap.
     */
    private void drawPlayIcon(Canvas canvas) {
        if (playBitmap == null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getDrawable(R.drawable.ic_video_play);
            playBitmap = bitmapDrawable.getBitmap();//read the bitmap
        }
        if (playBitmap != null) {
            calcPlayMatrix(innerRect, playBitmap.getWidth(), playBitmap.getHeight(), canvas.getWidth(), canvas.getHeight());
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Log.i(TAG, "play_bitmap= [" + playBitmap.getWidth() + ", " + playBitmap.getHeight());
            canvas.drawBitmap(playBitmap, playMatrix, paint);
        }
    }

    /**
     * The bitmap is mapped into innerRect by calcBitmapMatrix, so whether it fits or stretches
     * depends on the top item's ReserveAS.
     */
    private void drawContentBitmap(Canvas canvas, Bitmap bitmap) {
        Log.i(TAG, "onDraw. bitmap=[" + bitmap.getWidth() + ", " + bitmap.getHeight() + ", canvas=[" + canvas.getWidth() + ", height= " + canvas.getHeight());
        calcBitmapMatrix(innerRect, bitmap.getWidth(), bitmap.getHeight(), canvas.getWidth(), canvas.getHeight());
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, bitmapMatrix, paint);
    }

    /**
     * The icon keeps its own size unless the shorter side of rect is smaller than the icon width;
     * then it scales to the rect's narrower dimension and is centred. Example: rect 100x200 and a
     * 128x128 icon: 100 < 128 and width is the smaller side, so scale = 100/128 = 0.78125, the
     * icon becomes 100x100 and moves to left + 0, top + 50.
     */
    private void calcPlayMatrix(RectF rect, int width, int height, int w, int h) {
        if (playMatrix == null) playMatrix = new Matrix();
        playMatrix.reset();
        float scale = 1f;
        if (Math.min(rect.width(), rect.height()) < width) {
            if (rect.width() < rect.height()) {
                scale = rect.width() / width;
            } else {
                scale = rect.height() / height;
            }
        }
        playMatrix.postScale(scale, scale);
        playMatrix.postTranslate(rect.left + (rect.width() - width * scale) / 2, rect.top + (rect.height() - height * scale) / 2);
    }

    /**
     * Bound values are decimal strings, each parsed and multiplied by rate. Example: x 10, y 20,
     * width 100, height 50 with rate 0.5 give (5, 10, 55, 35). A non-numeric string throws
     * NumberFormatException.
     */
    private void updateInnerRect(ProgramForGson.RegionRect rect) {
        if (innerRect == null) innerRect = new RectF(1, 1, 1, 1);
        innerRect.set(rate * (Integer.parseInt(rect.x)), rate * (Integer.parseInt(rect.y)), rate * (Integer.parseInt(rect.x) + Integer.parseInt(rect.width)), rate * (Integer.parseInt(rect.y) + Integer.parseInt(rect.height)));
    }

    private void drawErrorIcon(Canvas canvas) {
        if (errorBitmap == null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getDrawable(R.drawable.error);
            errorBitmap = bitmapDrawable.getBitmap();//read the bitmap
        }
        if (errorBitmap != null) {
            // The whole region is filled white first so earlier content does not show around the
            // error image, which is then mapped like a content bitmap.
            paint.reset();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            canvas.drawRect(innerRect, paint);

            calcBitmapMatrix(innerRect, errorBitmap.getWidth(), errorBitmap.getHeight(), canvas.getWidth(), canvas.getHeight());
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(errorBitmap, bitmapMatrix, paint);
        }
    }

    /**
     * With ReserveAS "1" the bitmap keeps its aspect: one that fits is only centred at its natural
     * size, and a larger one is scaled by the smaller of the two fit ratios and centred. Otherwise
     * each axis is stretched on its own to fill rect. Example: a 400x200 bitmap in a 100x100 rect
     * with "1" scales by min(0.25, 0.5) = 0.25 to 100x50, 25 below the top; without it, it scales
     * by 0.25 and 0.5 to fill 100x100.
     */
    private void calcBitmapMatrix(RectF rect, int width, int height, int w, int h) {
        if (bitmapMatrix == null) {
            bitmapMatrix = new Matrix();
        }
        bitmapMatrix.reset();
        if (currentRegionView != null && "1".equals(currentRegionView.getTopItemView().getItem().ReserveAS)) {//等比缩放
            if (width <= rect.width() && height <= rect.height()) {//图片不超出区域时只居中，不缩放
                float scale = Math.min(rect.width() / width, rect.height() / height);
                Log.i(TAG, "放大... scale= " + scale);
                bitmapMatrix.postTranslate(rect.centerX() - width / 2, rect.centerY() - height / 2);
            } else {
                float scale = Math.min(rect.width() / width, rect.height() / height);
                Log.i(TAG, "缩小... scale= " + scale);
                bitmapMatrix.postScale(scale, scale);
                bitmapMatrix.postTranslate(rect.left + (rect.width() - width * scale) / 2, rect.top + (rect.height() - height * scale) / 2);
            }
        } else {
            bitmapMatrix.postScale(rect.width() / width, rect.height() / height);
            bitmapMatrix.postTranslate(rect.left, rect.top);
        }
    }

    private void drawBackground(Canvas canvas) {
        // The clip limits drawColor to the region; save and restore keep the clip from cutting off
        // the border and EditDrawer output drawn later.
        canvas.save();
        canvas.clipRect(innerRect);
        canvas.drawColor(currentRegionView.getBackgroundColor());
        canvas.restore();
    }

    /**
     * 显示并重绘本view
     */
    private void redraw() {
        // An invisible view does not draw, so it is made visible before invalidate.
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        Log.i(TAG, "redrawEditImageView: " + (currentRegionView.getVisibility() == VISIBLE));
        invalidate();
    }

    /**
     * EditImageView大小改变时调用，清除bitmapMatrix
     */
    private void resetBitmapMatrix() {
        bitmapMatrix = null;
    }

    /**
     * 通知编辑主界面，切换前台编辑主界面
     */
    private void notifyDisplayer() {
        Log.i(TAG, "notifyEditImageDisplayer. mIsFirstTimeEditNewContent= " + isNewContent + ", mCurrentEditRegionView.visibility= " + currentRegionView.getVisibility());
        // The flag is cleared after posting so later draws of the same content do not notify
        // again.
        if (isNewContent) {
            EventBus.getDefault().post(new BeginEditNewContentNotify());
            isNewContent = false;
        }
    }

    /**
     * 当前编辑区是空的（没图片，文字等）
     * {@link #currentRegionView}
     */
    private boolean isEmptyRegion() {
        // A null region counts as not empty.
        return currentRegionView != null && currentRegionView.getChildCount() <= 0;
    }

    private void setup(Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * After this the next onDraw draws nothing until setEditInfo is called again.
     */
    public void clear() {
        currentRegionView = null;
        if (bitmapCache != null) bitmapCache.clear();
        lastRegionView = null;
    }

    public void applyBorderStyle() {
        borderPaint.setColor(CommonUtils.parseColor(currentRegionView.getRegion().bound.borderColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // Border width 1 gives a 5 px stroke and 2 gives 8 px; any other value keeps the stroke
        // width from the previous call.
        if (Integer.valueOf(currentRegionView.getRegion().bound.borderWidth) == 1) {
            borderPaint.setStrokeWidth(5);
        } else if (Integer.valueOf(currentRegionView.getRegion().bound.borderWidth) == 2) {
            borderPaint.setStrokeWidth(8);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.i(TAG, "onAttachedToWindow.");
        super.onAttachedToWindow();
        // Pairs with unregister in onDetachedFromWindow, so events reach the view only while it is
        // attached.
        EventBus.getDefault().register(this);
        // onDetachedFromWindow drops the cache, so a view attached again starts a new one.
        if (bitmapCache == null) bitmapCache = new HashMap<>();
    }

    @Subscribe
    public void onBorderColorChange(RegionBorderColorChangeNotify notify) {
        if (currentRegionView != null) {
            // The color is written back into the region model as a hex string, which
            // applyBorderStyle parses on the next draw.
            currentRegionView.getRegion().bound.borderColor = CommonUtils.toHexString(notify.getColor());
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i(TAG, "onDetachedFromWindow.");
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        bitmapCache.clear();
        // The Glide targets and onDraw test for null, so loads that finish after detach are
        // dropped.
        bitmapCache = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.i(TAG, "onDraw. mCurrentEditRegionView= " + currentRegionView + ", mInnerRect= " + innerRect);
        // After onDetachedFromWindow the cache is gone until the next attach; a capture of the page
        // then draws no edit overlay.
        if (currentRegionView != null && bitmapCache != null) {
            if (currentRegionView.getRegion().type.equals("singleline_scroll")) {
                // Single-line scrolling regions are forced visible on every draw.
                currentRegionView.setVisibility(VISIBLE);
            }

            Log.i(TAG, "onDraw. mEditBorderView.getNeedUpdateObj= " + editBorderView.getNeedUpdateObj());
			// While the border view reports an update pending, content and border are skipped and
			// only EditDrawer draws.
			if (!editBorderView.getNeedUpdateObj()) {
                // innerRect follows the border view, replacing the rectangle computed in
                // setEditInfo.
                innerRect.set(editBorderView.getAbsRect());
                Log.i(TAG, "isEditEmptyRegionView= " + isEmptyRegion());
                if (isEmptyRegion()) {//no items mTopItemView
                    drawBackground(canvas);
                    notifyDisplayer();
                } else if (//非bitmap的选项，自己绘制出来
                        (currentRegionView.getTopItemView() instanceof ItemEditText)
                                || (currentRegionView.getTopItemView() instanceof DigitalClockView)
                                || (currentRegionView.getTopItemView() instanceof AnalogClockView)
                        ) {
                    // Text and clock items draw themselves, so the region view is shown instead of
                    // a bitmap.
                    currentRegionView.setVisibility(VISIBLE);
                    currentRegionView.removeStaleViews();
                } else if (currentRegionView.getTopItemView() instanceof ItemImageView && bitmapCache.get(currentRegionView.getTopItemView()) != null) {
                    // Image, video and GIF branches match only once their bitmap is cached; until
                    // a load finishes, nothing is drawn for that content.
                    drawContentBitmap(canvas, bitmapCache.get(currentRegionView.getTopItemView()));
                    notifyDisplayer();
                } else if (currentRegionView.getTopItemView() instanceof ItemVideoView && bitmapCache.get(currentRegionView.getTopItemView()) != null) {
                    drawContentBitmap(canvas, bitmapCache.get(currentRegionView.getTopItemView()));
                    drawPlayIcon(canvas);
                    notifyDisplayer();
                } else if (currentRegionView.getTopItemView() instanceof GifItemView && bitmapCache.get(currentRegionView.getTopItemView()) != null) {
                    drawContentBitmap(canvas, bitmapCache.get(currentRegionView.getTopItemView()));
                    notifyDisplayer();
                } else if (currentRegionView.getTopItemView() instanceof ImageItemView) {
                    // Reached for an ImageItemView that matched none of the cache branches, so the
                    // error icon stands in for its content.
                    drawErrorIcon(canvas);
                    notifyDisplayer();
                }

                // The border uses the border view's rectangle and is drawn only when the width
                // string parses above 0.
                if (Integer.parseInt(currentRegionView.getRegion().bound.borderWidth) > 0) {
                    applyBorderStyle();
                    canvas.drawRect(editBorderView.getAbsRect(), borderPaint);
                }
            }

            // Runs whenever a region is set, also when content drawing was skipped above.
            EditDrawer.draw(canvas, innerRect);
        }
    }

    @Subscribe
    public void onItemContentChanged(ItemContentChangedNotify notify) {
        Log.i(TAG, "onItemContentChanged. visibility= " + getVisibility());
        // Only invalidates; cached bitmaps are not reloaded here.
        invalidate();
    }

    @Subscribe
    public void onRegionViewDisplayChanged(RegionViewDisplayChangedNotify notify){
        Log.d(TAG, "onRegionViewDisplayChanged. visibility= " + getVisibility() + "mCurrentEditRegionView: " + (currentRegionView != null ? currentRegionView.getTopItemView() : null));
        // Image, video and GIF items need a fresh bitmap from Glide; every other case marks the
        // content new and redraws at once.
        if (currentRegionView != null && currentRegionView.getTopItemView() != null &&
                ((currentRegionView.getTopItemView()) instanceof ItemImageView || (currentRegionView.getTopItemView()) instanceof ItemVideoView || (currentRegionView.getTopItemView()) instanceof GifItemView)
                ) {
            //记录是否点击了不同的区域
            if (lastRegionView != null && lastRegionView != currentRegionView) {
                regionChanged = true;
            } else {
                regionChanged = false;
            }
            // lastRegionView changes only on this bitmap path.
            lastRegionView = currentRegionView;
            // The bitmap is requested at this view's current size, and nothing is written to the
            // disk cache.
            RequestOptions options = new RequestOptions();
            options.placeholder(new ColorDrawable(Color.GREEN))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(getWidth(), getHeight())
                    .error(R.drawable.error);

            // A GIF is requested as a plain Bitmap, so the cache holds a still frame rather than
            // the animation.
            if (currentRegionView.getTopItemView() instanceof GifItemView) {
                Glide.with(this).asBitmap().load(currentRegionView.getTopItemView().getItem().FileSource.path).apply(options).into(new GifBitmapTarget());
            } else {

                Glide.with(this)
                        .load(currentRegionView.getTopItemView().getItem().FileSource.path)
                        .apply(options)
                        .into(new DrawableTarget());
            }
        } else {
            isNewContent = true;
            if (this.getVisibility() != VISIBLE) {
                this.setVisibility(VISIBLE);
            }
            invalidate();
        }

    }

    /**
     * A new target is built per request and captures the top item at that moment, so it must be
     * created while currentRegionView is non-null.
     */
    class DrawableTarget extends SimpleTarget<Drawable> {
        // The item shown when the load was requested; a load that ends after another item or
        // region is shown, or after detach, is dropped.
        private final ProgramItemHolder itemView = currentRegionView.getTopItemView();

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            Log.i(TAG, "Target: onResourceReady.");
            // Set before the check below, so it also changes for a result that is dropped.
            isNewContent = true;
            if (bitmapCache != null && currentRegionView != null && currentRegionView.getTopItemView() == itemView) {
                // The cast expects the loaded drawable to be a BitmapDrawable.
                bitmapCache.put(currentRegionView.getTopItemView(), ((BitmapDrawable) resource).getBitmap());
                redraw();
            }
        }
    }

    class GifBitmapTarget extends SimpleTarget<Bitmap> {
        /**
         * Captured the same way as in DrawableTarget, to drop results for an item no longer shown.
         */
        private final ProgramItemHolder itemView = currentRegionView.getTopItemView();

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Log.i(TAG, "GifTarget: onResourceReady.");
            isNewContent = true;
            Log.e(TAG, "GifTarget: onResourceReady: " + resource);
            if (bitmapCache != null && currentRegionView != null && currentRegionView.getTopItemView() == itemView) {
                bitmapCache.put(currentRegionView.getTopItemView(), resource);
                redraw();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChange. w= " + w + ", h= " + h + ", oldw= " + oldw + ", oldh= " + oldh);
        // The matrix is rebuilt lazily on the next bitmap draw.
        resetBitmapMatrix();
    }

    public void setEditBorderView(EditBorderView editBorderView) {
        this.editBorderView = editBorderView;
    }

    public void setEditInfo(RegionView regionView) {
        currentRegionView = regionView;
        isNewContent = true;
        // Requires setRate first, because updateInnerRect multiplies by rate; isNewContent makes
        // the first drawn content post BeginEditNewContentNotify.
        updateInnerRect(currentRegionView.getRegion().bound);
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

}
