/*
 * Request of type 711 holding one boolean, false by default; setHdmi writes it and isHdmi reads
 * it.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetInputMode extends NMBase implements Serializable {
	public NMSetInputMode() {
		super();
		mType=711;
	}

	private static final long serialVersionUID = -3293965911240834771L;
	private  boolean isHdmi;
	
	public boolean isHdmi() {
		return isHdmi;
	}

	public void setHdmi(boolean isHdmi) {
		this.isHdmi = isHdmi;
	}

}
