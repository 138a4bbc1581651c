/*
 * Holds a session's ExtendedLifecycle, which is the socket task, and a Callback listener.
 * MultiplyNetService calls onReset and onMessage for incoming replies, and both bodies are empty.
 */
package com.evratia.ledmanager.service;

import com.evratia.ledmanager.ExtendedLifecycle;

public class SessionHelper {
	private ExtendedLifecycle service;
	private Callback listener;

	public SessionHelper(ExtendedLifecycle service) {
		this.service = service;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	public void onReset(String ip){
		
	}

	public void onMessage(String ip){
		
	}

	public static interface Callback{

	}
}
