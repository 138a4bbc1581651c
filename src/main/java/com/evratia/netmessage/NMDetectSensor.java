/*
 * Sensor detection request with no payload; the type code alone identifies it.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 8081
public class NMDetectSensor extends NMBase implements Serializable {

	private static final long serialVersionUID = -5209129117141662273L;


	public NMDetectSensor() {
		super();
		mType = 8081;
	}

}
