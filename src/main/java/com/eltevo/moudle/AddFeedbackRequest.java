/*
 * Describes one feedback submission for the server: the three setter-filled fields become the JSON
 * body, and the URL is the shared base URL followed by AddFeedback, sent as POST. getMatchResponse
 * supplies an empty AddFeedbackResponse for the reply to be parsed into.
 */
package com.eltevo.moudle;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFeedbackRequest extends Request {
	private String DeviceId;
	private String Contact;
	private String FeedbackContent;
	/**
	 * Fields left unset stay null, and org.json's put drops a key whose value is null, so those
	 * keys are missing from the body.
	 */
	@Override
	public String toJson() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceId", DeviceId);
		jsonObject.put("contact", Contact);
		jsonObject.put("feedbackContent", FeedbackContent);
		return jsonObject.toString();
	}
	public String getDeviceId() {
		return DeviceId;
	}
	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}
	public String getContact() {
		return Contact;
	}
	public void setContact(String contact) {
		Contact = contact;
	}
	public String getFeedbackContent() {
		return FeedbackContent;
	}
	public void setFeedbackContent(String feedbackContent) {
		FeedbackContent = feedbackContent;
	}
	@Override
	public String getMoudle() {
		return null;
	}
	@Override
	public String getMethod() {
		return "AddFeedback";
	}
	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}
	/**
	 * The URL comes from getMethod, so changing the method name also changes the endpoint, for
	 * example base URL plus "AddFeedback".
	 */
	@Override
	public String toURL() {
		return baseUrl+getMethod();
	}
	@Override
	public Response getMatchResponse(String jsonString) {
		return new AddFeedbackResponse();
	}

}
