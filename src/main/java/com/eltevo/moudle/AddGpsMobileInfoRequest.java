/*
 * Packages one location report for a device as a POST request: mobile id, the two coordinate
 * strings and a time string are sent as JSON to the base URL plus AddGpsMobileInfo. Coordinates
 * stay strings throughout and are never parsed or checked here.
 */
package com.eltevo.moudle;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGpsMobileInfoRequest extends Request {
	private String mobileID;		// 设备的Id
	private String GpsX;			// X坐标值
	private String GpsY;			// Y坐标值
	/**
	 * Sent as-is under the key "GTime"; no format is enforced.
	 */
	private String GTime;
	
	
	/**
	 * The JSON keys keep the mixed casing of the fields ("mobileID", "GpsX", "GpsY", "GTime"), so
	 * the receiving side must match these exact spellings.
	 */
	@Override
	public String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mobileID", mobileID);
		jsonObject.put("GpsX", GpsX);
		jsonObject.put("GpsY", GpsY);
		jsonObject.put("GTime", GTime);
		return jsonObject.toString();
	}
	public String getMobileID() {
		return mobileID;
	}
	public void setMobileID(String mobileID) {
		this.mobileID = mobileID;
	}
	public String getGpsX() {
		return GpsX;
	}
	public void setGpsX(String gpsX) {
		GpsX = gpsX;
	}
	public String getGpsY() {
		return GpsY;
	}
	public void setGpsY(String gpsY) {
		GpsY = gpsY;
	}
	public String getGTime() {
		return GTime;
	}
	public void setGTime(String gTime) {
		GTime = gTime;
	}
	@Override
	public String getMoudle() {
		return null;
	}
	@Override
	public String getMethod() {
		return "AddGpsMobileInfo";
	}
	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}
	@Override
	public String toURL() {
		return baseUrl+getMethod();
	}
	/**
	 * The reply text is not read here; the returned object parses it later.
	 */
	@Override
	public Response getMatchResponse(String jsonString) {
		return new AddGpsMobileInfoResponse();
	}

}
