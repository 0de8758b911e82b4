/*
 * startPortal points the app's base URL and push URL at a fresh PortalServer. waitFor polls a
 * condition and, before each check, runs the tasks queued on the main looper. It fails after 15 s.
 */
package com.eltevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltevo.context.AppContext;

import java.util.concurrent.Callable;

import stubs.PortalServer;

/**
 * Shared by the tests: the portal stand-in wired into the app, and a bounded wait that keeps the
 * main looper running while worker threads answer.
 */
public class TestSupport {

	public static PortalServer startPortal() throws Exception {
		PortalServer portal = new PortalServer();
		AppContext.baseUrl = portal.url();
		AppContext.pushUrl = portal.url() + "RegUser";
		return portal;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Results that worker threads post back to the main thread only run when the
			// Robolectric looper is idled, so each poll drains it first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that holds on the
			// last poll still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
