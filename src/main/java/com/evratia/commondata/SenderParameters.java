package com.evratia.commondata;

import java.io.Serializable;

/**
 * Sending-card parameters sent with NMSetSenderBasicParameters; the app sets none of its values.
 */
public class SenderParameters implements Serializable {
}
