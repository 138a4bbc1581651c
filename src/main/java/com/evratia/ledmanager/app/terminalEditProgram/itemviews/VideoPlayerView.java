/*
 * Plays an item's video file through a MediaPlayer onto this TextureView. Playback needs a
 * Surface, built when the texture becomes available; startPlay before then only sets
 * playWhenReady, and onSurfaceTextureAvailable starts it later. stopPlay and texture destruction
 * release the player, so the next startPlay prepares the file again. When a non-looping video
 * ends, the bound RegionView is handed this view.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;

import java.io.IOException;

/**
 * 视频添加单元的播放器：用MediaPlayer把视频播放到TextureView上
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private RegionView regionView;
    private ProgramForGson.Region region;
    private ProgramForGson.Item item;
    private boolean loop;
    private boolean playWhenReady;//surface可用时开始播放
    private boolean keepScale;
    /**
     * Both stay 0 until the player reports a size, and applyScale leaves the frame stretched while
     * they are 0.
     */
    private int videoWidth;
    private int videoHeight;

    public VideoPlayerView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }

    /**
     * item must be bound before startPlay creates a player, as its file path is read unguarded;
     * regionView may stay null, and completion is then ignored.
     */
    public void bind(RegionView regionView, ProgramForGson.Item item) {
        this.regionView = regionView;
        this.item = item;
    }

    /**
     * Also reaches a player that already exists; otherwise startPlay passes it on when it creates
     * one.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * true: 保持视频宽高比居中显示; false: 铺满整个控件
     */
    public void setKeepScale(boolean keepScale) {
        this.keepScale = keepScale;
        applyScale();
    }

    /**
     * Needs the surface: call it once isAvailable() is true, or use setPlayWhenReady(true) to start
     * as soon as the surface is ready. A paused player resumes; otherwise the item's file is
     * prepared and started.
     */
    public void startPlay() {
        if (surface == null) {
            playWhenReady = true;
            return;
        }
        // An existing player is only resumed with its old data source, so switching to another
        // bound item needs stopPlay first.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(item.getAbsFilePath());
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(loop);
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    applyScale();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starts as soon as preparation finishes; prepareAsync does not block the
                    // calling thread.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 不循环时播放结束，交给区域显示下一个添加单元
                    if (!loop && regionView != null) {
                        regionView.accept(VideoPlayerView.this);
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A file that cannot be opened leaves no player, so a later startPlay tries again.
            releasePlayer();
        }
    }

    public void stopPlay() {
        playWhenReady = false;
        // Clearing playWhenReady stops a later surface from restarting playback.
        releasePlayer();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * TextureView stretches each frame over the whole view. Keeping the ratio scales the frame back
     * around the centre so that it just fits: a 160x90 video in a 100x100 view shows 100x56.
     */
    private void applyScale() {
        Matrix matrix = new Matrix();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (keepScale && videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
            // Factors are relative to the view because the frame already fills it: 160x90 in
            // 100x100 gives scale 0.625, so x factor 1 and y factor 0.5625 about the centre.
            matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                    viewWidth / 2, viewHeight / 2);
        }
        // Without keepScale or known sizes the identity matrix is set, undoing any earlier fit.
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (playWhenReady) {
            startPlay();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
