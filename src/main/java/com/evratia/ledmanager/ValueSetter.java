/*
 * Callback that stores a string value under a string key.
 */
package com.evratia.ledmanager;

public interface ValueSetter {
	void setValue(String key, String value);
}
