/*
 * Reply of type 2006 with no fields of its own beyond status constants.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSetConnectionToReceiverCardAnswer extends NMAnswer implements Serializable{
	private static final long serialVersionUID = -1446702664575037906L;
	/**
	 * Status values 1 through 4; none matches the inherited errorCode default of 0.
	 */
	public static final int OK=1;
	public static final int ERROR=2;
	public static final int ERROR_NO_BIN_FILE=3;
	public static final int ERROR_DETECT_RECEVIER_FAIL=4;
	public NMSetConnectionToReceiverCardAnswer() {
		super();
		mType=2006;
	}

}
