package com.evratia.netmessage;

import com.evratia.a.a;

import java.io.Serializable;

public class NMSetPortAreaByConfig extends NMBase implements Serializable {

	private a config;

	public NMSetPortAreaByConfig() {
		super();
		mType = 3002;
	}
	public a getConfig() {
		return config;
	}
	public void setConfig(a config) {
		this.config = config;
	}
	
}
