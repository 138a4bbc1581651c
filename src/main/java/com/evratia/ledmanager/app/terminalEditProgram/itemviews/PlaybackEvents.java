/*
 * Holds PlaybackCallback, the single hook through which a player reports that playback has ended.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

/**
 * 音频播放的事件回调
 */
public class PlaybackEvents {

    public interface PlaybackCallback {
        /**
         * Playback has ended, normally, by stop() or by an error. Runs on the Looper of the thread
         * that created the PlayerRunnable.
         */
        void onFinished();
    }
}
