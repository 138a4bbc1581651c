package com.evratia.entity;

import java.io.Serializable;

/**
 * A network interface a terminal reports (NMFindTerminateAnswerWithModel); the app reads none of
 * its values.
 */
public class NetInterfaceInfo implements Serializable {
}
