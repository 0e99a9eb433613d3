/*
 * Checks two shared helpers under Robolectric. The account and phone checks are tried on
 * eleven-digit mobile numbers that differ in their second digit. The server-call helper is run
 * against a local HTTP server, which the JVM reaches through the http.proxyHost and http.proxyPort
 * properties. The server records each request's host, path and decoded body, then answers with a
 * fixed JSON reply, while the test pumps the main looper until the callback fires. tearDown stops
 * that server and clears both proxy properties, so later tests in the same JVM do not route
 * through a closed port.
 */
package com.dralezo.qinlaile.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;


import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the base classes carry that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseClassesTest {

	/**
	 * Set only by the HTTP test and null in the others, which is why tearDown checks it before
	 * stopping.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			// A zero delay closes the listener at once rather than waiting for open exchanges.
			server.stop(0);
		}
		// These properties are JVM-wide; if left set, every later HTTP call in the run would be
		// sent to a port that no longer listens.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void checkStringUtil_mobileNumbersStartWith13To19() {
		// checkAccount returns null for an accepted number and a non-null result otherwise: a
		// second digit of 3 passes, a second digit of 2 fails, and a second digit of 9 passes
		// checkPhone.
		assertNull(CheckStringUtil.checkAccount("13812345678"));
		assertNotNull(CheckStringUtil.checkAccount("12812345678"));
		assertTrue(CheckStringUtil.checkPhone("19912345678"));
	}

	@Test
	public void connectUtil_addsMid_callsBackOnMainThread() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// Port 0 lets the OS pick a free port, which is read back later through getAddress().
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// Loops until end of stream, because one read may return only part of the form
				// body.
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				// Because the app goes through a proxy, the request carries the absolute URI, so
				// its host is the app's configured host rather than localhost; the startsWith
				// check below relies on that.
				seen.add(exchange.getRequestURI().getHost() + exchange.getRequestURI().getPath()
						+ " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
				byte[] reply = "{\"code\":10000,\"message\":\"好\"}".getBytes("UTF-8");
				// The length is that of the UTF-8 bytes, which differs from the character count
				// because of the non-ASCII message.
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		// With a proxy, the real host name stays in the URL while the bytes land on the local
		// server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Stores member id 7, which the request must carry, as the mid=7 check below shows.
		SHPUtils.saveParame(activity, "mid", "7");
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		final String[] result = new String[1];
		final boolean[] onMain = new boolean[1];
		// With these last two arguments the call shows a dialog at once, and the next lines check
		// that it is open before any reply has been handled.
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "/App/news.html?act=list",
				activity, params, new ConnectUtil.CallBack() {
					@Override
					public void onSuccessCallBack(String body) {
						// Records whether the success callback ran on the main looper's thread.
						onMain[0] = Looper.myLooper() == Looper.getMainLooper();
						result[0] = body;
					}

					@Override
					public void onFailureCallBack(HttpException e, String msg) {
						result[0] = "failure: " + msg;
					}
				}, 1, "正在加载");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Robolectric's main looper does not run posted work by itself, so this loop idles it
		// every 20 ms until a callback sets the result or ten seconds pass.
		long end = System.currentTimeMillis() + 10000;
		while (result[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("{\"code\":10000,\"message\":\"好\"}", result[0]);
		assertTrue(onMain[0]);
		// The dialog must be dismissed once the reply has been handled.
		assertFalse(dialog.isShowing());
		// Exactly one request reached the server; a repeated send would make this 2.
		assertEquals(1, seen.size());
		assertTrue(seen.get(0), seen.get(0).startsWith("www.app-host.example/App/news.html "));
		assertTrue(seen.get(0), seen.get(0).contains("page=1"));
		assertTrue(seen.get(0), seen.get(0).contains("mid=7"));
	}
}
