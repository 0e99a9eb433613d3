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

	/** Removes the row with this id from the table; true when it was there. */
	static boolean remove(Backend b, String table, int id) {
		JSONArray t = b.table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row != null && row.optInt("id") == id) {
				t.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Newest first (by add_time, then id). */
	static List<JSONObject> newestFirst(List<JSONObject> list) {
		list.sort((x, y) -> x.optLong("add_time") != y.optLong("add_time") ? Long.compare(y.optLong("add_time"), x.optLong("add_time"))
				: Integer.compare(y.optInt("id"), x.optInt("id")));
		return list;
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
		String[] parts = joined.trim().split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			// a "data:image/jpeg;base64," prefix holds a comma of its own: join it with its payload
			if (part.startsWith("data:") && part.endsWith(";base64") && i + 1 < parts.length) {
				part = part + "," + parts[++i].trim();
			}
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

	static JSONObject needLogin() {
		return Json.fail("请先登录");
	}
}
