/*
 * Three-call lifecycle contract: start, pause and close.
 */
package com.evratia.ledmanager;

public interface Lifecycle {
	void start();
	void pause();
	void close();
}
