// Part of the stand-in for the app's backend server (which can't be had here): the HTTP server, its data
// (seeded from /server/seed.json, kept in memory), the uploaded images and the SMS outbox.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {

	public final JSONObject db;
	public final List<String[]> smsOutbox = Collections.synchronizedList(new ArrayList<String[]>());

	private final HttpServer server;
	private final Map<String, Page> pages = new HashMap<String, Page>();
	private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final SecureRandom random = new SecureRandom();
	private byte[] placeholder;
	private boolean printSms;

	public static Backend start() throws IOException {
		return new Backend();
	}

	public static void main(String[] args) throws IOException {
		Backend b = start();
		b.printSms = true;
		System.out.println("backend stand-in listening on port " + b.port());
	}

	private Backend() throws IOException {
		db = load("/server/seed.json");
		placeholder = read(Backend.class.getResourceAsStream("/server/placeholder.png"));
		AccountPages.register(this);
		MorePages.register(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized JSONArray table(String name) {
		JSONArray t = db.optJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			try {
				db.put(name, t);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return t;
	}

	public synchronized int nextId(String table) {
		JSONArray t = table(table);
		int max = 0;
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row == null) {
				continue;
			}
			try {
				max = Math.max(max, Integer.parseInt(row.optString("id", "0")));
			} catch (NumberFormatException e) {
				// a row without a numeric id does not count
			}
		}
		return max + 1;
	}

	public synchronized JSONObject find(String table, String key, Object value) {
		if (value == null) {
			return null;
		}
		String want = String.valueOf(value);
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row != null && row.has(key) && !row.isNull(key) && want.equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	public void page(String name, Page page) {
		pages.put(name, page);
	}

	/** The page that answers App/<name>.html, so that a test can wrap it. */
	public Page page(String name) {
		return pages.get(name);
	}

	public String saveImage(String base64) {
		byte[] bytes = Base64.getDecoder().decode(base64.trim());
		synchronized (uploads) {
			String path = "upload/" + (uploads.size() + 1) + ".jpg";
			uploads.put(path, bytes);
			return path;
		}
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Sends (keeps in the outbox) a new 6-digit code to the mobile and returns it. */
	public String sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsOutbox.add(new String[] { mobile, code });
		if (printSms) {
			System.out.println("SMS to " + mobile + ": " + code);
		}
		return code;
	}

	/** The last code sent to the mobile, or null. */
	public String lastSmsCode(String mobile) {
		synchronized (smsOutbox) {
			for (int i = smsOutbox.size() - 1; i >= 0; i--) {
				if (smsOutbox.get(i)[0].equals(mobile)) {
					return smsOutbox.get(i)[1];
				}
			}
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "" : uri.getRawPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.startsWith("App/") && path.endsWith(".html")) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				Req.parse(uri.getRawQuery(), params);
				Req.parse(new String(read(ex.getRequestBody()), "UTF-8"), params);
				String name = path.substring("App/".length(), path.length() - ".html".length());
				JSONObject reply = answer(new Req(this, name, params));
				send(ex, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			} else {
				read(ex.getRequestBody());
				byte[] img = uploads.get(path);
				if (img != null) {
					send(ex, "image/jpeg", img);
				} else {
					send(ex, "image/png", placeholder);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, "application/json; charset=utf-8", Json.fail(String.valueOf(e)).toString().getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private JSONObject answer(Req r) {
		Page p = pages.get(r.page);
		if (p == null) {
			return Json.fail("未知接口");
		}
		try {
			synchronized (this) {
				return p.handle(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return Json.fail(String.valueOf(e.getMessage() != null ? e.getMessage() : e));
		}
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject load(String resource) throws IOException {
		InputStream in = Backend.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing class-path resource " + resource);
		}
		try {
			return new JSONObject(new String(read(in), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException("bad " + resource + ": " + e.getMessage(), e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}
}
