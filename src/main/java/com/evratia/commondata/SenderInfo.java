package com.evratia.commondata;

import java.io.Serializable;

/**
 * Sending-card information a terminal reports (NMDetectSenderAnswer); the app reads none of its
 * values.
 */
public class SenderInfo implements Serializable {
}
