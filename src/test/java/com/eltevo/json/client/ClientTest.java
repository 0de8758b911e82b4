/*
 * Every test starts a fresh PortalServer. The first test parses its default weather answer. The
 * others override that answer, or stop the server, and check which FailType the client returns for
 * each outcome. The failType helpers assert that the result is a FailResponse, printing the
 * response if it is not, and return its kind. Since a stopped portal can only be tested last, the
 * order of the checks within a test matters.
 */
package com.eltevo.json.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltevo.TestSupport;
import com.eltevo.context.AppContext;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.GetTodayWeatherRequest;
import com.eltevo.moudle.GetTodayWeatherResponse;
import com.eltevo.moudle.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PortalServer;

/**
 * The portal client: a good answer is parsed into the request's response, every other outcome
 * becomes the FailResponse of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	private PortalServer portal;
	private Client client = new Client();

	@Before
	public void setUp() throws Exception {
		portal = TestSupport.startPortal();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void answerIsParsedIntoTheMatchingResponse() {
		Response response = client.sendRequestPost(new GetTodayWeatherRequest());
		GetTodayWeatherResponse weather = (GetTodayWeatherResponse) response;
		assertEquals("3", weather.getMinTemperature());
		assertEquals("7", weather.getIconId());
	}

	@Test
	public void failuresGiveTheirFailType() {
		// A well-formed reply with code 500 maps to BAD_PORT, a 200 reply that is not JSON maps to
		// NOT_FOUND, an HTTP 500 maps to NETERROR, and no server at all maps to NET_UNABLE.
		portal.answer("GetTodayWeather", 200, "{\"code\":500,\"reason\":\"x\",\"stacktrace\":\"\",\"result\":null}");
		assertEquals(FailResponse.FailType.BAD_PORT, failType());
		portal.answer("GetTodayWeather", 200, "<html>not json</html>");
		assertEquals(FailResponse.FailType.NOT_FOUND, failType());
		portal.answer("GetTodayWeather", 500, "");
		assertEquals(FailResponse.FailType.NETERROR, failType());
		// The last check needs the server gone; tearDown calls stop again afterwards.
		portal.stop();
		assertEquals(FailResponse.FailType.NET_UNABLE, failType());
	}

	@Test
	public void getFailuresGiveTheirFailType() {
		// A GET to the default PortalServer gives NETERROR; once the base URL points at
		// notice.txt, the same request gives NOT_FOUND.
		assertEquals(FailResponse.FailType.NETERROR, failType(client.sendRequestGet(new GetTodayWeatherRequest())));
		AppContext.baseUrl = portal.url() + "notice.txt?";
		assertEquals(FailResponse.FailType.NOT_FOUND, failType(client.sendRequestGet(new GetTodayWeatherRequest())));
	}

	private FailResponse.FailType failType() {
		return failType(client.sendRequestPost(new GetTodayWeatherRequest()));
	}

	private FailResponse.FailType failType(Response response) {
		assertTrue(String.valueOf(response), response instanceof FailResponse);
		return ((FailResponse) response).getFailType();
	}
}
