/*
 * Carries a keep-scale flag for video as a boxed Boolean.
 */
package com.evratia.ledmanager.app.model;

/**视频保持缩放的信息*/
public class VideoKeepScaleInfo {
    private Boolean keepScale;
    
    /**
     * Leaves keepScale null, so unboxing getKeepScale() into a boolean throws
     * NullPointerException.
     */
    public VideoKeepScaleInfo() {
    }
    
    public VideoKeepScaleInfo(Boolean keepScale) {
        this.keepScale = keepScale;
    }
    
    public Boolean getKeepScale() {
        return keepScale;
    }
    
    public void setKeepScale(Boolean keepScale) {
        this.keepScale = keepScale;
    }
}
