/*
 * Reply of type 598 carrying only the inherited error fields.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetFrameFlavorAnswer extends NMAnswer implements Serializable {

	public NMSetFrameFlavorAnswer() {
		super();
		mType = 598;
	}
}
