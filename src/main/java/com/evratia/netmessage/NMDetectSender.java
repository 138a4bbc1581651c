/*
 * A field-less NMBase whose constructor sets mType to 11.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 11
public class NMDetectSender extends NMBase implements Serializable {

	public NMDetectSender() {
		super();
		mType = 11;
	}
}
