package com.evratia.ledmanager.service;

/**
 * Returns the service class used as the core component to handle network IO.
 */
public class ServiceClassHolder {

	/**
	 * Callers start or bind whatever class this returns.
	 */
	public static Class getServiceClass() {
		return MultiplyNetService.class;
	}
	
}
