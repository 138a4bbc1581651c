/*
 * A field-less NMBase whose constructor sets mType to 1001.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 1001
public class NMGetProgramsNames extends NMBase implements Serializable {

	public NMGetProgramsNames() {
		super();
		mType = 1001;
	}
}
