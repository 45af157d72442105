/*
 * Helpers that start a com.fenterex activity by its simple name and call its public methods from a
 * pipe-separated string. They also follow any activity it started, read the loaded WebView
 * address, and poll Robolectric's log for replies. The log is shared among all of them, so callers
 * clear it before each call whose reply they await. The run test chains these helpers from system
 * properties.
 */
package com.fenterex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, which no registry serves: starts the activity named by -Dunity.activity and
 * calls it as AndroidJavaObject.Call does, with -Dunity.call='Method|arg|…'. What reaches Unity is
 * logged under the tag "Unity". The default test run skips this class; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test public void run() throws Exception {
		// Printing the log to standard output lets a manual run show the lines sent to Unity.
		ShadowLog.stream = System.out;
		String deviceId = System.getProperty("unity.deviceId");
		if (deviceId != null) {
			setDeviceId(deviceId);
		}
		// If unity.activity is unset, this looks up the class "com.fenterex.null" and fails.
		Activity activity = start(System.getProperty("unity.activity"));
		call(activity, System.getProperty("unity.call"));
		Activity started = follow(activity);
		if (started != null) {
			System.out.println(started.getClass().getSimpleName() + " loaded " + loadedUrl(started));
		} else {
			awaitLog("Unity", "", 10000);
		}
	}

	/** The phone's device id, the device's part. */
	static void setDeviceId(String deviceId) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	static Activity start(String name) throws Exception {
		// setup takes the activity through creation, start and resume until it is visible.
		return Robolectric.buildActivity(Class.forName("com.fenterex." + name).asSubclass(Activity.class)).setup().get();
	}

	/** Calls the public method named before the first '|' with the string arguments after it. */
	static void call(Object target, String call) throws Exception {
		// A limit of -1 keeps trailing empty strings, so "Request|u|a=1||100" gives four arguments
		// with empty headers, and "GetUUID" gives none.
		String[] parts = call.split("\\|", -1);
		Object[] args = Arrays.copyOfRange(parts, 1, parts.length);
		for (Method method : target.getClass().getMethods()) {
			// Methods are chosen by name and argument count only, and every argument is passed as
			// a String.
			if (method.getName().equals(parts[0]) && method.getParameterCount() == args.length) {
				method.invoke(target, args);
				return;
			}
		}
		throw new NoSuchMethodException(call);
	}

	/** Starts the activity that the given one asked for, with its intent, or returns null. */
	static Activity follow(Activity from) throws Exception {
		// Each call consumes the recorded intent, so a second follow returns null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
	}

	static String loadedUrl(Activity page) {
		ViewGroup content = page.findViewById(android.R.id.content);
		// Expects the WebView as the first child of the content view, as WebViewActivity sets it.
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	/**
	 * Idles the main looper until a log line under the tag (any tag when null) starts with the
	 * text, for ms at most; returns that line's message, or null.
	 */
	static String awaitLog(String tag, String text, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The do-while makes at least one pass even for 0 ms. idle runs tasks posted to the main
		// looper, then the loop sleeps 20 ms between passes.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				// An empty text matches any message, and lines are checked in the order they were
				// logged.
				if ((tag == null || tag.equals(item.tag)) && item.msg.startsWith(text)) {
					return item.msg;
				}
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
