/*
 * Binder death recipient for one client app. When the linked client process dies, it removes that
 * app's appCode from the shared notification-status and callback maps in DataContainer, then
 * notifies an optional listener.
 */
package com.eltevo.pushservice.util;

import android.os.IBinder;
import android.util.Log;

import com.eltevo.pushservice.data.DataContainer;

public class NotificationServiceDeathHandler implements IBinder.DeathRecipient{
	private String appCode;
	private IBinder mCb;
	private final static String TAG = "service frame";
	public interface IBinderStatusChangeListener {
		void binderChange();
	}

	/**
	 * Optional; when it is unset, binderDied only clears the maps.
	 */
	IBinderStatusChangeListener  binderStatusChangeListener;
	public NotificationServiceDeathHandler( String appCode,
			IBinder mCb) {
		super();
		this.appCode = appCode;
		this.mCb = mCb;
	}

	@Override
	public void binderDied() {

		Log.d(TAG, "binderDied release the binder");
		// Removes only this appCode's notification status and callback.
		DataContainer.appMap.remove(appCode);
		if(DataContainer.callbackMap.containsKey(appCode)) {
			DataContainer.callbackMap.remove(appCode);
		}
		// The listener runs after the maps are cleared, so it sees the app already removed.
		if (binderStatusChangeListener != null) {
			binderStatusChangeListener.binderChange();
		}

	}

	public IBinder getBinder() {
		return mCb;
	}

	public void setBinderlistener(IBinderStatusChangeListener binderStatusChangeListener) {
		this.binderStatusChangeListener = binderStatusChangeListener;
	}
}
