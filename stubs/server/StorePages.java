// Part of the stand-in for the app's backend server (which can't be had here): the online store pages
// (categories, shops, goods, checkout) and the resident's shop orders.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StorePages {
	/** h7's shipping-address and coupon tables. */
	static final String ADDRESSES = "addresses";
	static final String COUPONS = "coupons";

	static final String[] ORDER_STATUS = { "", "待付款", "待发货", "待收货", "已完成", "已取消" };

	static void register(Backend b) {
		b.page("shopCategoryList", StorePages::shopCategoryList);
		b.page("productSearch", StorePages::productSearch);
		b.page("shopDetails", StorePages::shopDetails);
		b.page("productList", StorePages::productList);
		b.page("productDetail", StorePages::productDetail);
		b.page("confirmOrder", StorePages::confirmOrder);
		b.page("myOrder", StorePages::myOrder);
		b.page("orderDetail", StorePages::orderDetail);
	}

	static JSONObject kf(Backend b) throws JSONException {
		JSONObject kf = b.db.optJSONObject("kf_settings");
		return kf != null ? kf : new JSONObject().put("qq_on", "0").put("qq_num", "");
	}

	// ---- categories and shops

	static JSONObject shopCategoryList(Req r) throws Exception {
		if ("getPage".equals(r.act)) {
			return shopPage(r);
		}
		JSONArray typeList = new JSONArray();
		for (JSONObject c : MorePages.rows(r.b, "shop_categories")) {
			if (c.optInt("parent_id") != 0) {
				continue;
			}
			JSONArray second = new JSONArray();
			for (JSONObject s : MorePages.rows(r.b, "shop_categories")) {
				if (s.optInt("parent_id") == c.optInt("id")) {
					second.put(new JSONObject().put("id", s.optInt("id")).put("name", s.optString("name")));
				}
			}
			typeList.put(new JSONObject().put("id", c.optInt("id")).put("name", c.optString("name")).put("second", second));
		}
		return Json.ok().put("kf_settings", kf(r.b)).put("typeList", typeList);
	}

	/** The category and its second-level children. */
	static List<String> categoryAndChildren(Backend b, String id) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		for (JSONObject s : MorePages.rows(b, "shop_categories")) {
			if (id.equals(s.optString("parent_id"))) {
				ids.add(s.optString("id"));
			}
		}
		return ids;
	}

	static JSONObject shopPage(Req r) throws Exception {
		String type = r.get("type_id");
		List<String> ids = MorePages.empty(type) || "0".equals(type) ? null : categoryAndChildren(r.b, type.trim());
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : MorePages.rows(r.b, "shops")) {
			boolean in = ids == null;
			JSONArray cats = s.optJSONArray("category_ids");
			for (int i = 0; !in && cats != null && i < cats.length(); i++) {
				in = ids.contains(cats.optString(i));
			}
			if (in) {
				found.add(s);
			}
		}
		if (found.isEmpty()) {
			return Json.code(10007, "该分类下暂无店铺");
		}
		final String lng = r.get("longitude"), lat = r.get("latitude");
		MorePages.nearestFirst(found, lng, lat);
		JSONArray lists = new JSONArray();
		for (JSONObject s : found) {
			lists.put(new JSONObject()
					.put("id", s.optInt("id"))
					.put("company_name", s.optString("company_name"))
					.put("logo", s.optString("logo"))
					.put("percent", s.optInt("percent"))
					.put("score", s.optString("score"))
					.put("lowest_price", s.optString("lowest_price"))
					.put("delivery_fee", s.optString("delivery_fee"))
					.put("is_set_free_shipping", s.optString("is_set_free_shipping"))
					.put("free_shipping_money", s.optString("free_shipping_money"))
					.put("distance", MorePages.distance(lng, lat, s.optDouble("longitude"), s.optDouble("latitude")))
					.put("monthSellNum", s.optString("sales", "0")));
		}
		return Json.ok().put("lists", lists);
	}

	static JSONObject productSearch(Req r) throws Exception {
		String q = r.get("search_name");
		if (MorePages.empty(q)) {
			return Json.code(10007, "请输入搜索内容");
		}
		q = q.trim();
		String lng = r.get("longitude"), lat = r.get("latitude");
		JSONArray shopList = new JSONArray(), productList = new JSONArray();
		for (JSONObject s : MorePages.rows(r.b, "shops")) {
			if (s.optString("company_name").contains(q)) {
				shopList.put(new JSONObject()
						.put("shop_id", s.optString("id"))
						.put("company_name", s.optString("company_name"))
						.put("logo", s.optString("logo"))
						.put("delivery_fee", s.optString("delivery_fee"))
						.put("lowest_price", s.optString("lowest_price"))
						.put("free_shipping_money", s.optString("free_shipping_money"))
						.put("score", s.optString("score"))
						.put("sales", s.optString("sales", "0"))
						.put("distance", MorePages.distance(lng, lat, s.optDouble("longitude"), s.optDouble("latitude")))
						.put("is_set_free_shipping", s.optString("is_set_free_shipping")));
			}
		}
		for (JSONObject p : MorePages.rows(r.b, "products")) {
			JSONObject s = r.b.find("shops", "id", p.optInt("shop_id"));
			if (s == null || !p.optString("product_name").contains(q)) {
				continue;
			}
			productList.put(new JSONObject()
					.put("id", p.optString("id"))
					.put("shop_id", s.optString("id"))
					.put("product_name", p.optString("product_name"))
					.put("price", p.optString("price"))
					.put("images", p.optString("pic"))
					.put("sales", p.optString("sales", "0"))
					.put("shop_name", s.optString("company_name"))
					.put("delivery_fee", s.optString("delivery_fee"))
					.put("lowest_price", s.optString("lowest_price"))
					.put("free_shipping_money", s.optString("free_shipping_money"))
					.put("score", s.optString("score"))
					.put("is_set_free_shipping", s.optString("is_set_free_shipping")));
		}
		if (shopList.length() == 0 && productList.length() == 0) {
			return Json.code(10007, "没有找到相关的店铺或商品");
		}
		return Json.ok().put("list", new JSONObject().put("shop_list", shopList).put("product_list", productList));
	}

	static JSONObject shopDetails(Req r) throws Exception {
		JSONObject s = r.b.find("shops", "id", r.get("shop_id"));
		if (s == null) {
			return Json.fail("店铺不存在");
		}
		return Json.ok().put("data", new JSONObject()
				.put("images", s.optJSONArray("images") != null ? s.optJSONArray("images") : new JSONArray())
				.put("shop_name", s.optString("company_name"))
				.put("brief", s.optString("brief"))
				.put("address", s.optString("address"))
				.put("business_start", s.optString("business_start", "null"))
				.put("business_end", s.optString("business_end", "null"))
				.put("tel", s.optString("tel", "null")));
	}

	static JSONObject productList(Req r) throws Exception {
		JSONObject s = r.b.find("shops", "id", r.get("shop_id"));
		if (s == null) {
			return Json.fail("店铺不存在");
		}
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (JSONObject p : MorePages.rows(r.b, "products")) {
			if (p.optInt("shop_id") != s.optInt("id")) {
				continue;
			}
			JSONArray g = groups.get(p.optString("type_name"));
			if (g == null) {
				groups.put(p.optString("type_name"), g = new JSONArray());
			}
			g.put(new JSONObject()
					.put("id", p.optInt("id"))
					.put("product_name", p.optString("product_name"))
					.put("price", p.optString("price"))
					.put("pic", p.optString("pic"))
					.put("unit", p.optString("unit")));
		}
		if (groups.isEmpty()) {
			return Json.fail("该店铺暂无商品");
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
			data.put(new JSONObject().put("type_name", e.getKey()).put("productLists", e.getValue()));
		}
		return Json.ok().put("data", data);
	}

	static JSONObject productDetail(Req r) throws Exception {
		JSONObject p = r.b.find("products", "id", r.get("goods_id"));
		if (p == null) {
			return Json.fail("商品不存在").put("monthSellNum", "");
		}
		return Json.code(10000, "获取成功")
				.put("monthSellNum", p.optString("sales", "0"))
				.put("info", new JSONObject()
						.put("product_name", p.optString("product_name"))
						.put("price", p.optString("price"))
						.put("desc", p.optString("desc"))
						.put("tags", p.optString("tags"))
						.put("images", p.optJSONArray("images") != null ? p.optJSONArray("images") : new JSONArray()));
	}

	// ---- checkout

	/** Lines of the posted goods with the shop's own prices, or a String saying what is wrong. */
	static Object lines(Backend b, JSONObject shop, String products) throws JSONException {
		JSONArray posted;
		try {
			posted = new JSONArray(products == null ? "" : products);
		} catch (JSONException e) {
			return "商品信息有误";
		}
		if (posted.length() == 0) {
			return "请选择商品";
		}
		JSONArray lines = new JSONArray();
		for (int i = 0; i < posted.length(); i++) {
			JSONObject item = posted.optJSONObject(i);
			JSONObject p = item == null ? null : b.find("products", "id", item.optString("product_id"));
			if (p == null || p.optInt("shop_id") != shop.optInt("id")) {
				return "商品不存在或已下架";
			}
			int n = item.optInt("product_num");
			if (n <= 0) {
				return "商品数量有误";
			}
			lines.put(new JSONObject()
					.put("product_id", p.optInt("id"))
					.put("product_name", p.optString("product_name"))
					.put("product_num", n)
					.put("price", p.optString("price"))
					.put("pics", p.optString("pic")));
		}
		return lines;
	}

	static double goodsSum(JSONArray lines) {
		double sum = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject l = lines.optJSONObject(i);
			sum += MorePages.dbl(l.optString("price"), 0) * l.optInt("product_num");
		}
		return Math.round(sum * 100) / 100.0;
	}

	static double fee(JSONObject shop, double goods) {
		if ("1".equals(shop.optString("is_set_free_shipping"))
				&& goods >= MorePages.dbl(shop.optString("free_shipping_money"), Double.MAX_VALUE)) {
			return 0;
		}
		return MorePages.dbl(shop.optString("delivery_fee"), 0);
	}

	static JSONObject defaultAddress(Backend b, String mid) {
		JSONObject any = null;
		for (JSONObject a : MorePages.rows(b, ADDRESSES)) {
			if (mid.equals(a.optString("mid"))) {
				if ("1".equals(a.optString("is_default"))) {
					return a;
				}
				if (any == null) {
					any = a;
				}
			}
		}
		return any;
	}

	static JSONObject addressInfo(JSONObject a) throws JSONException {
		String addr = a.optString("addr");
		if (MorePages.empty(addr)) {
			addr = a.optString("province_name") + a.optString("city_name") + a.optString("area_name") + a.optString("address");
		}
		return new JSONObject().put("id", a.optString("id")).put("consignee", a.optString("consignee"))
				.put("addr", addr).put("mobile", a.optString("mobile"));
	}

	static JSONObject confirmOrder(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject shop = r.b.find("shops", "id", r.get("shop_id"));
		if (shop == null) {
			return Json.fail("店铺不存在");
		}
		Object lines = lines(r.b, shop, r.get("products"));
		if (lines instanceof String) {
			return Json.fail((String) lines);
		}
		double goods = goodsSum((JSONArray) lines);
		if (goods < MorePages.dbl(shop.optString("lowest_price"), 0)) {
			return Json.fail("未达到起送价￥" + shop.optString("lowest_price"));
		}
		if ("submit".equals(r.act)) {
			return submit(r, user, shop, (JSONArray) lines, goods);
		}
		JSONArray payments = new JSONArray();
		for (JSONObject p : MorePages.rows(r.b, "payments")) {
			payments.put(new JSONObject().put("id", p.optString("id")).put("pay_name", p.optString("pay_name")));
		}
		JSONObject reply = Json.ok()
				.put("total_price", goods + fee(shop, goods))
				.put("payments", payments)
				.put("shop_info", new JSONObject().put("id", shop.optInt("id")).put("company_name", shop.optString("company_name")));
		JSONObject a = defaultAddress(r.b, user.optString("mid"));
		if (a != null) {
			reply.put("addressInfo", addressInfo(a));
		}
		return reply;
	}

	static JSONArray payConfig(Backend b) {
		JSONArray out = new JSONArray();
		for (JSONObject p : MorePages.rows(b, "payments")) {
			out.put(p);
		}
		return out;
	}

	static JSONObject submit(Req r, JSONObject user, JSONObject shop, JSONArray lines, double goods) throws Exception {
		String mid = user.optString("mid");
		JSONObject a = r.b.find(ADDRESSES, "id", r.get("addr_id"));
		if (a == null || !mid.equals(a.optString("mid"))) {
			return Json.fail("请选择收货地址");
		}
		JSONObject pay = r.b.find("payments", "id", r.get("payment_id"));
		if (pay == null) {
			return Json.fail("请选择支付方式");
		}
		double total = goods + fee(shop, goods);
		JSONObject coupon = null;
		if (!MorePages.empty(r.get("coupon_id"))) {
			coupon = r.b.find(COUPONS, "id", r.get("coupon_id"));
			long now = Backend.now();
			if (coupon == null || !mid.equals(coupon.optString("mid")) || "1".equals(coupon.optString("is_used"))
					|| coupon.optLong("start_time") > now || coupon.optLong("end_time") < now) {
				return Json.fail("优惠券不可用");
			}
			double d = MorePages.dbl(coupon.optString("denomination"), 0);
			if (goods < d) {
				return Json.fail("商品金额不足，优惠券不可用");
			}
			total -= d;
			coupon.put("is_used", "1");
		}
		int id = r.b.nextId("orders");
		JSONObject order = new JSONObject()
				.put("id", id)
				.put("order_sn", MorePages.sn(id))
				.put("mid", mid)
				.put("shop_id", shop.optInt("id"))
				.put("status", "1")
				.put("money", MorePages.money(Math.max(0, total)))
				.put("add_time", Backend.now())
				.put("pay_time", "")
				.put("buyer_message", MorePages.empty(r.get("buyer_message")) ? "" : r.get("buyer_message").trim())
				.put("name", a.optString("consignee"))
				.put("mobile", a.optString("mobile"))
				.put("area_info", a.optString("province_name") + " " + a.optString("city_name") + " " + a.optString("area_name"))
				.put("delivery_address", a.optString("address"))
				.put("payment_id", pay.optString("id"))
				.put("coupon_id", coupon == null ? "" : coupon.optString("id"))
				.put("products", lines);
		r.b.table("orders").put(order);
		JSONObject log = payLog(r.b, 1, mid, order.optString("money"), pay.optString("id"));
		log.put("order_id", id);
		return Json.code(10000, "订单提交成功")
				.put("order_sn", order.optString("order_sn"))
				.put("shop_id", shop.optInt("id"))
				.put("log_id", log.optInt("id"))
				.put("order_type", 1)
				.put("pay_config", payConfig(r.b));
	}

	/** A new pay log waiting for its payment (order_type 1 shop order, 2 property fee). */
	static JSONObject payLog(Backend b, int orderType, String mid, String money, String paymentId) throws JSONException {
		int id = b.nextId("pay_logs");
		JSONObject log = new JSONObject()
				.put("id", id)
				.put("order_type", orderType)
				.put("mid", mid)
				.put("money", money)
				.put("payment_id", paymentId)
				.put("pay_status", "0")
				.put("pay_time", "")
				.put("create_time", Backend.now());
		b.table("pay_logs").put(log);
		return log;
	}

	// ---- my orders

	static String statusText(String status) {
		int s = MorePages.num(status, 0);
		return s > 0 && s < ORDER_STATUS.length ? ORDER_STATUS[s] : "";
	}

	static JSONObject myOrder(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		String status = r.get("status");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : MorePages.rows(r.b, "orders")) {
			if (user.optString("mid").equals(o.optString("mid"))
					&& (MorePages.empty(status) || status.trim().equals(o.optString("status")))) {
				mine.add(o);
			}
		}
		List<JSONObject> page = MorePages.page(Rows.newestFirst(mine, "add_time"), r.get("curNum"), MorePages.PAGE_SIZE);
		if (page.isEmpty()) {
			return Json.noData();
		}
		JSONArray data = new JSONArray();
		for (JSONObject o : page) {
			JSONArray products = new JSONArray();
			JSONArray lines = o.optJSONArray("products");
			for (int i = 0; lines != null && i < lines.length(); i++) {
				JSONObject l = lines.getJSONObject(i);
				products.put(new JSONObject(l.toString()).put("order_id", o.optString("id")));
			}
			data.put(new JSONObject()
					.put("order_info", new JSONObject()
							.put("id", o.optString("id"))
							.put("status", o.optString("status"))
							.put("status_text", statusText(o.optString("status")))
							.put("order_sn", o.optString("order_sn"))
							.put("shop_id", o.optString("shop_id")))
					.put("products", products));
		}
		return Json.ok().put("data", data);
	}

	static JSONObject orderDetail(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject o = r.b.find("orders", "id", r.get("order_id"));
		if (o == null || !user.optString("mid").equals(o.optString("mid"))) {
			return Json.fail("订单不存在");
		}
		String status = o.optString("status");
		if (r.act == null || r.act.length() == 0) {
			return detail(r.b, o);
		}
		switch (r.act) {
		case "pay":
			if (!"1".equals(status)) {
				return Json.fail("订单已不是待付款状态");
			}
			JSONObject shop = r.b.find("shops", "id", o.optInt("shop_id"));
			JSONObject log = payLog(r.b, 1, o.optString("mid"), o.optString("money"), o.optString("payment_id"));
			log.put("order_id", o.optInt("id")).put("payway", r.get("payway") == null ? "" : r.get("payway"));
			return Json.ok()
					.put("log_id", log.optString("id"))
					.put("order_sn", o.optString("order_sn"))
					.put("shop_id", o.optString("shop_id"))
					.put("ordertype", 1)
					.put("subject", shop == null ? "订单" + o.optString("order_sn") : shop.optString("company_name") + "订单");
		case "cancel":
			if (!"1".equals(status)) {
				return Json.fail("只能取消待付款的订单");
			}
			o.put("status", "5");
			JSONObject coupon = MorePages.empty(o.optString("coupon_id")) ? null : r.b.find(COUPONS, "id", o.optString("coupon_id"));
			if (coupon != null) {
				coupon.put("is_used", "0");
			}
			return Json.code(10000, "订单已取消");
		case "confirm":
			if (!"3".equals(status)) {
				return Json.fail("订单不是待收货状态");
			}
			o.put("status", "4").put("finish_time", Backend.now());
			return Json.code(10000, "已确认收货");
		case "comment":
			if (!"4".equals(status)) {
				return Json.fail("订单完成后才能评价");
			}
			if (o.has("score") && !MorePages.empty(o.optString("score"))) {
				return Json.fail("您已评价过该订单");
			}
			int score = MorePages.num(r.get("score"), 0);
			if (score < 1 || score > 5) {
				return Json.fail("请选择评分");
			}
			o.put("score", String.valueOf(score)).put("comment_time", Backend.now());
			return Json.code(10000, "评价成功");
		default:
			return Json.fail("未知操作");
		}
	}

	static JSONObject detail(Backend b, JSONObject o) throws JSONException {
		JSONObject shop = b.find("shops", "id", o.optInt("shop_id"));
		JSONArray products = new JSONArray();
		JSONArray lines = o.optJSONArray("products");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			products.put(lines.getJSONObject(i));
		}
		JSONObject reply = Json.ok()
				.put("order_info", new JSONObject()
						.put("order_sn", o.optString("order_sn"))
						.put("buyer_message", MorePages.empty(o.optString("buyer_message")) ? "null" : o.optString("buyer_message"))
						.put("name", o.optString("name"))
						.put("mobile", o.optString("mobile"))
						.put("area_info", o.optString("area_info"))
						.put("money", o.optString("money"))
						.put("status", o.optString("status"))
						.put("add_time", o.optLong("add_time"))
						.put("statusTxt", statusText(o.optString("status")))
						.put("delivery_address", o.optString("delivery_address"))
						.put("pay_time", o.optString("pay_time")))
				.put("product_info", products)
				.put("shop_info", new JSONObject()
						.put("company_name", shop == null ? "" : shop.optString("company_name"))
						.put("tel", shop == null ? "" : shop.optString("tel")))
				.put("payment_config_info", payConfig(b));
		if (o.has("score") && !MorePages.empty(o.optString("score"))) {
			reply.put("comment", new JSONObject().put("score", o.optString("score")));
		} else {
			reply.put("comment", new JSONArray());
		}
		return reply;
	}
}
