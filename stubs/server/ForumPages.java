// Part of the stand-in for the app's backend server (which can't be had here): the community forum pages
// (posts, new posts with pictures, likes, comments, reports, deleting one's own posts).
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ForumPages {

	static void register(Backend b) {
		b.page("forum", ForumPages::forum);
		b.page("forumComment", ForumPages::comment);
	}

	static JSONObject forum(Req r) throws Exception {
		JSONObject user = r.user();
		String act = r.act == null ? "" : r.act;
		if (act.isEmpty() || "mySelf".equals(act)) {
			return list(r, user, "mySelf".equals(act));
		}
		if (user == null) {
			return MorePages.needLogin();
		}
		String mid = user.optString("mid");
		if ("submit".equals(act)) {
			String content = r.get("content") == null ? "" : r.get("content").trim();
			String title = r.get("title") == null ? "" : r.get("title").trim();
			if (content.isEmpty() && title.isEmpty()) {
				return Json.fail("请输入帖子内容");
			}
			int id = r.b.nextId("forum_posts");
			r.b.table("forum_posts").put(new JSONObject()
					.put("id", id)
					.put("user_id", mid)
					.put("name", MorePages.nameOf(user))
					.put("headimg", user.optString("headimg"))
					.put("village", user.optString("village"))
					.put("title", title)
					.put("content", content)
					.put("imgs", MorePages.saveImages(r.b, r.get("imgs")))
					.put("add_time", Backend.now())
					.put("supports", new JSONArray())
					.put("comments", new JSONArray())
					.put("reports", new JSONArray()));
			return Json.code(10000, "发布成功");
		}
		JSONObject p = r.b.find("forum_posts", "id", r.get("id"));
		if (p == null) {
			return Json.fail("帖子不存在或已删除");
		}
		switch (act) {
		case "support":
			return MorePages.toggleSupport(p, mid);
		case "del":
			if (!mid.equals(p.optString("user_id"))) {
				return Json.fail("只能删除自己的帖子");
			}
			MorePages.remove(r.b, "forum_posts", p.optInt("id"));
			return Json.code(10000, "删除成功");
		case "report": {
			int type = MorePages.num(r.get("report_type"), 0);
			if (type < 1 || type > 4) {
				return Json.fail("请选择举报类型");
			}
			if (MorePages.empty(r.get("report_reason"))) {
				return Json.fail("请填写举报原因");
			}
			MorePages.arr(p, "reports").put(new JSONObject()
					.put("mid", mid)
					.put("report_type", String.valueOf(type))
					.put("report_reason", r.get("report_reason").trim())
					.put("add_time", Backend.now()));
			return Json.code(10000, "举报成功，我们会尽快处理");
		}
		default:
			return Json.fail("未知操作");
		}
	}

	static JSONObject list(Req r, JSONObject user, boolean mine) throws Exception {
		if (mine && user == null) {
			return MorePages.needLogin();
		}
		String mid = user == null ? "" : user.optString("mid");
		String village = user == null ? "" : user.optString("village");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : MorePages.rows(r.b, "forum_posts")) {
			if (mine ? mid.equals(p.optString("user_id"))
					: MorePages.empty(village) || village.equals(p.optString("village"))) {
				found.add(p);
			}
		}
		List<JSONObject> page = MorePages.page(Rows.newestFirst(found, "add_time"), r.get("page"), MorePages.PAGE_SIZE);
		if (page.isEmpty()) {
			return Json.code(10007, "没有更多数据");
		}
		JSONArray lists = new JSONArray();
		for (JSONObject p : page) {
			JSONObject who = RepairPages.poster(r.b, p, "user_id");
			JSONArray supports = p.optJSONArray("supports");
			JSONArray comments = p.optJSONArray("comments");
			JSONArray imgs = p.optJSONArray("imgs");
			lists.put(new JSONObject()
					.put("id", p.optString("id"))
					.put("user_id", p.optString("user_id"))
					.put("name", MorePages.nameOf(who))
					.put("headimg", who.optString("headimg"))
					.put("title", p.optString("title"))
					.put("content", p.optString("content"))
					.put("imgs", imgs == null || imgs.length() == 0 ? "" : imgs)
					.put("add_time", p.optLong("add_time"))
					.put("comment_count", comments == null ? 0 : comments.length())
					.put("support_count", supports == null ? 0 : supports.length())
					.put("is_support", !MorePages.contains(supports, mid)));
		}
		return Json.ok().put("lists", lists);
	}

	static JSONObject comment(Req r) throws Exception {
		JSONObject p = r.b.find("forum_posts", "id", r.get("id"));
		if (p == null) {
			return Json.fail("帖子不存在或已删除");
		}
		if ("submit".equals(r.act)) {
			JSONObject user = r.user();
			if (user == null) {
				return MorePages.needLogin();
			}
			return MorePages.addComment(p, user, r.get("content"));
		}
		List<JSONObject> page = MorePages.page(MorePages.comments(r.b, p), r.get("page"), 20);
		if (page.isEmpty()) {
			return Json.code(10007, "暂无评论");
		}
		return Json.ok().put("reply", new JSONArray(page));
	}
}
