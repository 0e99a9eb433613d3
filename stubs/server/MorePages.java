// Part of the stand-in for the app's backend server (which can't be had here): registers the store, home
// service, property, repair and forum pages, and the small helpers they share.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorePages {
	static final int PAGE_SIZE = 10;

	public static void register(Backend b) {
		StorePages.register(b);
		ServicePages.register(b);
		PropertyPages.register(b);
		RepairPages.register(b);
		ForumPages.register(b);
	}

	/** All rows of a table as a list (the rows themselves, not copies). */
	static List<JSONObject> rows(Backend b, String table) {
		JSONArray t = b.table(table);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row != null) {
				out.add(row);
			}
		}
		return out;
	}

	/** Removes the row with this id from the table. */
	static void remove(Backend b, String table, int id) {
		JSONArray t = b.table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row != null && row.optInt("id") == id) {
				t.remove(i);
				return;
			}
		}
	}

	/** The page (from 1) of the list, PAGE_SIZE rows long. */
	static <T> List<T> page(List<T> list, String page, int size) {
		int p = num(page, 1);
		if (p < 1) {
			p = 1;
		}
		int from = (p - 1) * size;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** Whether rows follow the given page. */
	static boolean hasMore(int total, String page, int size) {
		int p = Math.max(1, num(page, 1));
		return total > p * size;
	}

	static int num(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double dbl(String s, double def) {
		if (s == null) {
			return def;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s.trim());
	}

	/** Money as the app shows it: two decimals. */
	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** Distance between two points as text ("850m", "2.3km"), or "" when either point is unknown. */
	static String distance(String lng1, String lat1, double lng2, double lat2) {
		double x1 = dbl(lng1, Double.NaN);
		double y1 = dbl(lat1, Double.NaN);
		if (Double.isNaN(x1) || Double.isNaN(y1) || (x1 == 0 && y1 == 0)) {
			return "";
		}
		double m = meters(x1, y1, lng2, lat2);
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	/** Sorts rows with longitude/latitude nearest first, when the given position is known. */
	static void nearestFirst(List<JSONObject> rows, String lng, String lat) {
		if (!distance(lng, lat, 0, 0).isEmpty()) {
			rows.sort((x, y) -> Double.compare(
					meters(dbl(lng, 0), dbl(lat, 0), x.optDouble("longitude"), x.optDouble("latitude")),
					meters(dbl(lng, 0), dbl(lat, 0), y.optDouble("longitude"), y.optDouble("latitude"))));
		}
	}

	static double meters(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** Saves each non-empty image of a comma-joined Base64 field; returns [{src}] rows. */
	static JSONArray saveImages(Backend b, String joined) throws JSONException {
		JSONArray out = new JSONArray();
		if (empty(joined)) {
			return out;
		}
		for (String part : joined.trim().split(",")) {
			if (!empty(part)) {
				out.put(new JSONObject().put("src", b.saveImage(part)));
			}
		}
		return out;
	}

	/** Whether the array holds the value (compared as strings). */
	static boolean contains(JSONArray a, Object v) {
		if (a == null) {
			return false;
		}
		for (int i = 0; i < a.length(); i++) {
			if (String.valueOf(v).equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** Removes the value from the array (compared as strings); true when it was there. */
	static boolean drop(JSONArray a, Object v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (String.valueOf(v).equals(a.optString(i))) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** The array under key, created empty when absent. */
	static JSONArray arr(JSONObject row, String key) throws JSONException {
		JSONArray a = row.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			row.put(key, a);
		}
		return a;
	}

	/** A fresh order or log number: date and time of now, then the id. */
	static String sn(int id) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		return f.format(new java.util.Date(Backend.now() * 1000)) + id;
	}

	/** The user's name as lists show it (a row that is no user keeps it under "name"). */
	static String nameOf(JSONObject user) {
		String n = user.optString("realname");
		if (empty(n)) {
			n = user.optString("nickname");
		}
		return empty(n) ? user.optString("name") : n;
	}

	/** Likes the row for mid, or takes the like back; is_support tells whether it was liked before. */
	static JSONObject toggleSupport(JSONObject row, String mid) throws JSONException {
		JSONArray supports = arr(row, "supports");
		if (drop(supports, mid)) {
			return Json.code(10000, "已取消点赞").put("is_support", true);
		}
		supports.put(mid);
		return Json.code(10000, "点赞成功").put("is_support", false);
	}

	/** Adds the user's comment to the row. */
	static JSONObject addComment(JSONObject row, JSONObject user, String content) throws JSONException {
		if (empty(content)) {
			return Json.fail("请输入评论内容");
		}
		arr(row, "comments").put(new JSONObject()
				.put("mid", user.optString("mid"))
				.put("name", nameOf(user))
				.put("headimg", user.optString("headimg"))
				.put("content", content.trim())
				.put("add_time", Backend.now()));
		return Json.code(10000, "评论成功");
	}

	/** The row's comments, newest first, with the commenter's present name and picture. */
	static List<JSONObject> comments(Backend b, JSONObject row) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray comments = row.optJSONArray("comments");
		for (int i = comments == null ? -1 : comments.length() - 1; i >= 0; i--) {
			JSONObject c = comments.getJSONObject(i);
			JSONObject who = RepairPages.poster(b, c, "mid");
			out.add(new JSONObject()
					.put("add_time", c.optLong("add_time"))
					.put("content", c.optString("content"))
					.put("name", nameOf(who))
					.put("headimg", who.optString("headimg")));
		}
		return out;
	}

	static JSONObject needLogin() {
		return Json.fail("请先登录");
	}
}
