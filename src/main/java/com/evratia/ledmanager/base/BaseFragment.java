/*
 * Base fragment that observes its host activity's LedObservable and reaches devices through the
 * application's LedDeviceApi. onAttach stores the host and registers the observer, and onCreate
 * then reads ledApi through that host, so onCreate depends on onAttach having run first. onDetach
 * removes the observer. update turns an event of type 0 into a fresh ledApi read and one of type 1
 * into an onMessage call, and showPasswordDialog gates an action behind a typed password.
 */
package com.evratia.ledmanager.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evratia.ledmanager.LedDeviceApi;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.ObservableActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment 的基类
 *
 */
public abstract class BaseFragment extends Fragment implements Observer{
	protected LedDeviceApi ledApi;
	/**
	 * Holds the latest password dialog. Each showPasswordDialog call overwrites it, so the buttons
	 * dismiss whichever dialog was shown last.
	 */
	Dialog passwordDialog = null;
	
	/**
	 * 所属于的activity
	 */
	protected ObservableActivity activity;
	
	/**
	 * 密码提示框回调接口
	 */
	public interface PasswordListener{
		public void onConfirm();
	}
	
	/**
	 * The host from getActivity() is cast to ObservableActivity, so attaching to another activity type
	 * throws ClassCastException. The observer added here is removed in onDetach().
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (ObservableActivity) getActivity();
		// 添加观察者
		activity.getObservable().addObserver(this);
	}
	
	/**
	 * Receives only the message carried by type 1 events delivered through update.
	 */
	protected abstract void onMessage(Message msg);
	
	/**
	 * 显示toast消息
	 * @param msg
	 * @param duration
	 */
	public void showToast(String msg, int duration) {
		Toast.makeText(getActivity(), msg, duration).show();
	}
	
	protected void showPasswordDialog(final String password, final PasswordListener lis){
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.password,null);
		passwordDialog = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.please_input_pass))
	        .setView(view)
	        .setPositiveButton(getResources().getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText entry_password = (EditText) view.findViewById(R.id.entry_password);
				String inputPass = entry_password.getText().toString();
				// Case-sensitive exact match, and a null expected password never matches. A
				// mismatch shows the invalid-password toast without calling the listener.
				if(inputPass.equals(password)){
					// With a null listener, a correct entry triggers nothing, and the explicit
					// dismiss is skipped as well.
					if(lis != null){
						lis.onConfirm();
						if(passwordDialog != null){
							passwordDialog.dismiss();
						}
					}
				}else{
					Toast.makeText(getActivity(), getResources().getString(R.string.str_invalid_password), Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(passwordDialog != null){
					passwordDialog.dismiss();
				}
			}
		}).show();
	}
	
	/**
	 * 读取文字资源
	 * @param resId
	 * @return
	 */
	public String loadString(int resId){
		return getResources().getString(resId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ledApi is read before super.onCreate runs. A type 0 event reads it again, so a replaced
		// instance is picked up.
		ledApi = ((LedApplication) activity.getApplication()).ledApi;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// The activity field keeps its reference after detach; only the observer registration is
		// removed.
		activity.getObservable().deleteObserver(this);
	}
	@Override
	public void update(Observable observable, Object data) {
		// The notification data must be an ActivityEvent. Other objects throw ClassCastException,
		// and null data, as from notifyObservers() without an argument, throws
		// NullPointerException at event.type.
		AdvancedActivity.ActivityEvent event = (AdvancedActivity.ActivityEvent) data;
		switch (event.type) {
		case 0:
			ledApi = ((LedApplication) activity.getApplication()).ledApi;
			break;
		case 1:
			onMessage(event.message);
			break;
		default:
			break;
		}
	}
}
