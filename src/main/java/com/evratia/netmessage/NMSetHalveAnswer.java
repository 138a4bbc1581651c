/*
 * Reply of type 596 carrying only the inherited error fields.
 */
package com.evratia.netmessage;

public class NMSetHalveAnswer extends NMAnswer {

	public NMSetHalveAnswer() {
		super();
		mType = 596;
	}
}
