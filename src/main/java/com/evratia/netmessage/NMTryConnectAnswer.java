/*
 * Reply of type 302 carrying a SenderInfo next to the inherited error fields.
 */
package com.evratia.netmessage;

import com.evratia.commondata.SenderInfo;

import java.io.Serializable;

public class NMTryConnectAnswer extends NMAnswer implements Serializable {

	private static final long serialVersionUID = -182951472416744740L;
	/**
	 * Created up front so getSenderInfo is non-null unless a caller sets null.
	 */
	protected SenderInfo senderInfo = new SenderInfo();
	public NMTryConnectAnswer() {
		super();
		mType=302;
	}

	public SenderInfo getSenderInfo() {
		return senderInfo;
	}
	public void setSenderInfo(SenderInfo senderInfo) {
		this.senderInfo = senderInfo;
	}

}
