/*
 * Reply to a sender detection, carrying a SenderInfo alongside the inherited error fields.
 */
package com.evratia.netmessage;

import com.evratia.commondata.SenderInfo;

import java.io.Serializable;

/**
 *
 * detect 的回覆
 *
 */
public class NMDetectSenderAnswer extends NMAnswer implements Serializable {
    private static final long serialVersionUID = -3531789589490784452L;
    /**
     * Created eagerly so getSenderInfo returns an object even when the replier never calls the
     * setter.
     */
    protected SenderInfo senderInfo = new SenderInfo();

    public NMDetectSenderAnswer() {
        super();
        mType = 12;
    }

    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

    public void setSenderInfo(SenderInfo senderInfo) {
        this.senderInfo = senderInfo;
    }

}
