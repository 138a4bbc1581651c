/*
 * Message type 75 carrying one terminal name; the constructor fixes mType, and setTermName fills
 * the only field.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 75
public class NMChangeTermName extends NMBase implements Serializable {
	protected String termName;

	public NMChangeTermName() {
		super();
		mType = 75;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}
}
