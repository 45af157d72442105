/*
 * Each test starts a local HttpServer on a free port. The server records "METHOD X-App-header
 * body" and returns that same text, with status 500 on /fail. Requests are made through
 * UnityHost.call, and the answer is read from the Unity log line that the UnityPlayer stub writes.
 * Callers clear ShadowLog between requests, because awaitLog returns the first matching line.
 */
package com.fenterex;

import static com.fenterex.UnityHost.awaitLog;
import static com.fenterex.UnityHost.call;
import static com.fenterex.UnityHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Request as Unity calls it, against a server on 127.0.0.1 that echoes what it received. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	HttpServer server;
	String url;
	/**
	 * The server's handler thread adds entries while the test thread reads them.
	 */
	List<String> received = new CopyOnWriteArrayList<String>();

	@Before public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and the real port is read back into url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getFirst gives null when X-App is absent, so the tests that send no headers expect
			// "POST null a=1".
			String seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-App") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(seen);
			byte[] reply = seen.getBytes(StandardCharsets.UTF_8);
			// The fixed length equals the reply's byte count, and the path alone chooses between
			// 500 and 200.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After public void stopServer() {
		server.stop(0);
	}

	@Test public void formRequestReachesAccessToken() throws Exception {
		for (String name : ActivitiesTest.ACTIVITIES) {
			ShadowLog.clear();
			// Arguments are url, pairs, headers and request id; id 100 comes back as
			// responseOfAccessToken.
			call(start(name), "Request|" + url + "/token|q=你好&a=1|X-App=ar|100");
			assertEquals(name, "ARCamera responseOfAccessToken POST ar q=%E4%BD%A0%E5%A5%BD&a=1", awaitLog("Unity", "", 10000));
		}
	}

	@Test public void fileRequestUploadsThePicture() throws Exception {
		File pic = File.createTempFile("pic", ".jpg");
		pic.deleteOnExit();
		Files.write(pic.toPath(), "picture-bytes".getBytes(StandardCharsets.UTF_8));
		// The sixth argument, a file path, makes call pick the Request method with five
		// parameters, which sends a multipart body.
		call(start("cjQCARPlayerActivity"), "Request|" + url + "/share|q=hi|X-App=ar|200|" + pic.getPath());
		String reply = awaitLog("Unity", "", 10000);
		assertTrue(reply, reply.startsWith("ARCamera responseOfShareResult POST ar "));
		// This is the raw multipart body as the server received it, with the part headers
		// included.
		String body = received.get(0);
		assertTrue(body, body.contains("name=\"q\"") && body.contains("hi"));
		assertTrue(body, body.contains("name=\"pic\"; filename=\"" + pic.getName() + "\""));
		assertTrue(body, body.contains("picture-bytes"));
	}

	@Test public void repliesReachARCameraByIdAndOtherIdsAreDropped() throws Exception {
		String[][] cases = { { "200", "responseOfShareResult" }, { "300", "responseOfKunLun" } };
		for (String name : ActivitiesTest.ACTIVITIES) {
			Activity activity = start(name);
			for (String[] id : cases) {
				ShadowLog.clear();
				// The empty segment between the pipes is the headers argument, so no X-App header
				// is sent.
				call(activity, "Request|" + url + "/kunlun|a=1||" + id[0]);
				assertEquals(name, "ARCamera " + id[1] + " POST null a=1", awaitLog("Unity", "", 10000));
			}
			ShadowLog.clear();
			call(activity, "Request|" + url + "/other|a=1||7");
			// Waiting until status 200 is logged makes sure the reply has been handled before
			// checking that no Unity line came.
			assertNotNull(name, awaitLog(null, "responce ==  200", 10000));
			assertNull(name, awaitLog("Unity", "", 0));
		}
	}

	@Test public void urlWithoutHttpSendsNothing() throws Exception {
		for (String name : ActivitiesTest.ACTIVITIES) {
			// The address lacks the http prefix, so the request is refused before sending; the
			// check below confirms the server saw nothing.
			call(start(name), "Request|127.0.0.1:" + server.getAddress().getPort() + "/token|a=1||100");
			assertNotNull(name, awaitLog(null, "Please enter valid url", 0));
		}
		assertTrue(received.isEmpty());
	}

	@Test public void errorsStillAnswerUnity() throws Exception {
		Activity activity = start("cjQCARPlayerNativeActivity");
		call(activity, "Request|" + url + "/fail|a=1||100");
		// The 500 body is still forwarded, because HttpHandler reads the error stream.
		assertEquals("ARCamera responseOfAccessToken POST null a=1", awaitLog("Unity", "", 10000));
		assertNotNull(awaitLog(null, "responce ==  500", 0));

		int closed;
		// Binding and then closing the socket yields a port where nothing listens, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		ShadowLog.clear();
		call(activity, "Request|http://127.0.0.1:" + closed + "/token|a=1||100");
		// The trailing space is the stub's separator followed by the empty response that a failed
		// request gives.
		assertEquals("ARCamera responseOfAccessToken ", awaitLog("Unity", "", 10000));
		assertNotNull(awaitLog(null, "responce ==  -1", 0));
	}
}
