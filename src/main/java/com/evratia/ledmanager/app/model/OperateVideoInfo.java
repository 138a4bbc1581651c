/*
 * Holds one play-or-not flag for a video.
 */
package com.evratia.ledmanager.app.model;

public class OperateVideoInfo {
    private boolean isPlay = false;
    
    public OperateVideoInfo(boolean isPlay) {
        this.isPlay = isPlay;
    }
    
    public boolean isPlay() {
        return isPlay;
    }
    
    public void setPlay(boolean play) {
        isPlay = play;
    }
}
