// Part of the stand-in for the app's backend server (which can't be had here): the reply envelopes.
package server;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {

	public static JSONObject ok() {
		return code(10000, "操作成功");
	}

	public static JSONObject fail(String message) {
		return code(10004, message);
	}

	public static JSONObject noData() {
		return code(10007, "没有更多");
	}

	public static JSONObject code(int code, String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("code", code);
			o.put("message", message == null ? "" : message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
