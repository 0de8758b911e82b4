/*
 * Sends one request-log record to the base URL plus WriteRequestLog as a POST. The caller fills
 * the action, argument, begin and end times, response state, user and IP through the setters, and
 * toJson writes them under capitalized keys ("Action", "BeginRequestTime" and so on). The reply is
 * parsed by WriteRequestLogResponse.
 */
package com.eltevo.moudle;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteRequestLogRequest extends Request {

	private String action;
	private String argument;
	private String beginRequestTime;
	private String endRequestTime;
	/**
	 * As a primitive int, this defaults to 0 when never set.
	 */
	private int responseState;
	private String requestUser;
	private String requestIP;

	/**
	 * Null string fields are dropped from the body by org.json's put, but ResponseState is always
	 * written because it is an int, for example 0 when never set.
	 */
	@Override
	public String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Action", action);
		jsonObject.put("Argument", argument);
		jsonObject.put("BeginRequestTime", beginRequestTime);
		jsonObject.put("EndRequestTime", endRequestTime);
		jsonObject.put("ResponseState", responseState);
		jsonObject.put("RequestUser", requestUser);
		jsonObject.put("RequestIP", requestIP);
		return jsonObject.toString();
	}

	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "WriteRequestLog";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}

	@Override
	public String toURL() {
		return baseUrl + getMethod();
	}

	/**
	 * The reply text is ignored here; the caller passes it to the returned object's handle method.
	 */
	@Override
	public Response getMatchResponse(String jsonString) {
		return new WriteRequestLogResponse();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getArgument() {
		return argument;
	}

	public void setArgument(String argument) {
		this.argument = argument;
	}

	public String getBeginRequestTime() {
		return beginRequestTime;
	}

	public void setBeginRequestTime(String beginRequestTime) {
		this.beginRequestTime = beginRequestTime;
	}

	public String getEndRequestTime() {
		return endRequestTime;
	}

	public void setEndRequestTime(String endRequestTime) {
		this.endRequestTime = endRequestTime;
	}

	public int getResponseState() {
		return responseState;
	}

	public void setResponseState(int responseState) {
		this.responseState = responseState;
	}

	public String getRequestUser() {
		return requestUser;
	}

	public void setRequestUser(String requestUser) {
		this.requestUser = requestUser;
	}

	public String getRequestIP() {
		return requestIP;
	}

	public void setRequestIP(String requestIP) {
		this.requestIP = requestIP;
	}

}
