/*
 * Gathers the two device identifiers and serializes them. setUuid and setMacAddress must run
 * before getDeviceInfo, because an unset field is null and org.json's put drops a key whose value
 * is null.
 */
package com.eltevo.pushservice.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the device registers with: a UUID made once and kept, and the Wi-Fi MAC address.
 */
public class DeviceInfo {

	private Context context;
	private String uuid;
	private String macAddress;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public void setUuid() {
		SharedPreferences sp = context.getSharedPreferences("device_info",
				Context.MODE_PRIVATE);
		uuid = sp.getString("uuid", null);
		// Only the first call on an install creates a UUID; commit writes it synchronously, so
		// later calls and later runs read the same value.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
	}

	public void setMacAddress() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// No connection info leaves macAddress null, and its key is then left out of the JSON.
		macAddress = info != null ? info.getMacAddress() : null;
	}

	public String getDeviceInfo() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uuid", uuid);
		json.put("macAddress", macAddress);
		return json.toString();
	}
}
