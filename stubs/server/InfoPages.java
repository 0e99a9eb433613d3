// Part of the stand-in for the app's backend server (which can't be had here): community announcements,
// news, and the member-page extras (contact, team, complaints, settle-in applications and protocols).
package server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InfoPages {


	static void register(Backend b) {
		b.page("announceList", InfoPages::announceList);
		b.page("announceDetail", InfoPages::announceDetail);
		b.page("newsBasic", InfoPages::newsBasic);
		b.page("newsType", InfoPages::newsType);
		b.page("newsList", InfoPages::newsList);
		b.page("contactus", InfoPages::contactUs);
		b.page("team", InfoPages::team);
		b.page("complain", InfoPages::complain);
		b.page("applyEntering", InfoPages::applyEntering);
		b.page("enterProtocol", InfoPages::enterProtocol);
	}

	// ---- announcements ----

	static JSONObject announceList(Req r) throws JSONException {
		String vid = Rows.first(r, "vid");
		if (vid == null && r.user() != null && !MorePages.empty(r.user().optString("village"))) {
			vid = r.user().optString("village");
		}
		if (vid == null) {
			return Json.fail("请先绑定小区");
		}
		List<JSONObject> rows = Rows.where(r.b, "announcements", "village", vid);
		Rows.newestFirst(rows, "add_time");
		String page = Rows.first(r, "pnum", "page");
		List<JSONObject> shown = MorePages.page(rows, page, MorePages.PAGE_SIZE);
		if (shown.isEmpty()) {
			return Json.code(10007, "暂无公告");
		}
		JSONArray lists = new JSONArray();
		for (JSONObject a : shown) {
			JSONObject o = new JSONObject();
			o.put("id", a.optString("id"));
			o.put("title", a.optString("title"));
			o.put("content", a.optString("content"));
			o.put("add_time", a.optLong("add_time"));
			lists.put(o);
		}
		JSONObject reply = Json.ok();
		// 1 marks the last page
		reply.put("has_next", MorePages.hasMore(rows.size(), page, MorePages.PAGE_SIZE) ? 0 : 1);
		reply.put("lists", lists);
		return reply;
	}

	static JSONObject announceDetail(Req r) throws JSONException {
		JSONObject a = r.b.find("announcements", "id", Rows.first(r, "aid", "id"));
		if (a == null) {
			return Json.fail("公告不存在");
		}
		JSONObject community = r.b.find("communities", "id", a.opt("village"));
		JSONObject data = new JSONObject();
		data.put("id", a.optString("id"));
		data.put("title", a.optString("title"));
		data.put("content", a.optString("content"));
		data.put("add_time", a.optLong("add_time"));
		data.put("company_name", community == null ? "" : community.optString("company_name"));
		JSONObject reply = Json.ok();
		reply.put("data", data);
		return reply;
	}

	// ---- news ----

	static JSONObject newsBasic(Req r) throws JSONException {
		List<JSONObject> rows = MorePages.rows(r.b, "news");
		if (rows.isEmpty()) {
			return Json.code(10007, "暂无资讯");
		}
		Rows.newestFirst(rows, "add_time");
		JSONObject reply = Json.ok();
		reply.put("data", Rows.pick(rows.get(0), "id", "title", "subtitle", "cover_photo"));
		return reply;
	}

	static JSONObject newsType(Req r) throws JSONException {
		List<JSONObject> rows = MorePages.rows(r.b, "news_types");
		if (rows.isEmpty()) {
			return Json.code(10007, "暂无分类");
		}
		Rows.bySort(rows);
		JSONObject reply = Json.ok();
		reply.put("typeList", Rows.idNames(rows));
		return reply;
	}

	static JSONObject newsList(Req r) throws JSONException {
		if ("detail".equals(r.act)) {
			JSONObject n = r.b.find("news", "id", Rows.first(r, "id"));
			if (n == null) {
				return Json.fail("新闻不存在");
			}
			JSONObject reply = Json.ok();
			reply.put("data", Rows.pick(n, "id", "title", "cover_photo", "news_from", "add_time", "content"));
			return reply;
		}
		if (r.act != null) {
			return Json.fail("未知操作");
		}
		String type = Rows.first(r, "type", "type_id");
		List<JSONObject> rows = type == null ? MorePages.rows(r.b, "news") : Rows.where(r.b, "news", "type_id", type);
		Rows.newestFirst(rows, "add_time");
		List<JSONObject> shown = MorePages.page(rows, Rows.first(r, "pagenum", "page"), MorePages.PAGE_SIZE);
		if (shown.isEmpty()) {
			return Json.code(10000, "没有更多新闻了");
		}
		JSONArray lunbo = new JSONArray();
		for (JSONObject n : rows) {
			if ("1".equals(n.optString("lunbo"))) {
				lunbo.put(Rows.pick(n, "id", "cover_photo", "title"));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject n : shown) {
			list.put(Rows.pick(n, "id", "title", "cover_photo", "news_from", "add_time"));
		}
		JSONObject reply = Json.ok();
		reply.put("lunbo", lunbo);
		reply.put("list", list);
		return reply;
	}

	// ---- member-page extras ----

	static JSONObject contactUs(Req r) throws JSONException {
		JSONObject c = r.b.db.optJSONObject("contact");
		if (c == null) {
			return Json.code(10007, "暂无联系方式");
		}
		JSONObject reply = Json.ok();
		for (String k : new String[] { "hotline", "wun", "company_name", "qr_path" }) {
			reply.put(k, c.optString(k));
		}
		return reply;
	}

	static JSONObject team(Req r) throws JSONException {
		JSONObject t = r.b.db.optJSONObject("team");
		if (t == null) {
			return Json.code(10007, "暂无团队介绍");
		}
		JSONObject reply = Json.ok();
		reply.put("pics", t.optJSONArray("pics") == null ? new JSONArray() : t.optJSONArray("pics"));
		reply.put("info", t.optString("info"));
		return reply;
	}

	static JSONObject complain(Req r) throws JSONException {
		if (!"submit".equals(r.act)) {
			return Json.fail("未知操作");
		}
		String title = Rows.first(r, "title");
		String content = Rows.first(r, "content");
		if (title == null) {
			return Json.fail("请输入标题");
		}
		if (content == null) {
			return Json.fail("请输入内容");
		}
		JSONObject c = new JSONObject();
		c.put("id", r.b.nextId("complaints"));
		c.put("mid", r.mid() == null ? JSONObject.NULL : r.mid());
		c.put("title", title);
		c.put("content", content);
		c.put("add_time", Backend.now());
		r.b.table("complaints").put(c);
		return Json.code(10000, "提交成功，感谢您的反馈");
	}

	static JSONObject applyEntering(Req r) throws JSONException {
		if (r.get("type") == null && r.get("imgInfo") == null) {
			List<JSONObject> rows = MorePages.rows(r.b, "enter_types");
			if (rows.isEmpty()) {
				return Json.code(10007, "暂无入驻类别");
			}
			JSONObject reply = Json.ok();
			reply.put("typeList", Rows.idNames(rows));
			return reply;
		}
		JSONObject type = r.b.find("enter_types", "id", Rows.first(r, "type"));
		if (type == null) {
			return Json.fail("请选择入驻类别");
		}
		String name = Rows.first(r, "name");
		String company = Rows.first(r, "companyName");
		String mobile = Rows.first(r, "mobile");
		String idCard = Rows.first(r, "IDcard");
		if (name == null || company == null || mobile == null || idCard == null) {
			return Json.fail("请填写完整的申请信息");
		}
		JSONArray imgs = new JSONArray();
		String imgInfo = r.get("imgInfo");
		if (imgInfo != null) {
			for (String part : imgInfo.split(",")) {
				if (!MorePages.empty(part)) {
					imgs.put(saved(r.b, part));
				}
			}
		}
		if (imgs.length() < 3) {
			return Json.fail("请上传身份证正反面及营业执照");
		}
		JSONObject a = new JSONObject();
		a.put("id", r.b.nextId("enter_applications"));
		a.put("mid", r.mid() == null ? JSONObject.NULL : r.mid());
		a.put("type", type.opt("id"));
		a.put("name", name);
		a.put("companyName", company);
		a.put("mobile", mobile);
		a.put("IDcard", idCard);
		a.put("imgInfo", imgs);
		if (!MorePages.empty(r.get("email"))) {
			a.put("email", r.get("email"));
		}
		if (!MorePages.empty(r.get("permit_license"))) {
			a.put("permit_license", saved(r.b, r.get("permit_license")));
		}
		if (!MorePages.empty(r.get("extra_info"))) {
			a.put("extra_info", saved(r.b, r.get("extra_info")));
		}
		a.put("status", "0");
		a.put("add_time", Backend.now());
		r.b.table("enter_applications").put(a);
		return Json.code(10000, "提交成功，请等待审核");
	}

	private static String saved(Backend b, String base64) {
		try {
			return b.saveImage(base64);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("图片有误，请重新选择");
		}
	}

	static JSONObject enterProtocol(Req r) throws JSONException {
		JSONObject type = r.b.find("enter_types", "id", Rows.first(r, "type"));
		if (type == null) {
			return Json.fail("协议不存在");
		}
		JSONObject reply = Json.ok();
		reply.put("substance", type.optString("substance"));
		return reply;
	}
}
