/*
 * Subtype of Lifecycle that adds nothing to start, pause and close.
 */
package com.evratia.ledmanager;

public interface ExtendedLifecycle extends Lifecycle {
	
}
