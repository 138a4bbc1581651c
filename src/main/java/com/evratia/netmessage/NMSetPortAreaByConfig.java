/*
 * Request of type 3002 wrapping a single PortAreaConfig, which stays null until setConfig stores
 * the caller's object.
 */
package com.evratia.netmessage;

import com.evratia.commondata.PortAreaConfig;

import java.io.Serializable;

public class NMSetPortAreaByConfig extends NMBase implements Serializable {

	private PortAreaConfig config;

	public NMSetPortAreaByConfig() {
		super();
		mType = 3002;
	}
	public PortAreaConfig getConfig() {
		return config;
	}
	public void setConfig(PortAreaConfig config) {
		this.config = config;
	}
	
}
