/*
 * Runs one batch on its own threads and reports through an optional Handler and through EventBus.
 * start() picks the mode from ipList: null means a subnet search through a TerminateFinder, and
 * anything else means a polling thread. The finder and checker fields record the active run and
 * are guarded by this object's monitor. A non-null field means a run is under way, and pause()
 * clears both fields so a later start() can begin afresh.
 */
package com.evratia.ledmanager.service;

import android.content.Context;
import android.os.Handler;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.commondata.LedTerminateInfoList;
import com.evratia.ledmanager.HandlerLifecycle;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * One batch of MultiplyNetService.sendAll.
 * Without addresses it searches the subnet (TerminateFinder) and posts what 2 with the
 * LedTerminateInfoList JSON of the terminals found, or 3044 when none answered; a search paused
 * before its end posts 4.
 * With addresses it checks them every two seconds until paused, and posts (EventBus) a
 * LedTerminateInfo for each one that answers.
 */
public class BatchSender implements HandlerLifecycle {
	private static final int PORT = 9043;
	/**
	 * AdvancedActivity counts a terminal online for 4 s after its last answer.
	 */
	private static final long CHECK_INTERVAL = 2000;

	private Context context;
	private ArrayList<String> ipList;
	private Handler handler;
	private TerminateFinder finder;
	private volatile Thread checker;

	public BatchSender(Context context, ArrayList<String> ipList) {
		this.context = context;
		this.ipList = ipList;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public synchronized void start() {
		// A run already under way is left alone, so repeated start() calls never stack two
		// searches or two checkers.
		if (finder != null || checker != null) {
			return;
		}
		if (ipList == null) {
			search();
		} else {
			checker = new Thread(new Runnable() {
				@Override
				public void run() {
					checkOnline();
				}
			});
			checker.start();
		}
	}

	private void search() {
		final TerminateFinder f = new TerminateFinder(context);
		final ArrayList<LedTerminateInfo> found = new ArrayList<LedTerminateInfo>();
		f.setListener(new TerminateFinder.ScanListener() {
			@Override
			public void onTerminateFound(LedTerminateInfo info) {
				found.add(info);
			}

			@Override
			public void onScanDone() {
				synchronized (BatchSender.this) {
					// A finder that pause() cleared, or that a later start() replaced, can still
					// report done; comparing it with f drops that stale result, so only the
					// current search posts.
					if (finder != f) {
						return;
					}
					finder = null;
				}
				if (found.isEmpty()) {
					post(3044, null);
				} else {
					LedTerminateInfoList list = new LedTerminateInfoList();
					list.setTerminateList(found);
					post(2, new Gson().toJson(list));
				}
			}
		});
		finder = f;
		f.start();
	}

	private void checkOnline() {
		// The loop ends once pause() clears or replaces checker, even if the interrupt lands while
		// a lookup is still running.
		while (checker == Thread.currentThread()) {
			for (String ip : ipList) {
				try {
					// A lookup that throws is skipped, so one silent address does not end the
					// round for the others.
					EventBus.getDefault().post(TerminateFinder.findTerminate(ip, PORT));
				} catch (Exception e) {
				}
			}
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void post(int what, Object obj) {
		if (handler != null) {
			// Without a handler, results are dropped quietly.
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/**
	 * Stops the search or the checks; start() runs the batch again.
	 */
	@Override
	public synchronized void pause() {
		if (finder != null) {
			finder.pause();
			finder = null;
			post(4, null);
		}
		if (checker != null) {
			checker.interrupt();
			checker = null;
		}
	}

	@Override
	public void close() {
		pause();
	}
}
