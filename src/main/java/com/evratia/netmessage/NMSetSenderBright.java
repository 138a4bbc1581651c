/*
 * Request of type 41 carrying one brightness, preset to 255 so that value is sent unless setBright
 * changes it.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetSenderBright extends NMBase implements Serializable {

	public NMSetSenderBright() {
		super();
		mType=41;
	}
	private static final long serialVersionUID = 3552545913432505119L;
	protected int bright=255;
	public int getBright() {
		return bright;
	}

	public void setBright(int bright) {
		this.bright = bright;
	}
}
