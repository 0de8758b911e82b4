package com.eltevo.notification.aidl;

import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;

interface ICreateNotificationServiceAIDL {
	INotificationServiceAIDL getINotificationServiceAIDL(String appCode, INotificationServiceCheckBinderCallBack cb);
}
