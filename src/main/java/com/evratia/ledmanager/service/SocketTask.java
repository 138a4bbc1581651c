/*
 * Owns one connection at a time, and the socket field says which one is current. start() creates a
 * socket and a reader thread; read() connects and installs the writer; send() queues lines on a
 * single-thread executor that writes through whatever writer is current. Every change to socket,
 * writer or connected happens under this object's monitor. Each reader thread also checks that its
 * socket is still current before acting, so a thread left over from pause() or a new start() exits
 * without touching the newer session.
 */
package com.evratia.ledmanager.service;

import android.content.Context;
import android.content.Intent;

import com.evratia.ledmanager.ExtendedLifecycle;
import com.evratia.ledmanager.ValueSetter;
import com.evratia.netmessage.NMBase;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The session with one terminal: a TCP connection to its port 9043 carrying one JSON object per
 * line in each direction. Every line read is handed to the callback as setValue(ip, line). A
 * session that ends by itself (not through pause()) broadcasts "com.evratia.connectBreak".
 */
public class SocketTask implements ExtendedLifecycle {
	private static final int PORT = 9043;

	private Context context;
	private ValueSetter callback;
	private String ip;
	private Socket socket;
	private PrintWriter writer;
	private volatile boolean connected;
	/**
	 * Lines are written on this thread, never on the caller's (UI) thread.
	 */
	private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

	public SocketTask(Context context) {
		this.context = context;
	}

	public void setCallback(ValueSetter callback) {
		this.callback = callback;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Connects and reads on a thread of its own; isConnected() turns true once connected.
	 */
	@Override
	public synchronized void start() {
		final Socket s = new Socket();
		// The socket is recorded before the thread runs, so pause() can close it while connect is
		// still waiting out its 5000 ms timeout.
		socket = s;
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(s);
			}
		}).start();
	}

	private void read(Socket s) {
		try {
			s.connect(new InetSocketAddress(ip, PORT), 5000);
			PrintWriter w = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
			synchronized (this) {
				// The session was paused or restarted while this socket was connecting, so its
				// writer is never published.
				if (socket != s) {
					return;
				}
				writer = w;
				connected = true;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			// readLine returns null once the terminal closes its side, which ends the session the
			// same way an IOException does.
			while ((line = reader.readLine()) != null) {
				callback.setValue(ip, line);
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			// Only the thread of the current socket reports a break; after pause() the socket
			// field no longer matches, so no broadcast goes out.
			if (socket != s) {
				return;
			}
			socket = null;
			connected = false;
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		context.sendBroadcast(new Intent("com.evratia.connectBreak"));
	}

	public void send(NMBase msg) {
		final String line = new Gson().toJson(msg);
		sendExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// writer is read once; a line queued before the connection is made or after
				// pause() finds null and is dropped, not buffered.
				PrintWriter w = writer;
				if (w != null) {
					w.println(line);
				}
			}
		});
	}

	/**
	 * Closes the connection; start() opens a new one.
	 */
	@Override
	public synchronized void pause() {
		Socket s = socket;
		socket = null;
		connected = false;
		writer = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void close() {
		pause();
	}
}
