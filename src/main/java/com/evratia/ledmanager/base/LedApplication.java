/*
 * Application subclass that keeps process-wide state: the static instance, the LedObservable, the
 * program list, a connection map keyed by IP address, device info, the LedDeviceApi and a bitmap
 * cache. onCreate sets these up and applies the saved language, so getInstance and getConnections
 * return null before it runs. The language choice lives in the sys_language preferences and is
 * read back on each getLanguage.
 */
package com.evratia.ledmanager.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.commondata.SenderInfo;
import com.evratia.commondata.SomeInfo;
import com.evratia.entity.Program;
import com.evratia.ledmanager.LedDeviceApi;
import com.evratia.ledmanager.app.core.model.LedObservable;
import com.evratia.ledmanager.entity.SendCardType;
import com.evratia.ledmanager.util.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LedApplication extends Application {
	private static final String TAG = LedApplication.class.getSimpleName();
	private static LedApplication instance = null;
	
	public ArrayList<Program> programs;
	public LedObservable appCore;
	
	/**
	 * Capacity is 20480 and sizeOf counts kilobytes, so the cache holds about 20 MB. For example,
	 * a 1000 by 500 ARGB_8888 bitmap is 2,000,000 bytes, counted as 1953. Integer division counts
	 * a bitmap under 1024 bytes as 0.
	 */
	LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1024 * 20) {
		
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return bitmapSize(key, value);
		}
		
		// size in KB
		protected int bitmapSize(String key, Bitmap value) {
			return value.getByteCount() / 1024;
		}
		
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			onRemoved(evicted, key, oldValue, newValue);
		}
		
		// Runs on every removal, whether eviction, replacement by put or an explicit remove, and
		// requests a garbage collection each time.
		protected void onRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			System.gc();
			super.entryRemoved(evicted, key, oldValue, newValue);
		}
	};
	
	public Handler uiHandler = new Handler() {
		
	};

	private SendCardType cardType;
	private HashMap<String, Connection> connections;
	
	public boolean connected;
	public String ipAddress;
	public String password;
	
	public SenderInfo senderInfo;
	public SomeInfo systemInfo;
	public LedTerminateInfo terminateInfo;
	/**
	 * Screen size of the terminal on the handle screen, as its /api/dimension.json reports it.
	 */
	public String screenWidth;
	public String screenHeight;
	
	public LedDeviceApi ledApi;
	
	private boolean ready = false;

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public HashMap<String, Connection> getConnections() {
		return connections;
	}
	public boolean getConnected(){
		return connected;
	}
	public static class Connection {
		String ipAddress;
		String password;
		boolean active;
		
		public Connection(String ipAddress, String password, boolean active) {
			this.ipAddress = ipAddress; 
			this.password = password;
			this.active = active;
		}

		public String getPassword() {
			return password;
		}
		public void setActive(boolean active) {
			this.active = active;
		}
		public boolean isActive() {
			return active;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		appCore = LedObservable.getInstance();
		instance = this;
		applyLanguage();
		cardType = SendCardType.T7;
		
		connections = new HashMap<String, Connection>();
		programs = new ArrayList<Program>();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	private String languageCache;
	public void applyLanguage() {
		LocaleUtil.setLocale(getLanguage());
	}
	public void saveLanguage(String lang) {
		SharedPreferences prefs = getSharedPreferences("sys_language", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("language", lang);
		// commit writes synchronously on the calling thread. Saving does not itself call
		// applyLanguage.
		editor.commit();
	}
	public String getLanguage() {
		SharedPreferences prefs = getSharedPreferences("sys_language", Context.MODE_PRIVATE);
		// Falls back to LocaleUtil.getCurrentLanguage() when nothing has been saved. Each call
		// refreshes languageCache.
		languageCache = prefs.getString("language", LocaleUtil.getCurrentLanguage());
		return languageCache;
	}
	
	/**
	 * Merges terminals into connections by IP. An IP already present with the same password keeps
	 * its entry and active flag, a changed password gets a new inactive entry, and a new IP is
	 * added inactive. IPs missing from the list stay. Example: stored A with p1, active, plus
	 * input A with p2 and B with p3, gives A with p2, inactive, and B with p3, inactive. A null
	 * list or a null stored password throws NullPointerException.
	 */
	public void updateConnections(ArrayList<LedTerminateInfo> terminals) {
		for (LedTerminateInfo terminal : terminals) {
			String ipAddress = terminal.getIpAddress();
			String password = terminal.getPassword();
			if (connections.containsKey(ipAddress)) {
				Connection connection = connections.get(ipAddress);
				if (!connection.getPassword().equals(password)) {
					connections.put(ipAddress, new Connection(ipAddress, password, false));
				}
			}else {
				connections.put(ipAddress, new Connection(ipAddress, password, false));
			}
		}
	}
	
	public static LedApplication getInstance(){
		return instance;
	}
}
