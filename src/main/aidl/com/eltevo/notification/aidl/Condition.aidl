package com.eltevo.notification.aidl;

parcelable Condition;
