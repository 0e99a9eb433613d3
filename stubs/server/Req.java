// Part of the stand-in for the app's backend server (which can't be had here): one request, its page, act and parameters.
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class Req {
	public final Backend b;
	public final String page;
	public final String act;
	public final Map<String, String> params;

	Req(Backend b, String page, Map<String, String> params) {
		this.b = b;
		this.page = page;
		this.params = params;
		this.act = params.get("act");
	}

	public String get(String name) {
		return params.get(name);
	}

	public String mid() {
		String mid = params.get("mid");
		if (mid == null || mid.length() == 0 || "null".equals(mid)) {
			return null;
		}
		return mid;
	}

	public JSONObject user() {
		String mid = mid();
		return mid == null ? null : b.find("users", "mid", mid);
	}

	static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}
}
