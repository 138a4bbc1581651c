package com.evratia.commondata;

import java.io.Serializable;

/**
 * Sensor information (NMDetectSensorAnswer); the app reads none of its values.
 */
public class SensorInfo implements Serializable {
}
