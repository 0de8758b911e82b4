/*
 * Base for every request type: it holds the base URL and the body default, and subclasses supply
 * the method name, HTTP verb, URL and matching response object.
 */
package com.eltevo.moudle;

import com.eltevo.context.AppContext;
import org.json.JSONException;

public abstract class Request {

	/**
	 * Copied from AppContext when each request object is created, so a later change to
	 * AppContext.baseUrl affects only requests created afterwards.
	 */
	protected String baseUrl = AppContext.baseUrl;

	public static enum HttpRequestType {
		POST, GET
	};

	/**
	 * Requests without fields keep this default and have no body.
	 */
	public String toJson() throws JSONException {
		return null;
	}

	/**
	 * For "AddFeedbackRequest" indexOf gives 11 and the result is "AddFeedback". A class name
	 * without "Request" gives -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	public String getIdentifyName() {
		String className = this.getClass().getSimpleName();
		int index = className.indexOf("Request");
		return className.substring(0, index);
	}

	public abstract String getMoudle();

	public abstract String getMethod();

	public abstract HttpRequestType getHttpRequestType();

	public abstract Response getMatchResponse(String jsonString);

	public abstract String toURL();
}
