package com.eltevo.notification.aidl;

// Only its binder is used: the service links to its death.
interface INotificationServiceCheckBinderCallBack {
}
