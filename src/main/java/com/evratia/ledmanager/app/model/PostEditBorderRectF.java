/*
 * Pairs a region border rectangle with a string action tag.
 */
package com.evratia.ledmanager.app.model;

import android.graphics.RectF;

/**编辑Region边框RectF的信息*/
public class PostEditBorderRectF {
    private RectF rectF;
    private String postAction;
    
    public PostEditBorderRectF(RectF rectF) {
        this.rectF = rectF;
        // An empty string rather than null, so the getter returns a non-null value unless
        // setPostAction(null) is called later.
        postAction = "";
    }
    
    public PostEditBorderRectF(RectF rectF, String postAction) {
        this.rectF = rectF;
        this.postAction = postAction;
    }
    
    public RectF getRectF() {
        return rectF;
    }
    
    public String getPostAction() {
        return postAction;
    }
    
    public void setPostAction(String postAction) {
        this.postAction = postAction;
    }
    
    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
