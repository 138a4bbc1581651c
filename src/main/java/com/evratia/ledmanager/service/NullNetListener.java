/*
 * NetMessageHandler that ignores every message and text, used as each new session's starting
 * listener.
 */
package com.evratia.ledmanager.service;

import com.evratia.ledmanager.NetMessageHandler;
import com.evratia.netmessage.NMBase;

public class NullNetListener implements NetMessageHandler {

	@Override
	public void handleMessage(NMBase message) {
	}

	@Override
	public void handleText(String message) {
	}

}
