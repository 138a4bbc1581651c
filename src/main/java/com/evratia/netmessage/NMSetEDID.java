/*
 * Request of type 702 carrying a width, a height and a frequency.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetEDID extends NMBase implements Serializable {

	public NMSetEDID() {
		super();
		mType = 702;
	}

	private static final long serialVersionUID = 4895276979412744729L;
	
	/**
	 * Package-private; width and height start at 0 and freq at 60 until set.
	 */
	int width;
	int height;
	int freq=60;
	
	public int getFreq() {
		return freq;
	}
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public void setFreq(int freq) {
		this.freq = freq;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
