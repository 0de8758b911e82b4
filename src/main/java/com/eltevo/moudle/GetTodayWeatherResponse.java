/*
 * Reads the base fields first, then copies four values from the nested result object into strings
 * that the getters return unchanged.
 */
package com.eltevo.moudle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's weather: the result object's MinTemperature, MaxTemperature, Link and IconId.
 */
public class GetTodayWeatherResponse extends Response {
	private String minTemperature;
	private String maxTemperature;
	private String link;
	private String iconId;

	@Override
	protected void parseJSONObject(JSONObject jsonObject) throws JSONException,
			Exception {
		super.parseJSONObject(jsonObject);
		// getJSONObject throws when result is absent or is not an object, so such an answer fails
		// to parse; optString below gives an empty string for a missing key instead of throwing.
		JSONObject result = jsonObject.getJSONObject("result");
		this.minTemperature = result.optString("MinTemperature");
		this.maxTemperature = result.optString("MaxTemperature");
		this.link = result.optString("Link");
		this.iconId = result.optString("IconId");
	}

	public String getMinTemperature() {
		return minTemperature;
	}

	public String getMaxTemperature() {
		return maxTemperature;
	}

	public String getLink() {
		return link;
	}

	public String getIconId() {
		return iconId;
	}
}
