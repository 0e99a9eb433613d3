// Part of the stand-in for the app's backend server (which can't be had here): login and SMS codes,
// registration, coupons, regions and the bound address, the home page, the profile and the shipping
// addresses. The announcement, news and member-page extras are in InfoPages.
package server;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPages {

	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
	private static final Pattern IMAGE_PATH = Pattern.compile("[\\w./-]+\\.(jpg|jpeg|png|gif)", Pattern.CASE_INSENSITIVE);

	/** The user's fields the app reads after a login (all as strings; JSON null when unset). */
	private static final String[] INFO = { "mobile", "realname", "nickname", "headimg", "province_id",
			"province_name", "city_id", "city_name", "area_id", "area_name", "village", "village_name", "address",
			"shipping_addr", "is_house_worker", "property_user_id" };

	public static void register(final Backend b) {
		b.page("login", AccountPages::login);
		b.page("register", AccountPages::register);
		b.page("coupon", AccountPages::coupon);
		b.page("getAreaInfo", AccountPages::areaInfo);
		b.page("bindAddress", AccountPages::bindAddress);
		b.page("chooseCommunity", AccountPages::chooseCommunity);
		b.page("manualLocation", AccountPages::manualLocation);
		b.page("newIndex", AccountPages::newIndex);
		b.page("checkupdate", AccountPages::checkUpdate);
		b.page("personSettings", AccountPages::personSettings);
		b.page("addressList", AccountPages::addressList);
		b.page("addressAdd", AccountPages::addressAdd);
		InfoPages.register(b);
	}

	// ---- login and registration ----

	static JSONObject login(Req r) throws JSONException {
		if (r.act == null) {
			return Json.ok();
		}
		if ("getSmsVerificationCode".equals(r.act)) {
			String mobile = Rows.first(r, "mobile");
			if (mobile == null || !MOBILE.matcher(mobile).matches()) {
				return Json.fail("请输入正确的手机号码");
			}
			if (r.b.find("users", "mobile", mobile) == null) {
				return Json.fail("该手机号未注册，请先注册");
			}
			r.b.sendSms(mobile);
			return Json.code(10000, "验证码发送成功");
		}
		if (!"login".equals(r.act)) {
			return Json.fail("未知操作");
		}
		String qq = Rows.first(r, "app_qq_openid");
		String wx = Rows.first(r, "app_wx_openid");
		String mobile = Rows.first(r, "mobile");
		JSONObject user;
		if (mobile != null) {
			String code = Rows.first(r, "code");
			String sent = r.b.lastSmsCode(mobile);
			if (code == null || sent == null || !sent.equals(code)) {
				return Json.fail("验证码错误");
			}
			user = r.b.find("users", "mobile", mobile);
			if (user == null) {
				return Json.fail("该手机号未注册，请先注册");
			}
			// Binding a QQ or WeChat account to this phone: the id leaves any other user.
			if (qq != null) {
				bindOpenid(r.b, user, "qq_openid", qq);
			}
			if (wx != null) {
				bindOpenid(r.b, user, "wx_openid", wx);
			}
		} else if (qq != null || wx != null) {
			user = qq != null ? r.b.find("users", "qq_openid", qq) : r.b.find("users", "wx_openid", wx);
			if (user == null) {
				return Json.code(10006, "请先绑定手机号");
			}
		} else {
			return Json.fail("请输入手机号码");
		}
		if (!MorePages.empty(r.get("clientid"))) {
			user.put("clientid", r.get("clientid"));
		}
		JSONObject reply = Json.code(10000, "登录成功");
		reply.put("mid", user.optString("mid"));
		reply.put("info", info(user));
		return reply;
	}

	private static void bindOpenid(Backend b, JSONObject user, String key, String openid) throws JSONException {
		for (JSONObject other : Rows.where(b, "users", key, openid)) {
			other.put(key, "");
		}
		user.put(key, openid);
	}

	static JSONObject info(JSONObject user) throws JSONException {
		JSONObject info = Rows.pick(user, INFO);
		if (MorePages.empty(user.optString("village"))) {
			// not bound to a community yet
			for (String k : new String[] { "province_id", "province_name", "city_id", "city_name", "area_id",
					"area_name", "village", "village_name", "address", "property_user_id" }) {
				info.put(k, JSONObject.NULL);
			}
		}
		if (!user.has("is_house_worker") || user.isNull("is_house_worker")) {
			info.put("is_house_worker", "0");
		}
		return info;
	}

	static JSONObject register(Req r) throws JSONException {
		if (r.act == null) {
			return Json.ok();
		}
		String mobile = Rows.first(r, "mobile");
		if ("getSmsVerificationCode".equals(r.act)) {
			if (mobile == null || !MOBILE.matcher(mobile).matches()) {
				return Json.fail("请输入正确的手机号码");
			}
			if (r.b.find("users", "mobile", mobile) != null) {
				return Json.fail("该手机号已注册");
			}
			r.b.sendSms(mobile);
			return Json.code(10000, "验证码发送成功");
		}
		if (!"bindMobile".equals(r.act)) {
			return Json.fail("未知操作");
		}
		if (mobile == null || !MOBILE.matcher(mobile).matches()) {
			return Json.fail("请输入正确的手机号码");
		}
		String name = Rows.first(r, "name");
		if (name == null) {
			return Json.fail("请输入姓名");
		}
		String code = Rows.first(r, "code");
		String sent = r.b.lastSmsCode(mobile);
		if (code == null || sent == null || !sent.equals(code)) {
			return Json.fail("验证码错误");
		}
		if (r.b.find("users", "mobile", mobile) != null) {
			return Json.fail("该手机号已注册");
		}
		int id = r.b.nextId("users");
		String mid = String.valueOf(id);
		while (r.b.find("users", "mid", mid) != null) {
			mid = mid + "0";
		}
		JSONObject u = new JSONObject();
		u.put("id", id);
		u.put("mid", mid);
		u.put("mobile", mobile);
		u.put("realname", name);
		u.put("nickname", "");
		u.put("headimg", "");
		u.put("qq_openid", "");
		u.put("wx_openid", "");
		u.put("clientid", !MorePages.empty(r.get("clientid")) ? r.get("clientid") : "");
		for (String k : new String[] { "province_id", "province_name", "city_id", "city_name", "area_id",
				"area_name", "village", "village_name", "address", "shipping_addr", "property_user_id" }) {
			u.put(k, JSONObject.NULL);
		}
		u.put("is_house_worker", "0");
		u.put("license_number", "");
		u.put("add_time", Backend.now());
		r.b.table("users").put(u);
		String qq = Rows.first(r, "app_qq_openid");
		String wx = Rows.first(r, "app_wx_openid");
		if (qq != null) {
			bindOpenid(r.b, u, "qq_openid", qq);
		}
		if (wx != null) {
			bindOpenid(r.b, u, "wx_openid", wx);
		}
		JSONObject reply = Json.code(10000, "注册成功");
		reply.put("mid", mid);
		reply.put("is_house_worker", "0");
		return reply;
	}

	// ---- coupons ----

	static JSONObject coupon(Req r) throws JSONException {
		JSONObject user = r.user();
		if (user == null) {
			return Json.fail("请先登录");
		}
		String mid = user.optString("mid");
		long now = Backend.now();
		if ("getCoupon".equals(r.act)) {
			for (JSONObject c : Rows.where(r.b, "coupons", "mid", mid)) {
				if ("new_user".equals(c.optString("kind"))) {
					return Json.fail("您已领取过新用户优惠券");
				}
			}
			JSONObject rule = r.b.db.optJSONObject("settings") == null ? null
					: r.b.db.optJSONObject("settings").optJSONObject("new_user_coupon");
			if (rule == null) {
				return Json.noData();
			}
			JSONObject c = new JSONObject();
			c.put("id", r.b.nextId("coupons"));
			c.put("mid", mid);
			c.put("denomination", rule.optString("denomination"));
			c.put("start_time", now);
			c.put("end_time", now + rule.optLong("valid_days") * 86400L);
			c.put("is_used", "0");
			c.put("kind", "new_user");
			r.b.table("coupons").put(c);
			JSONObject reply = Json.code(10000, "恭喜您获得" + c.optString("denomination") + "元优惠券");
			reply.put("id", String.valueOf(c.opt("id")));
			reply.put("denomination", c.optString("denomination"));
			reply.put("start_time", c.optLong("start_time"));
			reply.put("end_time", c.optLong("end_time"));
			return reply;
		}
		if ("findCoupon".equals(r.act)) {
			JSONObject best = null;
			for (JSONObject c : Rows.where(r.b, "coupons", "mid", mid)) {
				if (!"1".equals(c.optString("is_used")) && c.optLong("start_time") <= now && now <= c.optLong("end_time")
						&& (best == null || c.optLong("end_time") < best.optLong("end_time"))) {
					best = c;
				}
			}
			if (best == null) {
				return Json.code(10007, "暂无可用优惠券");
			}
			JSONObject reply = Json.ok();
			reply.put("id", String.valueOf(best.opt("id")));
			reply.put("denomination", best.optString("denomination"));
			reply.put("start_time", best.optLong("start_time"));
			reply.put("end_time", best.optLong("end_time"));
			return reply;
		}
		return Json.fail("未知操作");
	}

	// ---- regions ----

	/** The district nearest to the coordinates, or null when they are missing. */
	static JSONObject nearestArea(Backend b, String lng, String lat) {
		Double x = lng == null ? null : Rows.toDouble(lng);
		Double y = lat == null ? null : Rows.toDouble(lat);
		if (x == null || y == null) {
			return null;
		}
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JSONObject a : MorePages.rows(b, "areas")) {
			if (!a.has("lng") || !a.has("lat")) {
				continue;
			}
			double dx = (a.optDouble("lng") - x) * Math.cos(Math.toRadians(y));
			double dy = a.optDouble("lat") - y;
			double d = dx * dx + dy * dy;
			if (d < bestD) {
				bestD = d;
				best = a;
			}
		}
		return best;
	}

	/** {province:{id,name}, city:{id,name}, area:{id,name}} of a district. */
	static JSONObject areaInfo(Backend b, JSONObject area) throws JSONException {
		JSONObject city = b.find("cities", "id", area.opt("city_id"));
		JSONObject province = b.find("provinces", "id", city.opt("province_id"));
		JSONObject o = new JSONObject();
		o.put("province", Rows.idName(province));
		o.put("city", Rows.idName(city));
		o.put("area", Rows.idName(area));
		return o;
	}

	/** A city's first district (for a city chosen without one). */
	static JSONObject firstArea(Backend b, JSONObject city) {
		if (city.has("hot_area_id")) {
			JSONObject a = b.find("areas", "id", city.opt("hot_area_id"));
			if (a != null) {
				return a;
			}
		}
		List<JSONObject> areas = Rows.where(b, "areas", "city_id", city.opt("id"));
		return areas.isEmpty() ? null : areas.get(0);
	}

	static JSONObject areaInfo(Req r) throws JSONException {
		if (!"getAreaInfoByCoords".equals(r.act)) {
			return Json.fail("未知操作");
		}
		JSONObject area = nearestArea(r.b, Rows.first(r, "lng", "longitude"), Rows.first(r, "lat", "latitude"));
		if (area == null) {
			return Json.fail("定位失败");
		}
		JSONObject info = areaInfo(r.b, area);
		JSONObject reply = Json.ok();
		reply.put("location_city", info.getJSONObject("city").optString("name"));
		reply.put("addr_info", info);
		return reply;
	}

	static JSONObject provinces(Req r) throws JSONException {
		JSONObject reply = Json.ok();
		reply.put("provinces", Rows.idNames(MorePages.rows(r.b, "provinces")));
		return reply;
	}

	static JSONObject citys(Req r, String provinceId) throws JSONException {
		if (provinceId == null) {
			return Json.fail("请先选择省份");
		}
		List<JSONObject> rows = Rows.where(r.b, "cities", "province_id", provinceId);
		if (rows.isEmpty()) {
			return Json.code(10007, "暂无城市");
		}
		JSONObject reply = Json.ok();
		reply.put("citys", Rows.idNames(rows));
		return reply;
	}

	static JSONObject areas(Req r, String cityId) throws JSONException {
		if (cityId == null) {
			return Json.fail("请先选择城市");
		}
		List<JSONObject> rows = Rows.where(r.b, "areas", "city_id", cityId);
		if (rows.isEmpty()) {
			return Json.code(10007, "暂无区县");
		}
		JSONObject reply = Json.ok();
		reply.put("areas", Rows.idNames(rows));
		return reply;
	}

	static JSONObject bindAddress(Req r) throws JSONException {
		if (r.act == null) {
			return provinces(r);
		}
		if ("getCitysByProvinceId".equals(r.act)) {
			return citys(r, Rows.first(r, "provinceId", "province_id"));
		}
		if ("getAreasByCityId".equals(r.act)) {
			return areas(r, Rows.first(r, "cityId", "city_id", "city"));
		}
		if (!"save".equals(r.act)) {
			return Json.fail("未知操作");
		}
		JSONObject user = r.user();
		if (user == null) {
			return Json.fail("请先登录");
		}
		JSONObject community = r.b.find("communities", "id", Rows.first(r, "community_id", "village"));
		if (community == null) {
			return Json.fail("请选择小区");
		}
		String detail = Rows.first(r, "detailAddress", "address");
		if (detail == null) {
			return Json.fail("请填写详细地址");
		}
		String area = Rows.first(r, "area");
		if (area != null && !area.equals(community.optString("area_id"))) {
			return Json.fail("小区不在所选区县内");
		}
		bindCommunity(r.b, user, community);
		user.put("address", detail);
		JSONObject reply = Json.code(10000, "地址保存成功");
		reply.put("property_user_id", community.optString("property_user_id"));
		return reply;
	}

	/** Makes the community (with its district, city and province) the user's service address. */
	static void bindCommunity(Backend b, JSONObject user, JSONObject community) throws JSONException {
		JSONObject area = b.find("areas", "id", community.opt("area_id"));
		JSONObject city = b.find("cities", "id", community.opt("city_id"));
		JSONObject province = b.find("provinces", "id", community.opt("province_id"));
		user.put("province_id", province.opt("id"));
		user.put("province_name", province.opt("name"));
		user.put("city_id", city.opt("id"));
		user.put("city_name", city.opt("name"));
		user.put("area_id", area.opt("id"));
		user.put("area_name", area.opt("name"));
		user.put("village", community.opt("id"));
		user.put("village_name", community.opt("name"));
		user.put("property_user_id", community.opt("property_user_id"));
	}

	static JSONObject chooseCommunity(Req r) throws JSONException {
		String area = Rows.first(r, "area", "area_id");
		if (area == null) {
			return Json.fail("请先选择区县");
		}
		List<JSONObject> rows = Rows.where(r.b, "communities", "area_id", area);
		String city = Rows.first(r, "city", "city_id");
		if (city != null) {
			rows.removeIf(c -> !city.equals(c.optString("city_id")));
		}
		if (rows.isEmpty()) {
			return Json.code(10007, "该区县暂无小区");
		}
		JSONObject reply = Json.ok();
		reply.put("lists", Rows.idNames(rows));
		return reply;
	}

	/** The city the home shows: the one picked by hand, else the located one, else the default. */
	static JSONObject browseCity(Req r) {
		JSONObject user = r.user();
		Object picked = user != null ? user.opt("browse_city_id") : null;
		if (picked == null || JSONObject.NULL.equals(picked)) {
			JSONObject browse = r.b.db.optJSONObject("browse");
			picked = browse == null ? null : browse.opt("city_id");
		}
		JSONObject city = picked == null ? null : r.b.find("cities", "id", picked);
		if (city == null) {
			JSONObject area = nearestArea(r.b, Rows.first(r, "longitude", "lng"), Rows.first(r, "latitude", "lat"));
			if (area != null) {
				city = r.b.find("cities", "id", area.opt("city_id"));
			}
		}
		if (city == null) {
			JSONObject settings = r.b.db.optJSONObject("settings");
			city = r.b.find("cities", "id", settings == null ? null : settings.opt("default_city_id"));
		}
		if (city == null && r.b.table("cities").length() > 0) {
			city = r.b.table("cities").optJSONObject(0);
		}
		return city;
	}

	static JSONObject manualLocation(Req r) throws JSONException {
		if ("getCitysByProvinceId".equals(r.act)) {
			return citys(r, Rows.first(r, "province_id", "provinceId"));
		}
		if ("getAreasByCityId".equals(r.act)) {
			return areas(r, Rows.first(r, "city_id", "cityId"));
		}
		if ("location".equals(r.act)) {
			JSONObject city = r.b.find("cities", "id", Rows.first(r, "city_id"));
			String province = Rows.first(r, "province_id");
			if (city == null || (province != null && !province.equals(city.optString("province_id")))) {
				return Json.fail("请选择城市");
			}
			JSONObject user = r.user();
			if (user != null) {
				user.put("browse_province_id", city.opt("province_id"));
				user.put("browse_city_id", city.opt("id"));
			} else {
				JSONObject browse = new JSONObject();
				browse.put("province_id", city.opt("province_id"));
				browse.put("city_id", city.opt("id"));
				r.b.db.put("browse", browse);
			}
			return Json.code(10000, "切换成功");
		}
		if (r.act != null) {
			return Json.fail("未知操作");
		}
		JSONObject area = nearestArea(r.b, Rows.first(r, "longitude", "lng"), Rows.first(r, "latitude", "lat"));
		if (area == null) {
			JSONObject city = browseCity(r);
			area = city == null ? null : firstArea(r.b, city);
		}
		if (area == null) {
			return Json.fail("定位失败");
		}
		JSONObject info = areaInfo(r.b, area);
		JSONArray hot = new JSONArray();
		for (JSONObject c : Rows.where(r.b, "cities", "hot", 1)) {
			JSONObject a = firstArea(r.b, c);
			JSONObject h = new JSONObject();
			h.put("province_id", String.valueOf(c.opt("province_id")));
			h.put("city_id", String.valueOf(c.opt("id")));
			h.put("area_id", a == null ? "" : String.valueOf(a.opt("id")));
			h.put("name", c.optString("name"));
			hot.put(h);
		}
		JSONObject reply = Json.ok();
		reply.put("location_city", info.getJSONObject("city").optString("name"));
		reply.put("locationAreaInfo", info);
		reply.put("list", hot);
		reply.put("province_list", Rows.idNames(MorePages.rows(r.b, "provinces")));
		return reply;
	}

	// ---- home ----

	static JSONObject newIndex(Req r) throws JSONException {
		JSONObject reply = Json.ok();
		JSONObject user = r.user();
		if (user != null && !MorePages.empty(user.optString("village"))) {
			JSONObject p = new JSONObject();
			p.put("id", user.optString("property_user_id"));
			List<JSONObject> ann = Rows.where(r.b, "announcements", "village", user.optString("village"));
			Rows.newestFirst(ann, "add_time");
			p.put("latest_announce_id", ann.isEmpty() ? "0" : ann.get(0).optString("id"));
			reply.put("propertyInfo", p);
		}
		List<JSONObject> adRows = MorePages.rows(r.b, "home_ads");
		Rows.bySort(adRows);
		JSONArray ads = new JSONArray();
		for (JSONObject a : adRows) {
			ads.put(new JSONObject().put("src", a.optString("src")));
		}
		reply.put("adsLists", ads);
		JSONObject city = browseCity(r);
		reply.put("location_city", city == null ? "" : city.optString("name"));
		// the service kinds a worker is booked for (second level of the service tree)
		JSONArray services = new JSONArray();
		for (JSONObject s : MorePages.rows(r.b, "service_types")) {
			if (!MorePages.empty(s.optString("parent_id")) && !"0".equals(s.optString("parent_id")) && services.length() < 8) {
				services.put(iconRow(s));
			}
		}
		reply.put("service_types", services);
		JSONArray categories = new JSONArray();
		for (JSONObject c : MorePages.rows(r.b, "shop_categories")) {
			if (MorePages.empty(c.optString("parent_id")) || "0".equals(c.optString("parent_id"))) {
				categories.put(iconRow(c));
			}
		}
		reply.put("category_list", categories);
		return reply;
	}

	private static JSONObject iconRow(JSONObject row) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(row.opt("id")));
		o.put("img", row.optString("icon"));
		o.put("name", row.optString("name"));
		return o;
	}

	static JSONObject checkUpdate(Req r) throws JSONException {
		int have = MorePages.num(r.get("version_id"), 0);
		JSONObject latest = null;
		boolean forced = false;
		for (JSONObject v : MorePages.rows(r.b, "versions")) {
			if (v.optInt("version_code") > have) {
				forced |= "1".equals(v.optString("force"));
				if (latest == null || v.optInt("version_code") > latest.optInt("version_code")) {
					latest = v;
				}
			}
		}
		JSONObject data = new JSONObject();
		if (latest == null) {
			data.put("is_upload", "0");
		} else {
			data.put("is_upload", forced ? "2" : "1");
			data.put("apk_url", latest.optString("apk_url"));
			data.put("upgrade_point", latest.optString("upgrade_point"));
			data.put("version_name", latest.optString("version_name"));
		}
		JSONObject reply = Json.ok();
		reply.put("data", data);
		return reply;
	}

	// ---- profile ----

	static JSONObject personSettings(Req r) throws JSONException {
		JSONObject user = r.user();
		if (user == null) {
			return Json.fail("请先登录");
		}
		if (r.act == null) {
			JSONObject reply = Json.ok();
			reply.put("info", Rows.pick(user, "license_number"));
			return reply;
		}
		if (!"save".equals(r.act)) {
			return Json.fail("未知操作");
		}
		String realname = Rows.first(r, "realname");
		if (realname == null) {
			return Json.fail("请输入姓名");
		}
		String head = r.get("headimg");
		if (head != null && head.trim().length() > 0 && !"null".equals(head.trim())) {
			head = head.trim();
			if (head.startsWith("http") || head.equals(user.optString("headimg")) || IMAGE_PATH.matcher(head).matches()) {
				user.put("headimg", head);
			} else {
				try {
					user.put("headimg", r.b.saveImage(head));
				} catch (IllegalArgumentException e) {
					return Json.fail("头像图片有误");
				}
			}
		}
		user.put("realname", realname);
		if (r.get("nickname") != null) {
			user.put("nickname", r.get("nickname").trim());
		}
		boolean fromSettings = r.params.containsKey("license_number");
		if (fromSettings) {
			user.put("license_number", r.get("license_number").trim());
		}
		JSONObject community = r.b.find("communities", "id", Rows.first(r, "village"));
		if (community != null) {
			bindCommunity(r.b, user, community);
		}
		// The settings screen sends the shipping-address text as "address"; the service-address screen
		// sends the detail of the service address.
		if (!fromSettings && !MorePages.empty(r.get("address"))) {
			user.put("address", r.get("address").trim());
		}
		JSONObject reply = Json.code(10000, "保存成功");
		reply.put("headimg", user.optString("headimg"));
		return reply;
	}

	// ---- shipping addresses ----

	static JSONObject addressList(Req r) throws JSONException {
		JSONObject user = r.user();
		if (user == null) {
			return Json.fail("请先登录");
		}
		String mid = user.optString("mid");
		if ("del".equals(r.act)) {
			JSONObject a = r.b.find("addresses", "id", Rows.first(r, "addr_id"));
			if (a == null || !mid.equals(a.optString("mid"))) {
				return Json.fail("地址不存在");
			}
			MorePages.remove(r.b, "addresses", a.optInt("id"));
			syncShipping(r.b, user);
			return Json.code(10000, "删除成功");
		}
		if (r.act != null) {
			return Json.fail("未知操作");
		}
		List<JSONObject> rows = Rows.where(r.b, "addresses", "mid", mid);
		if (rows.isEmpty()) {
			return Json.code(10007, "暂无收货地址");
		}
		Rows.newestFirst(rows, "is_default");
		JSONArray lists = new JSONArray();
		for (JSONObject a : rows) {
			JSONObject o = new JSONObject();
			for (String k : new String[] { "id", "addr", "area_id", "area_name", "city_id", "city_name", "address",
					"is_default", "mid", "mobile", "province_id", "province_name", "consignee" }) {
				o.put(k, a.optString(k));
			}
			lists.put(o);
		}
		JSONObject reply = Json.ok();
		reply.put("lists", lists);
		return reply;
	}

	/** The user's shipping_addr follows the default address. */
	static void syncShipping(Backend b, JSONObject user) throws JSONException {
		Object text = JSONObject.NULL;
		for (JSONObject a : Rows.where(b, "addresses", "mid", user.optString("mid"))) {
			if ("1".equals(a.optString("is_default"))) {
				text = a.optString("addr");
			}
		}
		user.put("shipping_addr", text);
	}

	static JSONObject addressAdd(Req r) throws JSONException {
		if (r.act == null) {
			return provinces(r);
		}
		if ("getCity".equals(r.act)) {
			return citys(r, Rows.first(r, "province_id", "provinceId"));
		}
		if ("getArea".equals(r.act)) {
			return areas(r, Rows.first(r, "city_id", "cityId"));
		}
		if (!"submit".equals(r.act)) {
			return Json.fail("未知操作");
		}
		JSONObject user = r.user();
		if (user == null) {
			return Json.fail("请先登录");
		}
		String mid = user.optString("mid");
		String consignee = Rows.first(r, "consignee");
		String mobile = Rows.first(r, "mobile");
		String detail = Rows.first(r, "address");
		if (consignee == null) {
			return Json.fail("请填写收货人");
		}
		if (mobile == null || !MOBILE.matcher(mobile).matches()) {
			return Json.fail("请填写正确的手机号码");
		}
		JSONObject province = r.b.find("provinces", "id", Rows.first(r, "province_id"));
		JSONObject city = r.b.find("cities", "id", Rows.first(r, "city_id"));
		JSONObject area = r.b.find("areas", "id", Rows.first(r, "area_id"));
		if (province == null || city == null || area == null
				|| !province.optString("id").equals(city.optString("province_id"))
				|| !city.optString("id").equals(area.optString("city_id"))) {
			return Json.fail("请选择所在地区");
		}
		if (detail == null) {
			return Json.fail("请填写详细地址");
		}
		JSONObject a;
		String message;
		String addrId = Rows.first(r, "addr_id");
		if (addrId != null) {
			a = r.b.find("addresses", "id", addrId);
			if (a == null || !mid.equals(a.optString("mid"))) {
				return Json.fail("地址不存在");
			}
			message = "修改成功";
		} else {
			a = new JSONObject();
			a.put("id", r.b.nextId("addresses"));
			a.put("mid", mid);
			r.b.table("addresses").put(a);
			message = "添加成功";
		}
		boolean isDefault = "1".equals(r.get("is_default"));
		a.put("consignee", consignee);
		a.put("mobile", mobile);
		a.put("province_id", province.opt("id"));
		a.put("province_name", province.optString("name"));
		a.put("city_id", city.opt("id"));
		a.put("city_name", city.optString("name"));
		a.put("area_id", area.opt("id"));
		a.put("area_name", area.optString("name"));
		a.put("address", detail);
		a.put("addr", province.optString("name") + city.optString("name") + area.optString("name") + detail);
		a.put("is_default", isDefault ? "1" : "0");
		if (isDefault) {
			for (JSONObject other : Rows.where(r.b, "addresses", "mid", mid)) {
				if (other != a) {
					other.put("is_default", "0");
				}
			}
		}
		syncShipping(r.b, user);
		return Json.code(10000, message);
	}
}
