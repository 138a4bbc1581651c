/*
 * Request of type 597 holding one int flag, isinterlaced, which is 0 when never set.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetFrameFlavor extends NMBase implements Serializable{
	
	private int isinterlaced;
	
	public NMSetFrameFlavor() {
		super();
		mType = 597;
	}

	public int getIsinterlaced() {
		return isinterlaced;
	}

	public void setIsinterlaced(int isinterlaced) {
		this.isinterlaced = isinterlaced;
	}
	
	

}
