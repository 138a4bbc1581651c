package com.evratia.ledmanager;

import android.os.Handler;

import com.evratia.commondata.SenderParameters;
import com.evratia.entity.Program;

import java.util.ArrayList;

/**
 * Operations on LED sender devices. Most take a single device address string; setHandler, sendAll,
 * refresh, stop and send(Object) do not.
 */
public interface LedDeviceApi {
	public void setHandler(Handler handler);
	public void connect(String address);
	public void setPassword(String address, String password);
	public void sendCommand(String address, int return_);
	public void sendCommand(String address, int return_, int senderAddress);
	public void sendAll(ArrayList<String> address);
	public void sendProgram(String address, Program program);
	public void applySenderParameters(String address, SenderParameters parameters);
	// reset
	public void reset(String address);
	public void remove(String address);
	public void refresh();
	public void stop();
	boolean isOnline(String senderAddress);
	void query(String senderAddress);
	void setEnabled(String senderAddress, boolean enable);
	void send(Object object);
	void setSpeed(String senderAddress, int speed);
}
