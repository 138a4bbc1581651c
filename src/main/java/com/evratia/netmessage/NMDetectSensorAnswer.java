package com.evratia.netmessage;

import com.evratia.commondata.a;

import java.io.Serializable;

public class NMDetectSensorAnswer extends NMAnswer implements Serializable {

	private static final long serialVersionUID = 221864841372683711L;
	protected a sensorInfo = new a();

	public NMDetectSensorAnswer() {
		super();
		mType = 8082;
	}

	public a getSensorInfo() {
		return sensorInfo;
	}

	public void setSensorInfo(a sensorInfo) {
		this.sensorInfo = sensorInfo;
	}
}
