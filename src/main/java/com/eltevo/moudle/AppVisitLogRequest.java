/*
 * Sends a single device id as a POST visit-log entry, with the JSON body {"deviceId": ...}.
 */
package com.eltevo.moudle;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVisitLogRequest extends Request{
	private String deviceId;
	@Override
	public String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", deviceId);
		return jsonObject.toString();
	}
	
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	@Override
	public String getMoudle() {
		return null;
	}
	/**
	 * The endpoint name differs from the class name: getIdentifyName gives "AppVisitLog", while
	 * the URL ends in "DeviceLog".
	 */
	@Override
	public String getMethod() {
		return "DeviceLog";
	}
	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}
	@Override
	public String toURL() {
		return baseUrl+getMethod();
	}
	@Override
	public Response getMatchResponse(String jsonString) {
		return new AppVisitLogResponse();
	}

}
