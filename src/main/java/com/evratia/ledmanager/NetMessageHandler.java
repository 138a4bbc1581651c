/*
 * Callback that receives either a parsed NMBase message or raw text.
 */
package com.evratia.ledmanager;

import com.evratia.netmessage.NMBase;

public interface NetMessageHandler {
	void handleMessage(NMBase baseMessage);

	void handleText(String text);
}
