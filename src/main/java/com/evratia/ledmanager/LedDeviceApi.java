/*
 * Contract for driving LED devices. Most calls are keyed by a device or sender address string and
 * cover connecting, naming, brightness, color temperature, programs and sender parameters. refresh
 * and stop take no address, and setHandler supplies an Android Handler.
 */
package com.evratia.ledmanager;

import android.os.Handler;

import com.evratia.commondata.SenderParameters;
import com.evratia.entity.Program;

import java.util.ArrayList;

public interface LedDeviceApi {
	public void setHandler(Handler handler);
	public void connect(String address);
	public void setTerminalName(String address, String name);
	public void setBrightness(String address, int brightness);
	public void saveBrightnessAndColorTemp(String address, int brightness, int colorTemp);
	public void sendAll(ArrayList<String> address);
	public void deleteProgram(String address, Program program);
	public void applySenderParameters(String address, SenderParameters parameters);
	public void requestProgramNames(String address);
	public void detectSender(String address);
	public void refresh();
	public void stop();
	boolean isOnline(String senderAddress);
	void query(String senderAddress);
	void setEnabled(String senderAddress, boolean enable);
	void send(Object object);
	void setColorTemp(String senderAddress, int colorTemp);
}
