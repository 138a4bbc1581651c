/*
 * Reply of type 8082 carrying a SensorInfo plus the inherited error code and description.
 */
package com.evratia.netmessage;

import com.evratia.commondata.SensorInfo;

import java.io.Serializable;

public class NMDetectSensorAnswer extends NMAnswer implements Serializable {

	private static final long serialVersionUID = 221864841372683711L;
	/**
	 * Pre-built so the getter is non-null by default.
	 */
	protected SensorInfo sensorInfo = new SensorInfo();

	public NMDetectSensorAnswer() {
		super();
		mType = 8082;
	}

	public SensorInfo getSensorInfo() {
		return sensorInfo;
	}

	public void setSensorInfo(SensorInfo sensorInfo) {
		this.sensorInfo = sensorInfo;
	}
}
