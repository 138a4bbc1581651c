/*
 * Root of every network message: holds the numeric message type, which subclasses set in their
 * constructors, and the connection kind.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMBase implements Serializable {
	public static final int WIFI = 1;// wifi
	public static final int Ethernet = 2;// 网线

	protected int mType;// 消息类型
	/**
	 * Starts as WIFI (1) unless setNetType changes it.
	 */
	protected int netType = WIFI;// 连接方式，默认是wifi

	public int getNetType() {
		return netType;
	}

	public int getmType() {
		return mType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

}
