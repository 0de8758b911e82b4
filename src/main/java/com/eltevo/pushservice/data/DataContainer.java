/*
 * Two static maps keyed by app code, each wrapped so that a single get or put is synchronized;
 * iterating over one still needs a lock on that map.
 */
package com.eltevo.pushservice.data;

import com.eltevo.notification.aidl.INotificationServiceCallBack;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared by the service and its binders: per app code, whether to show notifications and
 * the callback that receives them.
 */
public class DataContainer {

	public static Map<String, Boolean> appMap = Collections
			.synchronizedMap(new HashMap<String, Boolean>());

	public static Map<String, INotificationServiceCallBack> callbackMap = Collections
			.synchronizedMap(new HashMap<String, INotificationServiceCallBack>());
}
