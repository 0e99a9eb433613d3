// Part of the stand-in for the app's backend server (which can't be had here): the repair pages (public and
// personal repairs, their likes, comments, the property's reply and the owner's rating).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RepairPages {

	static void register(Backend b) {
		b.page("repair", RepairPages::submit);
		b.page("repairsCommentList", RepairPages::commentList);
		b.page("personRepairsDetail", RepairPages::personDetail);
		b.page("publicRepairsDetail", RepairPages::publicDetail);
		b.page("myRepairs", RepairPages::myRepairs);
		b.page("repairsComment", RepairPages::rate);
	}

	static String statusName(String s) {
		switch (s) {
		case "0":
			return "待受理";
		case "1":
			return "已受理";
		case "2":
			return "维修中";
		case "8":
			return "已完成";
		default:
			return "";
		}
	}

	/** The poster's name and head, from the users table when the poster is there, else as kept on the row. */
	static JSONObject poster(Backend b, JSONObject row, String midKey) {
		JSONObject u = b.find("users", "mid", row.optString(midKey));
		return u != null ? u : row;
	}

	static JSONObject submit(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		if (!"submit".equals(r.act)) {
			return Json.fail("未知操作");
		}
		if (MorePages.empty(user.optString("village")) || "0".equals(user.optString("village"))) {
			return Json.fail("请先绑定您的小区地址");
		}
		String type = r.get("type");
		if (!"1".equals(type) && !"2".equals(type)) {
			return Json.fail("报修类型有误");
		}
		if (MorePages.empty(r.get("desc"))) {
			return Json.fail("请填写报修内容");
		}
		if ("2".equals(type) && MorePages.empty(r.get("address"))) {
			return Json.fail("请填写报修地址");
		}
		String img = MorePages.empty(r.get("img")) ? "" : r.b.saveImage(r.get("img"));
		if ("1".equals(type) && img.isEmpty()) {
			return Json.fail("请上传图片");
		}
		int id = r.b.nextId("repairs");
		r.b.table("repairs").put(new JSONObject()
				.put("id", id)
				.put("mid", user.optString("mid"))
				.put("name", MorePages.nameOf(user))
				.put("headimg", user.optString("headimg"))
				.put("type", type)
				.put("village", user.optString("village"))
				.put("address", "2".equals(type) ? r.get("address").trim()
						: user.optString("village_name") + user.optString("address"))
				.put("tel", MorePages.empty(r.get("tel")) ? user.optString("mobile") : r.get("tel").trim())
				.put("desc", r.get("desc").trim())
				.put("img", img)
				.put("status", "0")
				.put("add_time", Backend.now())
				.put("reply", "")
				.put("reply_time", "")
				.put("order_sn", "2".equals(type) ? "R" + MorePages.sn(id) : "")
				.put("pay_time", "")
				.put("money", "")
				.put("is_comment", "0")
				.put("supports", new JSONArray())
				.put("comments", new JSONArray()));
		return Json.code(10000, "报修提交成功");
	}

	static JSONObject commentList(Req r) throws Exception {
		JSONObject user = r.user();
		String mid = user == null ? "" : user.optString("mid");
		boolean pub = "public".equals(r.get("type"));
		if (!pub && user == null) {
			return MorePages.needLogin();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : MorePages.rows(r.b, "repairs")) {
			if (pub ? "1".equals(p.optString("type"))
					&& (user == null || MorePages.empty(user.optString("village")) || user.optString("village").equals(p.optString("village")))
					: "2".equals(p.optString("type")) && mid.equals(p.optString("mid"))) {
				found.add(p);
			}
		}
		List<JSONObject> page = MorePages.page(Rows.newestFirst(found, "add_time"), r.get("page"), MorePages.PAGE_SIZE);
		if (page.isEmpty()) {
			return Json.code(10007, "没有更多数据");
		}
		JSONArray lists = new JSONArray();
		for (JSONObject p : page) {
			JSONObject who = poster(r.b, p, "mid");
			JSONObject o = new JSONObject()
					.put("id", p.optString("id"))
					.put("mid", p.optString("mid"))
					.put("img", p.optString("img"))
					.put("desc", p.optString("desc"))
					.put("add_time", p.optLong("add_time"))
					.put("name", MorePages.nameOf(who))
					.put("headimg", who.optString("headimg"))
					.put("status", p.optString("status"));
			if (pub) {
				JSONArray supports = p.optJSONArray("supports");
				JSONArray comments = p.optJSONArray("comments");
				o.put("support", supports == null ? 0 : supports.length())
						.put("is_support", !MorePages.contains(supports, mid))
						.put("comment_count", comments == null ? 0 : comments.length());
			}
			lists.put(o);
		}
		return Json.ok().put("lists", lists);
	}

	static JSONObject reply(JSONObject p) throws JSONException {
		if (MorePages.empty(p.optString("reply"))) {
			return null;
		}
		return new JSONObject()
				.put("reply", p.optString("reply"))
				.put("name", p.optString("reply_name"))
				.put("headimg", p.optString("reply_headimg"))
				.put("reply_time", p.optLong("reply_time"));
	}

	static JSONObject personDetail(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject p = r.b.find("repairs", "id", r.get("id"));
		if (p == null || !user.optString("mid").equals(p.optString("mid"))) {
			return Json.fail("报修不存在");
		}
		JSONObject rep = reply(p);
		JSONObject ev = p.optJSONObject("evaluation");
		return Json.ok().put("replay", rep == null ? "" : rep).put("lists", ev == null ? "" : ev);
	}

	static JSONObject publicDetail(Req r) throws Exception {
		JSONObject p = r.b.find("repairs", "id", r.get("id"));
		if (p == null || !"1".equals(p.optString("type"))) {
			return Json.fail("报修不存在");
		}
		if ("getPage".equals(r.act)) {
			JSONArray lists = new JSONArray(MorePages.comments(r.b, p));
			JSONObject rep = reply(p);
			return Json.ok().put("lists", lists.length() == 0 ? "" : lists).put("replay", rep == null ? "" : rep);
		}
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		if ("comment".equals(r.act)) {
			return MorePages.addComment(p, user, r.get("content"));
		}
		if ("support".equals(r.act)) {
			return MorePages.toggleSupport(p, user.optString("mid"));
		}
		return Json.fail("未知操作");
	}

	static JSONObject myRepairs(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		String type = r.get("type");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject p : MorePages.rows(r.b, "repairs")) {
			if (user.optString("mid").equals(p.optString("mid")) && (MorePages.empty(type) || type.trim().equals(p.optString("type")))) {
				mine.add(p);
			}
		}
		List<JSONObject> page = MorePages.page(Rows.newestFirst(mine, "add_time"), r.get("curNum"), MorePages.PAGE_SIZE);
		if (page.isEmpty()) {
			return Json.noData();
		}
		JSONArray lists = new JSONArray();
		for (JSONObject p : page) {
			JSONObject c = r.b.find("communities", "id", p.optString("village"));
			lists.put(new JSONObject()
					.put("id", p.optString("id"))
					.put("type", p.optString("type"))
					.put("type_name", "1".equals(p.optString("type")) ? "公共报修" : "个人报修")
					.put("order_sn", p.optString("order_sn"))
					.put("tel", p.optString("tel"))
					.put("address", p.optString("address"))
					.put("img", p.optString("img"))
					.put("desc", p.optString("desc"))
					.put("reply", p.optString("reply"))
					.put("status", p.optString("status"))
					.put("status_name", statusName(p.optString("status")))
					.put("add_time", p.optLong("add_time"))
					.put("reply_time", p.optString("reply_time"))
					.put("property_tel", c == null ? "" : c.optString("property_mobile"))
					.put("pay_time", p.optString("pay_time"))
					.put("money", p.optString("money"))
					.put("is_comment", p.optString("is_comment", "0")));
		}
		return Json.ok().put("lists", lists);
	}

	static JSONObject rate(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return MorePages.needLogin();
		}
		JSONObject p = r.b.find("repairs", "id", r.get("rid"));
		if (p == null || !user.optString("mid").equals(p.optString("mid"))) {
			return Json.fail("报修不存在");
		}
		if (!"8".equals(p.optString("status"))) {
			return Json.fail("维修完成后才能评价");
		}
		if ("1".equals(p.optString("is_comment"))) {
			return Json.fail("您已评价过该报修");
		}
		double star = MorePages.dbl(r.get("star"), 0);
		if (star < 1 || star > 5) {
			return Json.fail("请选择评分");
		}
		p.put("evaluation", new JSONObject()
				.put("star", String.valueOf(star))
				.put("content", r.get("content") == null ? "" : r.get("content").trim())
				.put("images", MorePages.saveImages(r.b, r.get("imgs")))
				.put("add_time", Backend.now()))
				.put("is_comment", "1");
		return Json.code(10000, "评价成功");
	}
}
