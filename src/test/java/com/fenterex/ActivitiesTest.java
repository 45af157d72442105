/*
 * Robolectric tests that start each player activity by name and call it as Unity would. They check
 * the manifest entry and the handler field, the GetUUID reply, and that StartWebView opens
 * WebViewActivity on the given page.
 */
package com.fenterex;

import static com.fenterex.UnityHost.awaitLog;
import static com.fenterex.UnityHost.call;
import static com.fenterex.UnityHost.follow;
import static com.fenterex.UnityHost.loadedUrl;
import static com.fenterex.UnityHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	/**
	 * UnityHost.start resolves these names under com.fenterex, and RequestTest reuses the same
	 * list.
	 */
	static final String[] ACTIVITIES = { "cjQCARPlayerNativeActivity", "cjQCARPlayerActivity", "UnityTestActivity" };

	@Test public void eachActivityLaunchesFromTheManifestReadyForReplies() throws Exception {
		for (String name : ACTIVITIES) {
			Activity activity = start(name);
			assertNotNull(name, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0));
			// Fails if the class declares no field named handler, or if that field is still null
			// after setup.
			assertNotNull(name, activity.getClass().getDeclaredField("handler").get(activity));
		}
	}

	@Test public void getUUIDSendsTheDeviceIdToARCamera() throws Exception {
		// Set on the shadow TelephonyManager before the activities start, so GetUUID reads this
		// value.
		UnityHost.setDeviceId("356938035643809");
		for (String name : new String[] { "cjQCARPlayerNativeActivity", "cjQCARPlayerActivity" }) {
			ShadowLog.clear();
			call(start(name), "GetUUID");
			// A wait of 0 ms still makes one looper pass, so the reply must be logged during the
			// call or by a task posted to the main looper.
			assertEquals(name, "ARCamera responseOfUUID 356938035643809", awaitLog("Unity", "", 0));
		}
	}

	@Test public void startWebViewOpensThePage() throws Exception {
		for (String name : ACTIVITIES) {
			Activity activity = start(name);
			call(activity, "StartWebView|https://example.org/page");
			// follow builds the activity from the intent that StartWebView started, so the "url"
			// extra reaches it.
			Activity page = follow(activity);
			assertTrue(name, page instanceof WebViewActivity);
			assertEquals(name, "https://example.org/page", loadedUrl(page));
		}
	}
}
