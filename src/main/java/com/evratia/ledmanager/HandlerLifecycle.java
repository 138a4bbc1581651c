/*
 * Lifecycle variant that also accepts an Android Handler through setHandler.
 */
package com.evratia.ledmanager;

import android.os.Handler;

public interface HandlerLifecycle extends Lifecycle {
	void setHandler(Handler handler);
}
