/*
 * An NMAnswer that only sets mType to 1004 and adds no fields.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 1004
public class NMDeleteProgramAnswer extends NMAnswer implements Serializable {

	public NMDeleteProgramAnswer() {
		super();
		mType = 1004;
	}
}
