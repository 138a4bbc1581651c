/*
 * Base activity that shares the app-wide LedObservable and turns device events into handler
 * messages. onCreate registers a receiver for the connectBreak broadcast and onDestroy unregisters
 * it, so the two must stay paired. The receiver posts what 5 to messageHandler. messageHandler
 * handles 401 and 6 itself, then passes every message, those included, to the onMessage hook that
 * subclasses override.
 */
package com.evratia.ledmanager.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.core.model.LedObservable;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.ui.DialogFactory;

public abstract class BaseActivity extends ObservableActivity {
	Dialog loadingDialog = null;
	/**
	 * The app's one observable; fragments and screens observe it (getObservable).
	 */
	protected LedObservable eventSubject = LedObservable.getInstance();

	private BroadcastReceiver connectBreakReceiver; // 接收设备断开广播
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the activity, normally the main thread, where dialogs and toasts may be shown.
	 */
	protected Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 401:
				((LedApplication) getApplication()).setConnected(false);
				Dialog dialog = DialogFactory.createDisconnectedDialog(BaseActivity.this);
				dialog.show();
				break;
			case 6:
				showToast(getResources().getString(R.string.fail_connect_to_server), 1000);
				break;
			default:
				break;
			}
			onMessage(msg);
		}
		
	};
	/**
	 * Empty hook, called after the built-in cases. The what 5 message from the receiver has no
	 * case of its own and reaches subclasses only here.
	 */
	protected void onMessage(Message msg) {
		
	}
	class ConnectBreakReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.evratia.connectBreak")) {
				Message msg = messageHandler.obtainMessage(5);
				msg.sendToTarget();
			}
		}
	}
	public void showToast(String msg, int duration) {
		Toast.makeText(BaseActivity.this, msg, duration).show();
	}

	public String loadString(int resId) {
		return getResources().getString(resId);
	}

	@Override
	public LedObservable getObservable() {
		return eventSubject;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evratia.connectBreak");// 发送设备断开
		connectBreakReceiver = new ConnectBreakReceiver();
		registerReceiver(connectBreakReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectBreakReceiver);
	}
}
