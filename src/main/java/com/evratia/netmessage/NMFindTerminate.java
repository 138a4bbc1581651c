/*
 * A field-less NMBase whose constructor sets mType to 71.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 71
public class NMFindTerminate extends NMBase implements Serializable {

	public NMFindTerminate() {
		super();
		mType = 71;
	}
}
