// Part of the stand-in for the app's backend server (which can't be had here): the home service pages
// (service catalogue, workers, bookings, ratings and the house worker's service orders).
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServicePages {

	static void register(Backend b) {
		b.page("serviceTypeList", ServicePages::serviceTypeList);
		b.page("workerList", ServicePages::workerList);
		b.page("workerDetail", ServicePages::workerDetail);
		b.page("sysTime", r -> Json.ok().put("time", Backend.now()));
		b.page("submitReservation", ServicePages::submitReservation);
		b.page("myBooking", ServicePages::myBooking);
		b.page("serviceComment", ServicePages::serviceComment);
		b.page("myServiceOrder", ServicePages::myServiceOrder);
	}

	static JSONObject serviceTypeList(Req r) throws Exception {
		JSONArray pics = new JSONArray();
		for (JSONObject t : MorePages.rows(r.b, "service_types")) {
			if (t.optInt("parent_id") != 0) {
				continue;
			}
			JSONArray child = new JSONArray();
			for (JSONObject c : MorePages.rows(r.b, "service_types")) {
				if (c.optInt("parent_id") == t.optInt("id")) {
					child.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("img", c.optString("icon")));
				}
			}
			pics.put(new JSONObject().put("id", t.optString("id")).put("name", t.optString("name")).put("child", child));
		}
		JSONArray ads = r.b.db.optJSONArray("service_ads");
		return Json.ok().put("service_pic", pics).put("ad_pic", ads != null && ads.length() > 0 ? ads : JSONObject.NULL);
	}

	static JSONObject company(Backend b, JSONObject w) {
		JSONObject c = b.find("service_companies", "id", w.optInt("house_id"));
		return c != null ? c : new JSONObject();
	}

	static JSONObject workerList(Req r) throws Exception {
		String type = r.get("type_id");
		final String lng = r.get("longitude"), lat = r.get("latitude");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject w : MorePages.rows(r.b, "workers")) {
			if (type != null && MorePages.contains(w.optJSONArray("type_ids"), type.trim())) {
				found.add(w);
			}
		}
		if (found.isEmpty()) {
			return Json.code(10007, "附近暂无该服务人员").put("kf_settings", StorePages.kf(r.b));
		}
		MorePages.nearestFirst(found, lng, lat);
		JSONArray lists = new JSONArray();
		for (JSONObject w : found) {
			JSONObject c = company(r.b, w);
			lists.put(new JSONObject()
					.put("id", w.optString("id"))
					.put("name", w.optString("name"))
					.put("headpic", w.optString("headpic"))
					.put("score", w.optString("score"))
					.put("distance", MorePages.distance(lng, lat, w.optDouble("longitude"), w.optDouble("latitude")))
					.put("longitude", w.optString("longitude"))
					.put("latitude", w.optString("latitude"))
					.put("hu_longitude", c.optString("hu_longitude"))
					.put("hu_latitude", c.optString("hu_latitude"))
					.put("house_id", w.optString("house_id")));
		}
		return Json.ok().put("lists", lists).put("kf_settings", StorePages.kf(r.b));
	}

	static JSONObject workerDetail(Req r) throws Exception {
		JSONObject w = r.b.find("workers", "id", r.get("workerId"));
		if (w == null) {
			return Json.fail("服务人员不存在");
		}
		JSONObject c = company(r.b, w);
		JSONArray types = w.optJSONArray("type_ids");
		return Json.ok().put("workerInfo", new JSONObject()
				.put("name", w.optString("name"))
				.put("type_id", types != null && types.length() > 0 ? types.optString(0) : "")
				.put("headpic", w.optString("headpic"))
				.put("company_name", c.optString("company_name"))
				.put("house_addr", c.optString("house_addr"))
				.put("house_headpic", c.optString("house_headpic"))
				.put("distance", MorePages.distance(r.get("longitude"), r.get("latitude"), w.optDouble("longitude"), w.optDouble("latitude")))
				.put("native_place", w.optString("native_place"))
				.put("age", w.optString("age"))
				.put("experience", w.optString("experience"))
				.put("score", w.optString("score")));
	}

	static JSONObject submitReservation(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject w = r.b.find("workers", "id", r.get("workerId"));
		if (w == null) {
			return Json.fail("服务人员不存在");
		}
		String typeId = r.get("typeId");
		if (MorePages.empty(typeId) || r.b.find("service_types", "id", typeId.trim()) == null) {
			return Json.fail("服务类型不存在");
		}
		if (MorePages.empty(r.get("address"))) {
			return Json.fail("请填写服务地址");
		}
		if (MorePages.empty(r.get("tel"))) {
			return Json.fail("请填写联系电话");
		}
		if (MorePages.empty(r.get("time"))) {
			return Json.fail("请选择预约时间");
		}
		long time;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:mm");
			f.setLenient(false);
			time = f.parse(r.get("time").trim()).getTime() / 1000;
		} catch (ParseException e) {
			return Json.fail("预约时间格式有误");
		}
		int id = r.b.nextId("bookings");
		r.b.table("bookings").put(new JSONObject()
				.put("id", id)
				.put("order_sn", MorePages.sn(id))
				.put("mid", user.optString("mid"))
				.put("realname", MorePages.nameOf(user))
				.put("tel", r.get("tel").trim())
				.put("worker_id", w.optInt("id"))
				.put("t_id", typeId.trim())
				.put("service_addr", r.get("address").trim())
				.put("booking_time", time)
				.put("desc", r.get("remark") == null ? "" : r.get("remark").trim())
				.put("status", "0")
				.put("add_time", Backend.now())
				.put("complete_time", "")
				.put("pay_time", "")
				.put("money", "")
				.put("pay_name", "")
				.put("score", "")
				.put("content", ""));
		return Json.code(10000, "预约成功");
	}

	static String statusName(String s) {
		switch (s) {
		case "0":
			return "待服务";
		case "1":
			return "服务中";
		case "2":
			return "已完成";
		case "-2":
			return "已取消";
		default:
			return "";
		}
	}

	static JSONObject row(Backend b, JSONObject k, boolean worker) throws JSONException {
		JSONObject w = b.find("workers", "id", k.optInt("worker_id"));
		JSONObject t = b.find("service_types", "id", k.optString("t_id"));
		JSONObject o = new JSONObject()
				.put("id", k.optString("id"))
				.put("order_sn", k.optString("order_sn"))
				.put("service_addr", k.optString("service_addr"))
				.put("booking_time", k.optLong("booking_time"))
				.put("desc", k.optString("desc"))
				.put("status", k.optString("status"))
				.put("tel", k.optString("tel"))
				.put("t_id", k.optString("t_id"))
				.put("t_name", t == null ? "" : t.optString("name"))
				.put("worker_name", w == null ? "" : w.optString("name"))
				.put("complete_time", k.optString("complete_time"))
				.put("pay_time", k.optString("pay_time"))
				.put("money", k.optString("money"));
		if (worker) {
			o.put("statusTxt", statusName(k.optString("status")))
					.put("pay_name", k.optString("pay_name"))
					.put("realname", k.optString("realname"));
		} else {
			o.put("status_name", statusName(k.optString("status")))
					.put("score", k.optString("score"))
					.put("content", k.optString("content"))
					.put("imgs", k.optJSONArray("imgs") != null ? k.optJSONArray("imgs") : new JSONArray());
		}
		return o;
	}

	static JSONObject myBooking(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		String status = r.get("status");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject k : MorePages.rows(r.b, "bookings")) {
			if (user.optString("mid").equals(k.optString("mid"))
					&& (MorePages.empty(status) || status.trim().equals(k.optString("status")))) {
				mine.add(k);
			}
		}
		Rows.newestFirst(mine, "add_time");
		List<JSONObject> page = MorePages.page(mine, r.get("curNum"), MorePages.PAGE_SIZE);
		if (page.isEmpty()) {
			return Json.noData().put("has_next", 0);
		}
		JSONArray lists = new JSONArray();
		for (JSONObject k : page) {
			lists.put(row(r.b, k, false));
		}
		return Json.ok().put("lists", lists).put("has_next", MorePages.hasMore(mine.size(), r.get("curNum"), MorePages.PAGE_SIZE) ? 1 : 0);
	}

	static JSONObject serviceComment(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject k = r.b.find("bookings", "id", r.get("order_id"));
		if (k == null || !user.optString("mid").equals(k.optString("mid"))) {
			return Json.fail("预约不存在");
		}
		if (!"2".equals(k.optString("status"))) {
			return Json.fail("服务完成后才能评价");
		}
		if (!MorePages.empty(k.optString("score"))) {
			return Json.fail("您已评价过该预约");
		}
		double star = MorePages.dbl(r.get("star"), 0);
		if (star < 1 || star > 5) {
			return Json.fail("请选择评分");
		}
		k.put("score", String.valueOf((int) Math.round(star)))
				.put("content", r.get("content") == null ? "" : r.get("content").trim())
				.put("imgs", MorePages.saveImages(r.b, r.get("imgs")))
				.put("comment_time", Backend.now());
		return Json.code(10000, "评价成功");
	}

	static JSONObject myServiceOrder(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject w = r.b.find("workers", "mid", user.optString("mid"));
		if (w == null) {
			return Json.code(10007, "您还不是服务人员");
		}
		String status = r.get("status");
		boolean all = MorePages.empty(status) || "-1".equals(status.trim());
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject k : MorePages.rows(r.b, "bookings")) {
			if (k.optInt("worker_id") == w.optInt("id") && (all || status.trim().equals(k.optString("status")))) {
				mine.add(k);
			}
		}
		List<JSONObject> page = MorePages.page(Rows.newestFirst(mine, "add_time"), r.get("curNum"), MorePages.PAGE_SIZE);
		if (page.isEmpty()) {
			return Json.noData();
		}
		JSONArray data = new JSONArray();
		for (JSONObject k : page) {
			data.put(row(r.b, k, true));
		}
		return Json.ok().put("data", data);
	}
}
