/*
 * An NMBase of mType 45 carrying one SenderParameters object, which setParams stores by reference.
 */
package com.evratia.netmessage;

import com.evratia.commondata.SenderParameters;

import java.io.Serializable;

// 45
public class NMSetSenderBasicParameters extends NMBase implements Serializable {
	protected SenderParameters params;

	public NMSetSenderBasicParameters() {
		super();
		mType = 45;
	}

	public void setParams(SenderParameters params) {
		this.params = params;
	}
}
