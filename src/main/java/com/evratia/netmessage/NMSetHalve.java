/*
 * Request carrying one count, halveNum; it is 0 when never set, and the type code is assigned in
 * the constructor.
 */
package com.evratia.netmessage;

import java.io.Serializable;

//595	每隔(N(0-3)帧采集一次帧，其他丢弃)
public class NMSetHalve extends NMBase implements Serializable{
	private static final long serialVersionUID = 2208019931150521111L;
	
	private int halveNum;
	
	public NMSetHalve() {
		super();
		mType = 595;
	}

	public int getHalveNum() {
		return halveNum;
	}

	public void setHalveNum(int halveNum) {
		this.halveNum = halveNum;
	}
	
	

}
