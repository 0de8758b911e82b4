package com.eltevo.notification.aidl;

import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.INotificationServiceCallBack;

interface INotificationServiceAIDL {
	void registerCallback(INotificationServiceCallBack cb);
	String getToken();
	void setNotificationStatus(boolean isShow);
	void setFilterCondition(in Condition[] conditions);
	Condition[] getFilterCondition();
	void setNotificationserviceStatus(boolean isEnabled);
	boolean getNotificationserviceStatus();
}
