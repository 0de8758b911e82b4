/*
 * Parses the status envelope common to all replies. A response is filled either by the constructor
 * that takes JSON text or by handle on an empty instance; both parse the text into a JSONObject
 * and call parseJSONObject, which subclasses extend after calling this version.
 */
package com.eltevo.moudle;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response {
	private int code;
	private String reason;
	private String stacktrace;

	public Response(String jsonString) throws JSONException, Exception {
		this.parseJSONString(jsonString);
	}

	public Response() {

	}

	/**
	 * Lets a response created with the no-argument constructor be filled from the reply text
	 * afterwards.
	 */
	public void handle(String jsonString) throws JSONException, Exception {
		this.parseJSONString(jsonString);
	}

	private void parseJSONString(String jsonString) throws JSONException,
			Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		this.parseJSONObject(jsonObject);
	}

	/**
	 * Only code 200 counts as success.
	 */
	public boolean isSuccess() {
		return code == 200;
	}

	protected void parseJSONObject(JSONObject jsonObject) throws JSONException,
			Exception {
		// getInt and getString throw JSONException if "code", "reason" or "stacktrace" is missing,
		// so all three keys are required even on success.
		this.code = jsonObject.getInt("code");
		this.reason = jsonObject.getString("reason");
		this.stacktrace = jsonObject.getString("stacktrace");
		// The three fields are stored before the throw, so a caller catching the bare Exception
		// can still read the code and reason.
		if (!this.isSuccess()) {
			throw new Exception();
		}
	}

	/**
	 * For "GetMenuFullListResponse" this gives "GetMenuFullList"; a class name without "Response"
	 * makes substring throw.
	 */
	public String getIdentifyName() {
		String className = this.getClass().getSimpleName();
		int index = className.indexOf("Response");
		return className.substring(0, index);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}
}
