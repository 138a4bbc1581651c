/*
 * Extends the terminal reply with an array of network interface records.
 */
package com.evratia.netmessage;

import com.evratia.entity.NetInterfaceInfo;

// 控制卡返回的IP扫描的网口数据
public class NMFindTerminateAnswerWithModel extends NMFindTerminateAnswer {

	public NMFindTerminateAnswerWithModel() {
		super();
		// Overwrites the 72 set by the parent constructor.
		mType = 74;
	}

	public NetInterfaceInfo[] getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(NetInterfaceInfo[] interfaces) {
		this.interfaces = interfaces;
	}

	/**
	 * Null until setInterfaces is called.
	 */
	protected NetInterfaceInfo[] interfaces;
}
