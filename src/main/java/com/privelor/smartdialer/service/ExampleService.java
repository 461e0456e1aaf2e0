/*
 * Android service that only logs its lifecycle callbacks and starts itself again whenever it is
 * destroyed. It returns no binder, so clients can start it but not bind to it.
 */
package com.privelor.smartdialer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ExampleService extends Service {
	private static final String TAG = "ExampleService";

	public void onCreate() {
		Log.i(TAG, "=======================ExampleService-onCreate");
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "=======================ExampleService-onStart");
		super.onStart(intent, startId);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "=======================ExampleService-onStartCommand");
		// Passes 1 in place of the received flags; the framework's default implementation also
		// calls onStart, so both log lines appear for each start.
		return super.onStartCommand(intent, 1, startId);
	}

	public IBinder onBind(Intent intent) {
		Log.i(TAG, "=======================ExampleService-onBind");
		// Null means binding is refused.
		return null;
	}

	public void onDestroy() {
		Log.i(TAG, "=======================ExampleService-onDestroy");
		// 服务被销毁时重新启动自身
		Intent localIntent = new Intent();
		localIntent.setClass(this, ExampleService.class);
		// Issues a fresh start request for this same class before the base teardown runs.
		startService(localIntent);
		super.onDestroy();
	}
}
