/*
 * Counts connected time by adding 10000 ms to connTime every 10 seconds and broadcasting the total
 * as the connTime extra of a com.evratia.connectTime intent. start restarts the schedule without
 * clearing the count, while stop clears the count and cancels the timer.
 */
package com.evratia.ledmanager.service;

import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectTimer {
	private Context context;
	private Timer timer;
	/**
	 * Static, so every ConnectTimer instance adds to and resets one shared count; for example, two
	 * timers running for 20 s tick four times and reach 40000.
	 */
	public static long connTime = 0;

	public ConnectTimer(Context context) {
		this.context = context;
	}

	public void start() {
		// First tick after 10 s, then one every 10 s; a timer started before is cancelled.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new ConnectTimeTask(), 10000, 10000);
	}

	public void stop() {
		resetTime();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void resetTime() {
		connTime = 0;
	}

	class ConnectTimeTask extends TimerTask {

		@Override
		public void run() {
			connTime += 10000;
			Intent i = new Intent("com.evratia.connectTime");
			i.putExtra("connTime", connTime);
			context.sendBroadcast(i);
		}

	}

}
