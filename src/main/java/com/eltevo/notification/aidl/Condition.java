/*
 * Carries one app code and its on/off flag across a Parcel. writeToParcel writes the string, then
 * the flag as an int, and the private Parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the two must change together.
 */
package com.eltevo.notification.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification filter condition: an app code and whether it is on.
 */
public class Condition implements Parcelable {

	private String appCode;
	private boolean appStatus;

	public Condition() {
	}

	private Condition(Parcel in) {
		appCode = in.readString();
		// Any nonzero int reads as true; writeToParcel only ever writes 1 or 0.
		appStatus = in.readInt() != 0;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public boolean isAppStatus() {
		return appStatus;
	}

	public void setAppStatus(boolean appStatus) {
		this.appStatus = appStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appCode);
		dest.writeInt(appStatus ? 1 : 0);
	}

	public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
		@Override
		public Condition createFromParcel(Parcel in) {
			return new Condition(in);
		}

		@Override
		public Condition[] newArray(int size) {
			return new Condition[size];
		}
	};
}
