/*
 * Finds terminals on the phone's Wi-Fi subnet by running a TCP discovery exchange with each host
 * number 1 to 254 on one port, which is 9043 unless given. start splits that range among four
 * ScanTasks on a fixed pool of five threads. Each task reports answering hosts to the ScanListener
 * and then waits on a shared CyclicBarrier, whose action fires onScanDone and clears the scanning
 * flag once all four arrive. pause clears the flag, so tasks stop at their next host, and shuts
 * down the pool, so the instance cannot scan again.
 */
package com.evratia.ledmanager.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.ledmanager.Lifecycle;
import com.evratia.netmessage.NMFindTerminate;
import com.evratia.netmessage.NMFindTerminateAnswer;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class uses a thread pool to scan all available IP addresses in the
 * current subnet, and find all possible terminals.
 */
public class TerminateFinder implements Lifecycle {

	private CyclicBarrier barrier;
	private ExecutorService executor;
	private ScanListener listener;

	private boolean scanning;
	private int port;
	/**
	 * Serialises listener calls, so onTerminateFound is never run by two scan threads at once.
	 */
	private Object lock = new Object();
	private Context context;

	class ScanTask implements Runnable {

		private int rangeStart;
		private int rangeEnd;

		/**
		 * Scans the host numbers from start to end inclusive.
		 */
		public ScanTask(int start, int end) {
			this.rangeStart = start;
			this.rangeEnd = end;
		}

		@Override
		public void run() {
			// If the subnet lookup failed, subnet is null, every address becomes "null.N", and
			// each connection attempt fails and is skipped.
			String subnet = getLocalSubnet(context);
			for (int i = rangeStart; i <= rangeEnd; i++) {
				if (!scanning) {
					break;
				}
				try {
					String ip = subnet + "." + i;
					LedTerminateInfo info = findTerminate(ip, port);

					synchronized (lock) {
						if (listener != null) {
							listener.onTerminateFound(info);
						}
					}

				} catch (Exception e) {
				}
			}
			// Reached even after an early break, so onScanDone still fires after pause once all
			// four tasks arrive.
			try {
				barrier.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One discovery exchange with the host at ip. Any failure (refused, timeout, no or bad answer)
	 * throws.
	 */
	public static LedTerminateInfo findTerminate(String ip, int port) throws Exception {
		Socket socket = new Socket();
		try {
			// A 100 ms connect timeout keeps the scan of 254 hosts short when hosts are absent.
			socket.connect(new InetSocketAddress(ip, port), 100);
			// A host that accepts but never answers is given up after one second.
			socket.setSoTimeout(1000);

			PrintWriter writer = new PrintWriter(
					new OutputStreamWriter(socket.getOutputStream()));

			Gson gson = new Gson();
			String find = gson
					.toJson(new NMFindTerminate());
			writer.println(find);
			writer.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String message = reader.readLine();
			// If the host closes without replying, message is null and reading the answer throws,
			// which counts as no terminal found.
			NMFindTerminateAnswer answer = gson.fromJson(message, NMFindTerminateAnswer.class);

			LedTerminateInfo info = new LedTerminateInfo();
			info.setIpAddress(ip);
			info.setPassword(answer.getPassword());
			info.setStrName(answer.getTerminateName());
			return info;
		} finally {
			// Runs on success and failure alike, so no socket stays open after a probe.
			socket.close();
		}
	}

	public TerminateFinder(Context context) {
		this(context, 9043);
	}

	public TerminateFinder(Context context, int port) {
		this.context = context;
		this.port = port;
		// Five threads for four tasks, so every ScanTask starts at once.
		this.executor = Executors.newFixedThreadPool(5);
	}

	public String getLocalSubnet(Context context) {
		String subnet = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// This lookup turns Wi-Fi on if it is off, as a side effect.
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			subnet = String.format("%d.%d.%d",
					(ipAddress & 0xff),
					(ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff));
		} catch (Exception e) {
		}
		return subnet;
	}

	@Override
	public void start() {
		try {
			this.scanning = true;
			// Four parties, one per ScanTask. The action runs on the thread of the last task to
			// arrive.
			this.barrier = new CyclicBarrier(4, new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onScanDone();
					}
					scanning = false;
				}
			});

			// Blocks of 63 hosts: 1-63, 64-126 and 127-189, with the last block forced to end at
			// 254 as 190-254.
			int cursor = 1;
			int rangeStart = cursor;
			int rangeEnd = cursor + 63 - 1;

			for (int i = 0; i < 4; i++) {
				if (i == 3) {
					executor.submit(new ScanTask(rangeStart, 254));
				} else {
					executor.submit(new ScanTask(rangeStart, rangeEnd));
				}
				rangeStart = rangeEnd + 1;
				rangeEnd = rangeStart + 63 - 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isScanning() {
		return scanning;
	}

	@Override
	public void close() {
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	@Override
	public void pause() {
		try {
			scanning = false;
			// Shutdown lets the running tasks finish, and they exit at their next check of
			// scanning. A later start is then refused by the pool, and the exception is only
			// printed.
			executor.shutdown();
		} catch (Exception e) {
		}
	}

	// These methods are called on another thread.
	public static interface ScanListener {

		/**
		 * Called only for hosts that answered, on a scan thread, while holding lock.
		 */
		void onTerminateFound(LedTerminateInfo info);

		/**
		 * Called once per scan, from the barrier action on the last scan thread to arrive.
		 */
		void onScanDone();

	}

}
