/*
 * Drives the community forum screens end to end under Robolectric, against a backend that is
 * started before each test. Each test logs in and opens the forum or the my-posts entry from the
 * member tab through open. It then clicks rows and builds each follow-on activity from the Intent
 * the app started. The fields backend, forumScreen, forum and list are set by setUp and open and
 * are shared by row, openDetail and pullUp, so open must run before any of those helpers. Results
 * are checked both on screen and in the backend's forum_posts table through post, and settle runs
 * after every test.
 */
package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.community_forum.CommunityForumActivity;
import com.dralezo.qinlaile.activity.community_forum.PostDetailActivity;
import com.dralezo.qinlaile.activity.communitybbs.MyPost;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;
import com.example.choicesamepic.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.Backend;
import server.Page;

/** Issue 15: the community forum, from the member tab (J53–J58). */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
	private Backend backend;
	/**
	 * Kept as the controller rather than only the activity, so the lifecycle test can pause, stop
	 * and destroy the forum screen and then check what stays registered.
	 */
	private ActivityController<CommunityForumActivity> forumScreen;
	private CommunityForumActivity forum;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the returned backend is what post, table, page and db calls below
		// read and change.
		backend = Host.startBackend();
	}

	/** Logs in, opens the member tab and clicks the entry (forum or my posts); waits for the list. */
	private CommunityForumActivity open(int entry) {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The member tab is clicked before the entry, the same path a user takes to reach the
		// forum or my posts.
		main.findViewById(R.id.huiyuan).performClick();
		main.findViewById(entry).performClick();
		// Robolectric records the start instead of launching the activity, so the Intent is read
		// back and built here; the forum then receives exactly the extras the app put on it.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunityForumActivity.class.getName(), started.getComponent().getClassName());
		forumScreen = Robolectric.buildActivity(CommunityForumActivity.class, started).setup();
		forum = forumScreen.get();
		list = (ListView) forum.findViewById(R.id.community_list);
		// Either outcome of the first load ends the wait: rows in the adapter, or the nodata view
		// shown. This lets the empty my-posts test use open as well.
		Host.waitFor(() -> list.getAdapter().getCount() > 0
				|| forum.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		return forum;
	}

	/** The row as the list shows it. */
	private View row(int pos) {
		// Idles the main looper so pending layout and adapter updates land before the list's
		// children are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// ListView only holds children for visible rows, so position maps to child index pos minus
		// the first visible position; for example, pos 4 with first visible 2 is child 2.
		int child = pos - list.getFirstVisiblePosition();
		if (child >= 0 && child < list.getChildCount()) {
			return list.getChildAt(child);
		}
		// A row that is off screen has no child, so the adapter builds a detached view; it shows
		// the same data but is not the view the list displays.
		return list.getAdapter().getView(pos, null, list);
	}

	private String rowText(int pos) {
		return Host.visibleTexts(row(pos)).toString();
	}

	/** Clicks a view of a row that opens the detail; builds the detail from the started Intent. */
	private PostDetailActivity openDetail(View clicked) {
		clicked.performClick();
		// The Intent is read from the forum activity, so clicked must be a view inside the forum's
		// list, not a view on another screen.
		Intent started = shadowOf(forum).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), started.getComponent().getClassName());
		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, started).setup().get();
		// the comments come with a reply of their own; a post counted "(0)" has none to wait for
		Host.waitFor(() -> !Host.visibleTexts(detail.findViewById(R.id.comment_list)).isEmpty()
				|| "(0)".equals(text(detail, R.id.comm_item_comment_text)));
		return detail;
	}

	private static int icon(View v, int id) {
		// getCreatedFromResId gives the drawable resource the ImageView was loaded from, which
		// lets the tests tell support_img from support_img_red.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static int icon(Activity a, int id) {
		return icon(a.getWindow().getDecorView(), id);
	}

	private static boolean waitForToast(String text) {
		// Only the latest toast's text is compared, so a toast shown earlier and then replaced by
		// another does not count.
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject post(int id) {
		// Looks up a row of the backend's forum_posts table by id; the tests use a null result to
		// show that a post was deleted.
		return backend.find("forum_posts", "id", id);
	}

	/** Scrolls to the list's end, drags the refresh view up and lets go: the next page loads. */
	private void pullUp() {
		// Selecting the last row brings the list to its end before the drag starts.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View pull = forum.findViewById(R.id.community_refresh_view);
		// The gesture goes down at y 500, moves to 400 and then to 100, and lifts there: a
		// 400-pixel upward drag with events 10 ms apart on the uptime clock.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	@After
	public void settle() {
		Host.settle();
	}

	// ---- J53

	@Test
	public void browsesTheForumAndOpensAPostWithItsComments() {
		open(R.id.community_forum_lin);
		assertEquals("社区论坛", text(forum, R.id.top_title));
		// The seeded forum holds five posts, so the first load fits on one page.
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(rowText(0), rowText(0).contains("求推荐小区附近的游泳培训班，孩子7岁。"));
		assertTrue(rowText(4).contains("周末小区组织亲子跳蚤市场，有兴趣的邻居一起来摆摊呀！"));
		// Row 4 carries two pictures, so img2 is shown and img3 stays gone.
		assertEquals(View.VISIBLE, row(4).findViewById(R.id.img2).getVisibility());
		assertEquals(View.GONE, row(4).findViewById(R.id.img3).getVisibility());
		row(4).findViewById(R.id.img2).performClick();
		Intent pictures = shadowOf(forum).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
		// Tapping the second picture opens the pager on both of the post's pictures, with
		// image_index 1 as the zero-based index of img2.
		assertEquals(2, pictures.getStringArrayListExtra("image_urls").size());
		assertEquals(1, pictures.getIntExtra("image_index", -1));

		// The detail is opened by clicking the content view; openDetail returns once the comment
		// list has text.
		PostDetailActivity detail = openDetail(row(4).findViewById(R.id.comm_item_content));
		String shown = Host.visibleTexts(detail).toString();
		assertTrue(shown, shown.contains("李芳"));
		assertTrue(shown.contains("周末小区组织亲子跳蚤市场，有兴趣的邻居一起来摆摊呀！"));
		assertEquals("(2)", text(detail, R.id.comm_item_comment_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hotreply_text).getVisibility());
		String comments = Host.visibleTexts(detail.findViewById(R.id.comment_list)).toString();
		// This checks that the first comment comes before the second. If the first were missing,
		// indexOf would give -1 and still pass this check, which is why the separate check below
		// it is needed.
		assertTrue(comments, comments.indexOf("在哪里集合？") < comments.indexOf("报名！家里有好多玩具"));
		assertTrue(comments.indexOf("在哪里集合？") >= 0);
		detail.findViewById(R.id.img2).performClick();
		assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("image_index", -1));
	}

	// ---- J54

	@Test
	public void writesAPostWithAPictureAndTheListShowsIt() throws Exception {
		open(R.id.community_forum_lin);
		forum.findViewById(R.id.write_post_img).performClick();
		// The writer is started for a result, and that result is what tells the forum to reload.
		ShadowActivity.IntentForResult toWrite = shadowOf(forum).getNextStartedActivityForResult();
		assertEquals(MyPost.class.getName(), toWrite.intent.getComponent().getClassName());
		MyPost write = Robolectric.buildActivity(MyPost.class, toWrite.intent).setup().get();

		// Submitting before any content is typed only shows a toast and does not finish the
		// writer.
		write.findViewById(R.id.post_submit).performClick();
		assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());

		write.findViewById(R.id.post_img1).performClick();
		Intent toPick = shadowOf(write).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), toPick.getComponent().getClassName());
		// A real 4 by 4 PNG is written to the cache dir, so the writer reads an actual file from
		// the path that is handed back.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "garden.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(picture.getAbsolutePath());
		// Hands back the selector's answer under select_result; after it the writer shows the next
		// picture slot, post_img2.
		shadowOf(write).receiveResult(toPick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		assertEquals(View.VISIBLE, write.findViewById(R.id.post_img2).getVisibility());

		((EditText) write.findViewById(R.id.post_content)).setText("小区花园的月季开了");
		write.findViewById(R.id.post_submit).performClick();
		assertTrue(waitForToast("发布成功"));
		assertTrue(write.isFinishing());

		// The writer's result code and Intent are delivered to the forum by hand, which leads it
		// to reload and show the new sixth row at the top.
		shadowOf(forum).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		Host.waitFor(() -> list.getAdapter().getCount() == 6);
		assertTrue(rowText(0), rowText(0).contains("小区花园的月季开了"));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.img1).getVisibility());
		// The new post is stored with id 7, user_id "1" and one picture in imgs.
		JSONObject saved = post(7);
		assertEquals("1", saved.optString("user_id"));
		assertEquals(1, saved.getJSONArray("imgs").length());
	}

	// ---- J55

	@Test
	public void commentsOnAPostAndTheListRowCountsIt() throws Exception {
		open(R.id.community_forum_lin);
		// Row 3 starts with one comment and is opened here from its comment area instead of its
		// content.
		assertEquals("(1)", text(row(3), R.id.comm_item_comment_text));
		PostDetailActivity detail = openDetail(row(3).findViewById(R.id.comm_item_comment_rela));
		TextView send = (TextView) detail.findViewById(R.id.iss_btn);
		assertFalse(send.hasOnClickListeners());

		((EditText) detail.findViewById(R.id.comment_edit)).setText("谢谢，周末去看看");
		send.performClick();
		assertTrue(waitForToast("评论成功"));
		assertEquals("(2)", text(detail, R.id.comm_item_comment_text));
		assertTrue(Host.visibleTexts(detail.findViewById(R.id.comment_list)).contains("谢谢，周末去看看"));
		// After a successful send, the count goes up by one, the new comment shows in the list and
		// the input is cleared.
		assertEquals("", text(detail, R.id.comment_edit));
		assertFalse(send.hasOnClickListeners());
		// List row 3 is post 2 in the table, and the new comment is the last entry of its comments
		// array.
		JSONArray comments = post(2).getJSONArray("comments");
		assertEquals("谢谢，周末去看看", comments.getJSONObject(comments.length() - 1).getString("content"));

		// Going back must update the list row to the new count with no manual refresh.
		detail.onBackPressed();
		Host.waitFor(() -> "(2)".equals(text(row(3), R.id.comm_item_comment_text)));
		assertEquals("(2)", text(row(3), R.id.comm_item_comment_text));
	}

	// ---- J56

	@Test
	public void likesAndUnlikesInTheListAndInTheDetail() throws Exception {
		open(R.id.community_forum_lin);
		// The same view object is read again after the like, so the row must change in place:
		// count "(1)" becomes "(2)" and the icon turns red.
		View bike = row(3);
		assertEquals(R.drawable.support_img, icon(bike, R.id.support));
		bike.findViewById(R.id.comm_item_support_rela).performClick();
		Host.waitFor(() -> "(2)".equals(text(bike, R.id.comm_item_support_text)));
		assertEquals("(2)", text(bike, R.id.comm_item_support_text));
		assertEquals(R.drawable.support_img_red, icon(bike, R.id.support));
		// The like is stored as user id "1" in post 2's supports array.
		assertTrue(post(2).getJSONArray("supports").toString().contains("\"1\""));

		View sunset = row(2);
		assertEquals("(1)", text(sunset, R.id.comm_item_support_text));
		// Row 2 (post 3) is already liked once, so it starts red, and the tap in the detail
		// unlikes it, bringing the count to "(0)" and emptying supports.
		assertEquals(R.drawable.support_img_red, icon(sunset, R.id.support));
		PostDetailActivity detail = openDetail(sunset.findViewById(R.id.right));
		detail.findViewById(R.id.comm_item_support_rela).performClick();
		Host.waitFor(() -> "(0)".equals(text(detail, R.id.comm_item_support_text)));
		assertEquals(R.drawable.support_img, icon(detail, R.id.support));
		assertEquals(0, post(3).getJSONArray("supports").length());

		// Leaving through the title bar's back button must carry the unlike back to the list row.
		detail.findViewById(R.id.left_back_btn).performClick();
		Host.waitFor(() -> "(0)".equals(text(row(2), R.id.comm_item_support_text)));
		assertEquals("(0)", text(row(2), R.id.comm_item_support_text));
		assertEquals(R.drawable.support_img, icon(row(2), R.id.support));

		// Once the forum is destroyed, no receiver may remain registered for the dataischange
		// action.
		forumScreen.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("dataischange")).isEmpty());
	}

	// ---- J57

	@Test
	public void reportsAPostWithATypeAndAReason() throws Exception {
		open(R.id.community_forum_lin);
		row(0).findViewById(R.id.comm_item_jubao).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The report dialog checks in order: the type first, then the reason; each missing one
		// only shows a toast and keeps the dialog open.
		dialog.findViewById(R.id.report_submit).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		// Checking msg2 is what gives report_type "2" in the saved report below.
		dialog.findViewById(R.id.msg2).performClick();
		assertTrue(((CheckBox) dialog.findViewById(R.id.msg2)).isChecked());
		dialog.findViewById(R.id.report_submit).performClick();
		assertEquals("请填写举报理由", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.report_des)).setText("广告内容");
		dialog.findViewById(R.id.report_submit).performClick();
		assertTrue(waitForToast("举报成功，我们会尽快处理"));
		assertFalse(dialog.isShowing());
		// Row 0 is post 5, and its first report holds the type from msg2 and the typed reason.
		JSONObject report = post(5).getJSONArray("reports").getJSONObject(0);
		assertEquals("2", report.getString("report_type"));
		assertEquals("广告内容", report.getString("report_reason"));

		// The same dialog is reached from the detail of row 1, which is post 4; there msg4 gives
		// type "4".
		PostDetailActivity detail = openDetail(row(1).findViewById(R.id.comm_item_content));
		detail.findViewById(R.id.comm_item_jubao).performClick();
		Dialog inDetail = ShadowDialog.getLatestDialog();
		inDetail.findViewById(R.id.report_submit).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		inDetail.findViewById(R.id.msg4).performClick();
		((EditText) inDetail.findViewById(R.id.report_des)).setText("已经找到失主");
		inDetail.findViewById(R.id.report_submit).performClick();
		// Here the test waits for the dialog to close rather than for a toast.
		assertTrue(Host.waitFor(() -> !inDetail.isShowing()));
		assertEquals("4", post(4).getJSONArray("reports").getJSONObject(0).getString("report_type"));
	}

	// ---- J58

	@Test
	public void viewsMyPostsAndDeletesOneAfterConfirming() {
		open(R.id.my_post);
		assertEquals("我的帖子", text(forum, R.id.top_title));
		// Only two posts belong to the logged-in user, and the delete control shows on their rows.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rowText(0).contains("捡到一串钥匙，放在物业前台了，失主请去认领。"));
		assertTrue(rowText(1).contains("有没有邻居知道附近哪里修自行车比较靠谱？"));

		row(0).findViewById(R.id.comm_item_delete_rela).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(confirm).getMessage().toString());
		// Cancelling the confirm leaves post 4 in the table.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(post(4));

		row(0).findViewById(R.id.comm_item_delete_rela).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitForToast("删除成功"));
		assertNull(post(4));
		// A confirmed delete removes post 4 from the table and its row from the list, so the other
		// post moves up to row 0.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rowText(0).contains("有没有邻居知道附近哪里修自行车比较靠谱？"));
	}

	@Test
	public void deletesTwoOfMyPostsConfirmedBeforeEitherReply() {
		// Keeps the normal forum handler and wraps it so that del requests wait 300 ms before
		// being handled; both deletes are then confirmed while the first is still pending.
		Page forumPage = backend.page("forum");
		backend.page("forum", r -> {
			if ("del".equals(r.act)) {
				Thread.sleep(300);
			}
			return forumPage.handle(r);
		});
		open(R.id.my_post);
		row(0).findViewById(R.id.comm_item_delete_rela).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		row(1).findViewById(R.id.comm_item_delete_rela).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both rows must go, so the second delete has to remove the post it was clicked on (post
		// 2), even though the first removal had not reached the list yet.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 0));
		assertNull(post(4));
		assertNull(post(2));
	}

	// ---- rules the jobs rest on

	@Test
	public void theForumLoadsPageByPageUntilNoMore() throws Exception {
		// Eight more posts with ids 100 to 107 and add_time 1700000000 + i, added to the five
		// already seeded, make thirteen.
		for (int i = 0; i < 8; i++) {
			backend.table("forum_posts").put(new JSONObject().put("id", 100 + i).put("user_id", "2")
					.put("village", "1").put("content", "旧帖" + i).put("imgs", new JSONArray()).put("add_time", 1700000000L + i));
		}
		open(R.id.community_forum_lin);
		// The first page holds 10 rows, so three are left for the next page.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(View.GONE, row(0).findViewById(R.id.comm_item_delete_rela).getVisibility());
		// The old proxy port is saved, then http.proxyPort is pointed at a port that was opened
		// and is already closed, so loads inside the try cannot connect; finally puts the old
		// value back.
		String proxyPort = System.getProperty("http.proxyPort");
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			pullUp();
			View pull = forum.findViewById(R.id.community_refresh_view);
			// The failed load must still end the pull, scrolling the refresh view back to 0, and
			// must add no rows.
			Host.waitFor(() -> pull.getScrollY() == 0);
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		assertEquals(10, list.getAdapter().getCount());
		pullUp();
		// With the proxy restored, the next pull loads the remaining three: 10 + 3 = 13.
		Host.waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals(13, list.getAdapter().getCount());
		pullUp();
		// A third pull finds nothing more, says so in a toast and leaves 13 rows.
		assertTrue(waitForToast("没有更多数据"));
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void withoutPostsMyPostsShowsNoData() throws Exception {
		// With the whole table removed, my posts has nothing to show.
		backend.db.remove("forum_posts");
		open(R.id.my_post);
		assertEquals(View.VISIBLE, forum.findViewById(R.id.nodata).getVisibility());
		assertEquals(0, list.getAdapter().getCount());

		backend.table("forum_posts").put(new JSONObject().put("id", 100).put("user_id", "1").put("village", "1")
				.put("content", "新帖").put("imgs", new JSONArray()).put("add_time", 1700000000L));
		// After a post by user "1" is added, the header refresh is called directly instead of
		// dragging.
		forum.onHeaderRefresh((PullToRefreshView) forum.findViewById(R.id.community_refresh_view));
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals(View.GONE, forum.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void aPostWithoutCommentsHidesTheHotReplies() {
		open(R.id.community_forum_lin);
		// Row 0 has no comments, so openDetail returns on the "(0)" count, and the hot replies
		// header stays hidden.
		PostDetailActivity detail = openDetail(row(0).findViewById(R.id.comm_item_content));
		assertEquals(View.GONE, detail.findViewById(R.id.hotreply_text).getVisibility());
		assertEquals("(0)", text(detail, R.id.comm_item_comment_text));
	}
}
