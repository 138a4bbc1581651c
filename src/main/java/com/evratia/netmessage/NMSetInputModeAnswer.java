/*
 * Reply of type 712 carrying only the inherited error fields.
 */
package com.evratia.netmessage;

public class NMSetInputModeAnswer extends NMAnswer {
	private static final long serialVersionUID = -3312417934902902230L;

	public NMSetInputModeAnswer() {
		super();
		mType=712;
	}

}
