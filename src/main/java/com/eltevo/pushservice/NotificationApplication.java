/*
 * Optionally installs a crash handler and starts capturing logcat when the application starts, but
 * only if the static switch below is on; with it off, startup does nothing extra.
 */
package com.eltevo.pushservice;

import android.app.Application;
import android.util.Log;

import com.eltevo.pushservice.log.CrashHandler;
import com.eltevo.pushservice.log.LogcatHelper;

public class NotificationApplication extends Application {

	/**
	 * Fixed at false with no setter in this class, so the branch in onCreate is skipped unless
	 * this value is changed.
	 */
	private static boolean isGetCrashNotice = false;
	@Override
	public void onCreate() {
		super.onCreate();
		if (isGetCrashNotice) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
			LogcatHelper.getInstance(getApplicationContext()).start();
			Log.d("XXXX", "begin to log");
		}
	}

}
