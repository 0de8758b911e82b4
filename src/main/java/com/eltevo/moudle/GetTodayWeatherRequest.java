/*
 * Requests today's weather as a POST with no body to the base URL plus GetTodayWeather.
 */
package com.eltevo.moudle;

public class GetTodayWeatherRequest extends Request {

	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "GetTodayWeather";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}

	@Override
	public String toURL() {
		return baseUrl + getMethod();
	}

	@Override
	public Response getMatchResponse(String jsonString) {
		return new GetTodayWeatherResponse();
	}

}
