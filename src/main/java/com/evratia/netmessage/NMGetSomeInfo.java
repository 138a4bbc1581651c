/*
 * A field-less NMBase whose constructor sets mType to 91.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 91
public class NMGetSomeInfo extends NMBase implements Serializable {

	public NMGetSomeInfo() {
		super();
		mType = 91;
	}
}
