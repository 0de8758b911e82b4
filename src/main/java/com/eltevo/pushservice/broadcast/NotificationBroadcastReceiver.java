package com.eltevo.pushservice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "zptest";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "broadcast receiver action: "+intent.getAction().toString());
		// Every broadcast, whatever its action, starts the service through this fixed action string,
		// limited to this app's package.
		String actionName = "com.eltevo.notification.server.NotificationService" + "push.mh";
		Intent serviceIntent = new Intent(actionName);
		serviceIntent.setPackage(context.getPackageName());
		context.startService(serviceIntent);
	}
}
