// Part of the stand-in for the app's backend server (which can't be had here): the property pages (the
// property company, property-fee owners, their binding by SMS code, fee pay logs and payment methods).
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PropertyPages {

	static void register(Backend b) {
		b.page("propertyDetail", PropertyPages::propertyDetail);
		b.page("propertyFeeOwners", PropertyPages::owners);
		b.page("propertyFeePayLog", PropertyPages::payLog);
		b.page("paymentsList", PropertyPages::paymentsList);
	}

	static JSONObject propertyDetail(Req r) throws Exception {
		JSONObject c = r.b.find("communities", "property_user_id", r.get("pp_id"));
		if (c == null) {
			return Json.fail("物业信息不存在");
		}
		return Json.ok().put("data", new JSONObject()
				.put("company_name", c.optString("company_name"))
				.put("logo", c.optString("property_logo", "null"))
				.put("desc", c.optString("property_desc"))
				.put("starttime", c.optString("starttime"))
				.put("endtime", c.optString("endtime"))
				.put("mobile", c.optString("property_mobile"))
				.put("address", c.optString("property_address"))
				.put("pics", c.optJSONArray("property_pics") != null ? c.optJSONArray("property_pics") : new JSONArray()));
	}

	static JSONObject owner(JSONObject o) throws JSONException {
		return new JSONObject()
				.put("id", o.optString("id"))
				.put("vid", o.optString("vid"))
				.put("name", o.optString("name"))
				.put("nickname", o.optString("nickname"))
				.put("per_square_meter", o.optString("per_square_meter"))
				.put("mobile", o.optString("mobile"))
				.put("address", o.optString("address"))
				.put("acreage", o.optString("acreage"))
				.put("paid_month", o.optString("paid_month"))
				.put("all_month", o.optString("all_month"))
				.put("end_time", o.optString("end_time"));
	}

	/** The owner record bound to this user, or null. */
	static JSONObject bound(Backend b, JSONObject user, String oid) {
		JSONObject o = b.find("fee_owners", "id", oid);
		return o != null && MorePages.contains(o.optJSONArray("bound_mids"), user.optString("mid")) ? o : null;
	}

	static JSONObject owners(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		String mid = user.optString("mid");
		String vid = r.get("vid") == null ? "" : r.get("vid").trim();
		String act = r.act == null ? "" : r.act;
		switch (act) {
		case "checkOwner": {
			for (JSONObject o : MorePages.rows(r.b, "fee_owners")) {
				if (vid.equals(o.optString("vid")) && MorePages.contains(o.optJSONArray("bound_mids"), mid)) {
					return Json.code(10000, "已绑定业主");
				}
			}
			return Json.code(10000, "未绑定业主");
		}
		case "searchOwner": {
			boolean mineOnly = "1".equals(r.get("isbind"));
			String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
			if (!mineOnly && mobile.isEmpty()) {
				return Json.fail("请输入手机号");
			}
			JSONArray data = new JSONArray();
			for (JSONObject o : MorePages.rows(r.b, "fee_owners")) {
				if (vid.equals(o.optString("vid")) && (mineOnly ? MorePages.contains(o.optJSONArray("bound_mids"), mid)
						: mobile.equals(o.optString("mobile")))) {
					data.put(owner(o));
				}
			}
			if (data.length() == 0) {
				return Json.fail(mineOnly ? "您还没有绑定房屋" : "未查询到该手机号的业主信息");
			}
			return Json.ok().put("data", data);
		}
		case "sendCode": {
			String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
			if (r.b.find("fee_owners", "mobile", mobile) == null) {
				return Json.fail("该手机号没有登记的业主信息");
			}
			r.b.sendSms(mobile);
			return Json.code(10000, "验证码已发送");
		}
		case "bindMobile": {
			String mobile = r.get("mobile") == null ? "" : r.get("mobile").trim();
			String code = r.get("code") == null ? "" : r.get("code").trim();
			String sent = r.b.lastSmsCode(mobile);
			if (code.isEmpty()) {
				return Json.fail("请输入验证码");
			}
			if (sent == null || !sent.equals(code)) {
				return Json.fail("验证码错误");
			}
			int n = 0;
			for (JSONObject o : MorePages.rows(r.b, "fee_owners")) {
				if (vid.equals(o.optString("vid")) && mobile.equals(o.optString("mobile"))) {
					JSONArray mids = MorePages.arr(o, "bound_mids");
					if (!MorePages.contains(mids, mid)) {
						mids.put(mid);
					}
					n++;
				}
			}
			if (n == 0) {
				return Json.fail("本小区没有该手机号的业主信息");
			}
			return Json.code(10000, "绑定成功");
		}
		case "delOwner": {
			JSONObject o = bound(r.b, user, r.get("oid"));
			if (o == null) {
				return Json.fail("房屋不存在");
			}
			MorePages.drop(o.optJSONArray("bound_mids"), mid);
			return Json.code(10000, "删除成功");
		}
		case "editNickname": {
			JSONObject o = bound(r.b, user, r.get("oid"));
			if (o == null) {
				return Json.fail("房屋不存在");
			}
			if (MorePages.empty(r.get("name"))) {
				return Json.fail("请输入住户名");
			}
			o.put("nickname", r.get("name").trim());
			return Json.code(10000, "修改成功");
		}
		default:
			return Json.fail("未知操作");
		}
	}

	/** The end of the paid period after paying n more months from the record's end. */
	static long endAfter(JSONObject o, int months) {
		Calendar c = Calendar.getInstance();
		long end = MorePages.empty(o.optString("end_time")) ? Backend.now() : o.optLong("end_time");
		c.setTimeInMillis(end * 1000);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis() / 1000;
	}

	static JSONObject payLog(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject o = bound(r.b, user, r.get("oid"));
		if (o == null) {
			return Json.fail("房屋不存在");
		}
		if ("confirm".equals(r.act)) {
			JSONObject pay = r.b.find("payments", "id", r.get("payment_id"));
			if (pay == null) {
				return Json.fail("请选择支付方式");
			}
			int n = MorePages.num(r.get("number"), 0);
			int left = o.optInt("all_month") - o.optInt("paid_month");
			if (n < 1) {
				return Json.fail("请选择缴费月数");
			}
			if (n > left) {
				return Json.fail("最多还能预缴" + Math.max(0, left) + "个月");
			}
			double money = MorePages.dbl(o.optString("per_square_meter"), 0) * MorePages.dbl(o.optString("acreage"), 0) * n;
			if (Math.abs(money - MorePages.dbl(r.get("money"), -1)) > 0.01) {
				return Json.fail("缴费金额有误");
			}
			JSONObject log = StorePages.payLog(r.b, 2, user.optString("mid"), MorePages.money(money), pay.optString("id"));
			log.put("oid", o.optInt("id"))
					.put("vid", o.optString("vid"))
					.put("number", String.valueOf(n))
					.put("end_time", endAfter(o, n))
					.put("order_sn", MorePages.sn(log.optInt("id")));
			return Json.code(10000, "缴费订单已生成")
					.put("order_sn", log.optString("order_sn"))
					.put("shop_id", 0)
					.put("log_id", log.optInt("id"))
					.put("order_type", 2)
					.put("pay_config", StorePages.payConfig(r.b));
		}
		if (!"getPayLog".equals(r.act)) {
			return Json.fail("未知操作");
		}
		List<JSONObject> logs = new ArrayList<JSONObject>();
		for (JSONObject l : MorePages.rows(r.b, "pay_logs")) {
			if (l.optInt("order_type") == 2 && l.optInt("oid") == o.optInt("id")) {
				logs.add(l);
			}
		}
		if (logs.isEmpty()) {
			return Json.noData();
		}
		JSONArray data = new JSONArray();
		for (JSONObject l : Rows.newestFirst(logs, "add_time")) {
			data.put(new JSONObject()
					.put("number", l.optString("number"))
					.put("end_time", l.optString("end_time"))
					.put("pay_time", l.optString("pay_time"))
					.put("money", l.optString("money"))
					.put("pay_status", l.optString("pay_status"))
					.put("create_time", l.optString("create_time")));
		}
		return Json.ok().put("data", data);
	}

	static JSONObject paymentsList(Req r) throws Exception {
		JSONArray payments = new JSONArray();
		for (JSONObject p : MorePages.rows(r.b, "payments")) {
			payments.put(new JSONObject().put("id", p.optString("id")).put("pay_code", p.optString("pay_code")).put("pay_name", p.optString("pay_name")));
		}
		return Json.ok().put("payments", payments);
	}
}
