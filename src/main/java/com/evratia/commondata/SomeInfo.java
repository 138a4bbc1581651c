package com.evratia.commondata;

import java.io.Serializable;

/**
 * System information of a terminal (LedApplication.systemInfo); the app reads none of its values.
 */
public class SomeInfo implements Serializable {
}
