/*
 * Shows one video item in a region as a poster frame with a play button, and switches to an added
 * VideoPlayerView for playback. bind looks up the layout's children by id, so they must already be
 * inflated. setPageView must come before bind, which reads pageView, and addVideoContainer must
 * come before the events that drive the player. While attached, the view listens on the default
 * EventBus: OperateVideoInfo toggles between poster and player, VideoKeepScaleInfo changes the
 * VideoView's layout, and plain string messages handle window focus and resizing. Playback is
 * started from events only when the region is in edit mode and this view is the top item.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.OperateVideoInfo;
import com.evratia.ledmanager.app.model.VideoKeepScaleInfo;
import com.evratia.ledmanager.app.terminalEditProgram.PageView;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频
 */

public class ItemVideoView extends RelativeLayout implements ProgramItemHolder {

    public RegionView regionView;
    ImageView frameView;
    ImageView playButton;
    private VideoView videoView;
    private VideoPlayerView videoContainer;
    private float rate = 1;
    private PageView pageView;
    private ProgramForGson.Region region;
    private String videoPath;
    /**
     * Last layout parameters built by addVideoContainer or keepVideoRatio; updateLayout reapplies
     * them to videoView.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ProgramForGson.Item item;
    private boolean topItemView;
    private Context context;

    public ItemVideoView(Context context) {
        super(context);
        this.context = context;
    }

    public ItemVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public ItemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hides the poster and play button. Playback starts only when the container is available;
     * otherwise only setPlayWhenReady(true) is called.
     */
    private void showPlayer() {
        playButton.setVisibility(View.GONE);
        frameView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        if (videoContainer.isAvailable()) {
            videoContainer.startPlay();
        } else {
            videoContainer.setPlayWhenReady(true);
        }
        // ReserveAS "1" keeps the video's aspect ratio in the player; any other value fills it.
        if ("1".equals(item.ReserveAS)) {
            videoContainer.setKeepScale(true);
        } else {
            videoContainer.setKeepScale(false);
        }
    }

    /**
     * Stops the player, hides both video views and brings back the play button and poster. The
     * poster is fitted centred when ReserveAS is "1" and stretched otherwise.
     */
    private void showPoster() {
        videoContainer.setVisibility(View.GONE);
        videoContainer.stopPlay();
        videoView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (videoView.isPlaying())
            videoView.pause();
        if ("1".equals(item.ReserveAS)) {
            frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        frameView.setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the stored layoutParams to videoView and resizes its surface holder to match.
     * Nothing happens before addVideoContainer or keepVideoRatio has built the parameters.
     */
    public void updateLayout(RectF rect) {
        if (layoutParams != null) {
            videoView.setLayoutParams(layoutParams);
            videoView.getHolder().setSizeFromLayout();
            videoView.requestLayout();
        }
    }

    /**
     * Loads the poster from the video file into frameView at the page size and points the
     * VideoView at the same file.
     */
    public void bind(RegionView regionView, ProgramForGson.Item itemData) {
        this.item = itemData;
        this.videoPath = item.getAbsFilePath();
        videoView = (VideoView) findViewById(R.id.videoView);
        playButton = (ImageView) findViewById(R.id.iv_play);
        frameView = (ImageView) findViewById(R.id.iv_frame);
        this.regionView = regionView;
        CommonUtils.loadImageUrl(R.color.transparent, false, com.bumptech.glide.load.engine.DiskCacheStrategy.NONE,
                (int) pageView.getAbsoluteBounds().width(),
                (int) pageView.getAbsoluteBounds().height(), R.drawable.error,
                item.ReserveAS, this, videoPath, frameView);
        videoView.setVideoPath(videoPath);
        // Restarting on completion makes the VideoView loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

    }

    /**
     * 添加该视频添加单元的播放器
     */
    public void addVideoContainer(VideoPlayerView player) {
        // The player fills this layout and is centred; the same params object is kept in
        // layoutParams for later updateLayout calls.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(player, layoutParams);
        this.videoContainer = player;
        this.videoContainer.setVisibility(View.VISIBLE);
    }

    public boolean isTopItemView() {
        return topItemView;
    }

    @Override
    public ProgramForGson.Item getItem() {
        return item;
    }

    /**
     * EventBus delivers every posted String to both this method and updateVideoSize, so each one
     * matches only its own messages. Gaining focus resumes the player for the edit-mode top item,
     * deferring the start until the player is available; losing focus stops the player in every
     * video view.
     */
    @Subscribe
    public void onWindowStatus(String status) {
        if (videoContainer != null) {
            if (status.equals("WINDOW_FOCUS") && regionView.isInEditMode() && isTopItemView()) {
                videoContainer.setVisibility(View.VISIBLE);
                if (videoContainer.isAvailable()) {
                    videoContainer.startPlay();
                } else {
                    videoContainer.setPlayWhenReady(true);
                }
            } else if (status.equals("WINDOW_FOCUS_OFF")) {
                videoContainer.stopPlay();
            }
        }
    }

    /**
     * 当视频添加单元，显示和隐藏播放状态的时候
     */
    @Subscribe
    public void onOperateVideo(OperateVideoInfo info) {
        // A play request is honoured only by the edit-mode top item, which also makes its region
        // visible; a stop request returns every attached video view to its poster.
        if (info.isPlay()) {
            if (regionView.isInEditMode() && isTopItemView()) {
                if (regionView.getVisibility() != VISIBLE)
                    regionView.setVisibility(VISIBLE);
                showPlayer();
            }
        } else {
            showPoster();
        }
    }

    /**
     * 保持宽高比和铺满panel的切换
     */
    @Subscribe
    public void keepVideoRatio(VideoKeepScaleInfo info) {
        // Keeping the ratio centres a match-parent VideoView; filling pins it to all four parent
        // edges. In both cases the player's keep-scale flag follows, and the surface holder is
        // resized from the new layout.
        if (regionView.isInEditMode() && isTopItemView()) {
            if (info.getKeepScale()) {
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoContainer.setKeepScale(true);
            } else {
                videoContainer.setKeepScale(false);
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            videoView.setLayoutParams(layoutParams);
            videoView.getHolder().setSizeFromLayout();
            videoView.requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.i("ItemVideoView", "onAttachedToWindow");
        // Registration lasts while the view is attached; onDetachedFromWindow unregisters, so
        // detached views get no bus events.
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Acts only while the poster is showing. ReserveAS "1" fits the poster centred and clears
        // the background of the parent, which must be a RegionView; other values stretch the
        // poster.
        if (getVisibility() == VISIBLE && frameView.getVisibility() == VISIBLE) {
            if ("1".equals(item.ReserveAS)) {
                ((RegionView) getParent()).setBackColor(Color.TRANSPARENT);
                frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                frameView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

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

    @Subscribe
    public void updateVideoSize(String msg) {
        // Reapplies the keep-scale choice from ReserveAS to the player; other strings, such as the
        // window focus messages, are ignored here.
        if (msg.equals("RESIZE_VIDEO")) {
            if ("1".equals(item.ReserveAS)) {
                videoContainer.setKeepScale(true);
            } else {
                videoContainer.setKeepScale(false);
            }
        }
    }


}
