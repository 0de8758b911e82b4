/*
 * setNotifyCationData parses the JSON text and replaces both fields; a key that is absent sets its
 * field to null, and bad JSON throws before either field changes.
 */
package com.eltevo.pushservice.connect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification's payload: the text shown and the page it opens.
 */
public class NotificationPayloadData {

	private String alert;
	private String url;

	public void setNotifyCationData(String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		alert = data.optString("alert", null);
		url = data.optString("url", null);
	}

	public String getAlert() {
		return alert;
	}

	public String getUrl() {
		return url;
	}
}
