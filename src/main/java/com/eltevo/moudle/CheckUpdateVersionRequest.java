/*
 * Asks the server whether a newer version exists by POSTing the device id, the current version
 * string and a fixed mobileSystem value to the base URL plus CheckUpdateVersion. The reply is
 * parsed by CheckUpdateVersionResponse.
 */
package com.eltevo.moudle;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateVersionRequest extends Request {
	private String deviceId;
	private String version;
	/**
	 * It has no setter, so every request sends 2 under "mobileSystem".
	 */
	private int mobileSystem=2;
	@Override
	public String toJson() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("version", version);
		jsonObject.put("mobileSystem", mobileSystem);
		return jsonObject.toString();
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@Override
	public String getMoudle() {
		return null;
	}
	@Override
	public String getMethod() {
		return "CheckUpdateVersion";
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
		return new CheckUpdateVersionResponse();
	}
}
