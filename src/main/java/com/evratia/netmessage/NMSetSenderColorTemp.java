/*
 * Request of type 43 carrying one colour temperature, preset to 6500 so that value is sent unless
 * setColorTemp changes it.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetSenderColorTemp extends NMBase implements Serializable {

	public NMSetSenderColorTemp() {
		super();
		mType=43;
	}
	private static final long serialVersionUID = 3552545913432505119L;
	protected int colorTemp=6500;
	public int getColorTemp() {
		return colorTemp;
	}

	public void setColorTemp(int colorTemp) {
		this.colorTemp = colorTemp;
	}
	
}
