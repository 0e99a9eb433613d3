// Part of the stand-in for the app's backend server (which can't be had here): small helpers over the
// in-memory tables shared by the account, region and information pages.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Rows {

	/** The first of the parameters that holds a value, or null. */
	static String first(Req r, String... names) {
		for (String n : names) {
			if (!MorePages.empty(r.get(n))) {
				return r.get(n).trim();
			}
		}
		return null;
	}

	static Double toDouble(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return Double.isNaN(d) || d == 0.0 ? null : d;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Rows of table whose key equals value (compared as strings). */
	static List<JSONObject> where(Backend b, String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray t = b.table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row != null && row.has(key) && !row.isNull(key)
					&& String.valueOf(value).equals(row.optString(key))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Sorts rows by a numeric key, newest (largest) first; returns them. */
	static List<JSONObject> newestFirst(List<JSONObject> rows, final String key) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject c) {
				int byKey = Long.compare(c.optLong(key), a.optLong(key));
				return byKey != 0 ? byKey : Long.compare(c.optLong("id"), a.optLong("id"));
			}
		});
		return rows;
	}

	/** Sorts rows by "sort", then "id", smallest first. */
	static void bySort(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject c) {
				int bySort = Long.compare(a.optLong("sort"), c.optLong("sort"));
				return bySort != 0 ? bySort : Long.compare(a.optLong("id"), c.optLong("id"));
			}
		});
	}

	/** {id, name} of each row. */
	static JSONArray idNames(List<JSONObject> rows) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			out.put(idName(row));
		}
		return out;
	}

	static JSONObject idName(JSONObject row) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", row.opt("id"));
		o.put("name", row.opt("name"));
		return o;
	}

	/** A copy of row holding only the keys named (absent keys become JSON null). */
	static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			Object v = row.opt(k);
			o.put(k, v == null ? JSONObject.NULL : v);
		}
		return o;
	}
}
