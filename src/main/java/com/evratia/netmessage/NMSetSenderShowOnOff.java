/*
 * Request of type 81 carrying one on/off flag, true by default, so a fresh message carries true
 * unless setShowOn(false) is called.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetSenderShowOnOff extends NMBase implements Serializable {

	private static final long serialVersionUID = 7448842571067898224L;
	protected boolean showOn=true;

	public NMSetSenderShowOnOff() {
		super();
		mType=81;
	}

	public boolean isShowOn() {
		return showOn;
	}

	public void setShowOn(boolean showOn) {
		this.showOn = showOn;
	}
	
}
