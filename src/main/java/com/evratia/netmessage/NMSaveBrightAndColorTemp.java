/*
 * Request holding a brightness and a colour temperature together, type 55; both are preset to 255
 * and 6500, so an unset field carries that value.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSaveBrightAndColorTemp extends NMBase implements Serializable {
	private static final long serialVersionUID = -3020215378638334707L;
	protected int bright = 255;
	protected int colorTemp = 6500;

	public NMSaveBrightAndColorTemp() {
		super();
		mType = 55;
	}

	public int getBright() {
		return bright;
	}

	public int getColorTemp() {
		return colorTemp;
	}

	public void setBright(int bright) {
		this.bright = bright;
	}

	public void setColorTemp(int colorTemp) {
		this.colorTemp = colorTemp;
	}
}
