/*
 * Abstract Android service base that exposes itself through a Binder. The binder is built at
 * construction around this instance, so a bound client calling getService gets back the
 * LedDeviceApi implementation.
 */
package com.evratia.ledmanager.service;

import android.app.Service;
import android.os.Binder;
import android.os.IBinder;

import com.evratia.ledmanager.LedDeviceApi;

public abstract class BaseService extends Service implements LedDeviceApi {
	
	protected IBinder binder = new ServiceBinder(this);
	
	public class ServiceBinder extends Binder {
		
		private LedDeviceApi service;
		
		public ServiceBinder(LedDeviceApi service) {
			this.service = service;
		}
		
		public LedDeviceApi getService() {
			return service;
		}
	}

}
