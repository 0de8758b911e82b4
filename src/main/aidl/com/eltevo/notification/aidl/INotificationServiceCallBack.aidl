package com.eltevo.notification.aidl;

interface INotificationServiceCallBack {
	void setNotifyMessage(String message);
}
