/*
 * Android bound service that keeps one network session per terminal IP and turns device-control
 * calls into messages written to that session's socket. connect(ip) must run before anything else
 * for that IP: it creates the Session and starts its socket task. Every setter builds a message
 * and passes it to sendMessage, which sends only when the socket, the device network and the
 * application all report connected. Text handed to setValue drives the session's connect timer and
 * is forwarded to the UI handler. Subnet scans and batch sends are delegated to TerminateFinder
 * and BatchSender, and at most one of each is kept.
 */
package com.evratia.ledmanager.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;

import com.evratia.commondata.SenderParameters;
import com.evratia.entity.Program;
import com.evratia.ledmanager.HandlerLifecycle;
import com.evratia.ledmanager.NetMessageHandler;
import com.evratia.ledmanager.ValueSetter;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.util.NetworkUtils;
import com.evratia.netmessage.NMBase;
import com.evratia.netmessage.NMChangeTermName;
import com.evratia.netmessage.NMDeleteProgram;
import com.evratia.netmessage.NMDetectSender;
import com.evratia.netmessage.NMGetProgramsNames;
import com.evratia.netmessage.NMGetSomeInfo;
import com.evratia.netmessage.NMSaveBrightAndColorTemp;
import com.evratia.netmessage.NMSetSenderBasicParameters;
import com.evratia.netmessage.NMSetSenderBright;
import com.evratia.netmessage.NMSetSenderColorTemp;
import com.evratia.netmessage.NMSetSenderShowOnOff;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiplyNetService extends BaseService implements
		ValueSetter, SessionHelper.Callback {

	private static String TAG = "ManagerNetService";

	private LedApplication application;
	private Handler handler;
	/**
	 * Keyed by terminal IP. Entries are added by connect and nothing here removes them, so a
	 * reconnect reuses the same socket task, helper and timer.
	 */
	private ArrayMap<String, Session> sessions = new ArrayMap<String, Session>();
	private HandlerLifecycle batchSender;
	private TerminateFinder finder;

	/**
	 * getTask returns null for an IP that never connected; the other three getters assume
	 * connect(ip) already created a session and otherwise throw NullPointerException.
	 */
	private SocketTask getTask(String ip){
		Session session = sessions.get(ip);
		return session != null ? session.task : null;
	}

	private NetMessageHandler getListener(String ip){
		return sessions.get(ip).listener;
	}

	private SessionHelper getHelper(String ip){
		return sessions.get(ip).helper;
	}

	private ConnectTimer getTimer(String ip){
		return sessions.get(ip).timer;
	}

	/**
	 * Bundles the per-IP objects. The socket task and helper report back to this service, and the
	 * listener starts as a NullNetListener that ignores everything.
	 */
	private static class Session{
		public Session(MultiplyNetService service){
			task = new SocketTask(service);
			task.setCallback(service);
			helper = new SessionHelper(task);
			helper.setListener(service);
			timer = new ConnectTimer(service);
			listener = new NullNetListener();
		}
		public SocketTask task;
		public SessionHelper helper;
		public ConnectTimer timer;
		public NetMessageHandler listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = (LedApplication) getApplication();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pauses each session's socket plus any batch send and scan; the sessions stay in the map.
		for (Map.Entry<String, Session> e : sessions.entrySet()){
			SocketTask task = e.getValue().task;
			if (task != null)
			task.pause();
		}
		if (batchSender != null){
			batchSender.pause();
		}
		if (finder != null) {
			finder.pause();
		}
	}

	@Override
	public void refresh() {
		if (batchSender != null){
			batchSender.start();
		}
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void send(Object o) {
		// Only a ScanListener argument has any effect. A running scan is paused and a new
		// TerminateFinder is built, because pause shuts down a finder's thread pool and it cannot
		// scan again.
		if (o instanceof TerminateFinder.ScanListener){
			if (finder != null && finder.isScanning()){
				finder.pause();
				finder = null;
			}
			finder = new TerminateFinder(this);
			finder.setListener((TerminateFinder.ScanListener) o);
			finder.start();
		}
	}

	@Override
	public void connect(String ip) {
		try {
			// The first call for an IP creates its session and later calls reuse it. A connected
			// socket is paused before setIp and start run again; any exception is only printed, so
			// the caller gets no error.
			if (sessions.get(ip) == null){
				sessions.put(ip, new Session(this));
			}
			SocketTask task = sessions.get(ip).task;
			if (task.isConnected()){
				task.pause();
			}
			task.setIp(ip);
			task.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setBrightness(String ip, int brightness) {
		NMSetSenderBright msg = new NMSetSenderBright();
		msg.setBright(brightness);
		sendMessage(ip, msg);
	}

	@Override
	public void saveBrightnessAndColorTemp(String ip, int brightness, int colorTemp) {
		NMSaveBrightAndColorTemp msg = new NMSaveBrightAndColorTemp();
		msg.setBright(brightness);
		msg.setColorTemp(colorTemp);
		sendMessage(ip, msg);
	}

	@Override
	public void applySenderParameters(String ip, SenderParameters param) {
		NMSetSenderBasicParameters msg = new NMSetSenderBasicParameters();
		msg.setParams(param);
		sendMessage(ip, msg);
	}

	@Override
	public void deleteProgram(String ip, Program program) {
		NMDeleteProgram m = new NMDeleteProgram();
		m.setProgram(program);
		sendMessage(ip, m);
	}

	public void sendMessage(String ip, NMBase msg) {
		// A null task means connect was never called for this IP, and the message is then dropped
		// with no notice.
		SocketTask task = getTask(ip);
		if (task == null) return;
		NetMessageHandler listener = getListener(ip);
		// When all three checks pass, the listener sees the message before its net type is set to
		// WIFI and it is written to the socket.
		if (task.isConnected() 
				&& NetworkUtils.isNetworkAvailable(this)
				&& application.getConnected()) {
			if(listener != null){
				listener.handleMessage(msg);
			}
			msg.setNetType(NMBase.WIFI);
			task.send(msg);
		} else {
			// Otherwise the UI handler, if one is set, receives a message with what 6 and no
			// payload.
			if(handler != null){
				int messageType = msg.getmType();
				// Message types 41 and 43 fail silently when not connected
				if (messageType != 41
						&& messageType != 43) {
					handler.obtainMessage(6)
							.sendToTarget();
				}
			}
		}
	}

	@Override
	public void setTerminalName(String ip, String name) {
		NMChangeTermName msg = new NMChangeTermName();
		msg.setTermName(name);
		sendMessage(ip, msg);
	}

	@Override
	public void setEnabled(String ip, boolean isTurnOn) {
		NMSetSenderShowOnOff msg = new NMSetSenderShowOnOff();
		msg.setShowOn(isTurnOn);
		sendMessage(ip, msg);
	}

	@Override
	public void sendAll(ArrayList<String> list) {
		// Pausing and dropping the previous batch keeps only one BatchSender alive. The new one
		// takes whatever handler is set at this moment, so setHandler must be called first for it
		// to report anywhere.
		if (batchSender != null){
			batchSender.pause();
			batchSender = null;
		}
		batchSender = new BatchSender(this, list);
		batchSender.setHandler(handler);
		batchSender.start();
	}

	@Override
	public void stop() {
		if (batchSender != null){
			batchSender.close();
		}
	}

	@Override
	public void setValue(String ip, String message) {
		try {
			// The listener sees the raw text first. The JSON's mType then picks the timer
			// handling: 2011 resets the helper and starts the connect timer, 401 pauses the socket
			// and stops the timer, and 5 only stops the timer.
			if(getListener(ip) != null){
				getListener(ip).handleText(message);
			}
			JSONObject json = new JSONObject(message);
			int mType = json.getInt("mType");
			if (mType == 2011) {
				getHelper(ip).onReset(ip);
				getTimer(ip).start();
			} else if (mType == 401) {
				getTask(ip).pause();
				getTimer(ip).stop();
			} else if (mType == 5) {
				getTimer(ip).stop();
			}

			// Every parsed message, whatever its mType, reaches the UI handler with mType as what
			// and the raw text as obj; for example, {"mType":5} stops the timer and then arrives
			// as what 5. A missing session, a missing handler or bad JSON lands in the catch
			// blocks and is only printed.
			getHelper(ip).onMessage(ip);
			handler.obtainMessage(mType, message).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setColorTemp(String ip, int colorTemp) {
		NMSetSenderColorTemp msg = new NMSetSenderColorTemp();
		msg.setColorTemp(colorTemp);
		sendMessage(ip, msg);
	}

	@Override
	public boolean isOnline(String ip) {
		Session session = sessions.get(ip);
		// Returns false for an IP never passed to connect; otherwise returns the socket task's own
		// connection state.
		return session != null ? getTask(ip).isConnected() : false;
	}

	@Override
	public void query(String ip) {
		NMGetSomeInfo msg = new NMGetSomeInfo();
		sendMessage(ip, msg);
	}

	@Override
	public void requestProgramNames(String ip) {
		NMGetProgramsNames msg = new NMGetProgramsNames();
		sendMessage(ip, msg);
	}

	@Override
	public void detectSender(String ip) {
		NMDetectSender msg = new NMDetectSender();
		sendMessage(ip, msg);
	}
}
