/*
 * Robolectric tests of property repairs. They cover the property tab's company card, public and
 * personal repair reports with photos, and liking and commenting on public repairs. They also
 * cover My repairs with its three tabs and paging, and rating a finished repair. Each step builds
 * the next activity from the Intent the previous one started (next) and hands results back with
 * receiveResult, since Robolectric records started activities instead of running them. Photos are
 * real JPEG files; pickPhoto answers the popup, the picker or camera, and the crop in turn.
 * Several tests swap backend page handlers, often wrapping the saved original, to send missing
 * fields or error codes.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.LoginActivity;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.associator.my_repair.AllRepairFragment;
import com.dralezo.qinlaile.activity.associator.my_repair.MyRepairActivity;
import com.dralezo.qinlaile.activity.associator.my_repair.PublicRepairFragment;
import com.dralezo.qinlaile.activity.associator.my_repair.RepairDetailActivity;
import com.dralezo.qinlaile.activity.associator.my_repair.RepairEvaluate;
import com.dralezo.qinlaile.activity.propertyreqair.PersonalReActivity;
import com.dralezo.qinlaile.activity.propertyreqair.PersonalRepairDetail;
import com.dralezo.qinlaile.activity.propertyreqair.PersonalRepairListActivity;
import com.dralezo.qinlaile.activity.propertyreqair.PublicPostDetailActivity;
import com.dralezo.qinlaile.activity.propertyreqair.PublicReActivity;
import com.dralezo.qinlaile.activity.propertyreqair.PublicRepairListActivity;
import com.dralezo.qinlaile.activity.util.RoutePlanActivity;
import com.dralezo.qinlaile.activity.view.PullToRefreshView;
import com.example.choicesamepic.MultiImageSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.Json;
import server.Page;

@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {
	/**
	 * Set in setUp before each test; tests read saved rows through find and table and swap
	 * handlers through page.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
	}

	// ---- helpers

	/** Logs in, opens the property tab and waits for the company's details. */
	private MainActivity propertyTab() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.property).performClick();
		// Page 1 of the main pager is the property tab; it counts as loaded once it shows the
		// company name.
		assertTrue(Host.waitFor(() -> Host.visibleTexts(page(main, 1)).contains("安居物业服务有限公司")));
		return main;
	}

	/** The view of the page at index of the activity's pager (pager id given). */
	private static View page(FragmentActivity activity, int pagerId, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// getView is null while the fragment has no view yet, which is why some waits test
		// repairTab for null.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** The view of MainActivity's tab at index. */
	private static View page(MainActivity main, int index) {
		return page(main, R.id.main_viewpager, index);
	}

	/** The view of My repairs' tab (0 all, 1 public, 2 personal). */
	private static View repairTab(MyRepairActivity activity, int tab) {
		return page(activity, R.id.myrepair_viewpager, tab);
	}

	/** The fragment of My repairs' tab (0 all, 1 public, 2 personal). */
	private static Fragment repairFragment(MyRepairActivity activity, int tab) {
		// Gives the fragment itself, for tests that call its refresh callbacks directly.
		return ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.myrepair_viewpager)).getAdapter()).getItem(tab);
	}

	/** The activity the given one started last, built with the Intent it made. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the next started Intent; tests that later call receiveResult peek the request
		// Intent first so they keep it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of each row the list's adapter shows. */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// The adapter is checked on each pass, so an unset adapter gives an empty list instead of
		// an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(Host.visibleTexts(row(list, i)));
		}
		return rows;
	}

	/** The shown row view at position, laid out by the list (or made by its adapter if not shown). */
	private static View row(ListView list, int position) {
		// Positions become child indexes by subtracting the first visible position: first visible
		// 3 and position 5 give child 2. A laid-out child is preferred so clicks reach its
		// listeners and tests can watch its texts change; rows off screen come from a fresh
		// getView.
		int child = position - list.getFirstVisiblePosition();
		if (child >= 0 && child < list.getChildCount()) {
			return list.getChildAt(child);
		}
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of the row showing text. */
	private static int rowWith(ListView list, String text) {
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// contains on the row's text list needs one whole text to match, not a substring.
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		// Fails the test, listing every row, when no row shows the text.
		throw new AssertionError(text + " not in " + rows);
	}

	private static boolean listShows(ListView list, String text) {
		for (List<String> r : rows(list)) {
			if (r.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void click(ListView list, int position) {
		// The adapter's own item id is passed, not the position.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	private static boolean toasted(String text) {
		// Only the latest toast counts, so an earlier one with the same text stops matching once
		// another toast follows.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** A real small JPEG file. */
	private static File photo(File file) throws IOException {
		// Parent folders are made first so ImageIO can create the file.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 36; y++) {
				// Red 5x, green 7y, blue 90; at the far corner (x 47, y 35) red is 235 and green
				// 245, so each stays within 0 to 255.
				image.setRGB(x, y, (x * 5) << 16 | (y * 7) << 8 | 90);
			}
		}
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** Taps the form's photo, picks from the popup, and answers the picker and the crop as they would. */
	private static void pickPhoto(Activity form, int photoId, int source, File gallery) throws IOException {
		// The photo view opens a popup; source is the id of its camera or gallery entry.
		form.findViewById(photoId).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(source).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		Uri picture;
		if (source == R.id.camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			picture = null;
			// When the capture Intent names an output, a JPEG is written at the path MediaScanner
			// recorded and its file Uri is the taken picture; otherwise picture stays null.
			if (asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
				picture = Uri.fromFile(photo(new File(MediaScanner.scanned)));
			}
			// A camera that writes to an output returns no data Intent, so null is sent.
			shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			picture = Uri.fromFile(gallery);
			// The gallery answers with the chosen file's Uri as data.
			shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
		}
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		// If nothing more was started, as in the missing-storage case, there is no crop to answer.
		if (crop == null) {
			return;
		}
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop must be asked for the same picture the camera or gallery step gave.
		assertEquals(picture, crop.intent.getData());
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath())));
	}

	private static File galleryPhoto(String name) throws IOException {
		return photo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name));
	}

	/** Logs in and opens My repairs from the member tab. */
	private static MyRepairActivity myRepairs() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.huiyuan).performClick();
		// Page 4 of the main pager is the member tab, which holds the My repairs entry.
		page(main, 4).findViewById(R.id.i_repair).performClick();
		return next(main, MyRepairActivity.class);
	}

	/** Adds five older repairs of the resident, so that All has a second page. */
	private void olderRepairs() throws Exception {
		JSONArray repairs = backend.table("repairs");
		for (int i = 0; i < 5; i++) {
			// Each copy reparses row 4, so it is a separate object; only id 100 to 104, desc and
			// add_time 1700000000 to 1700000004 differ, and the owner stays that of row 4.
			repairs.put(new JSONObject(repairs.getJSONObject(4).toString()).put("id", 100 + i).put("desc", "旧报修" + i)
					.put("add_time", 1700000000 + i));
		}
	}

	private JSONObject repairWith(String desc) {
		return backend.find("repairs", "desc", desc);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The device's media provider as far as a camera Intent with a file output needs it: the
	 * platform has it scan the file and sends the camera its content Uri; the file is kept here.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static so the path set in call is still there when pickPhoto reads it; null before the
		 * first call.
		 */
		static String scanned;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The argument is kept as the file path pickPhoto writes the picture to.
			scanned = arg;
			Bundle out = new Bundle();
			// A fixed content Uri is sent back for the file.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void settle() {
		Host.settle();
	}

	// ---- the jobs

	@Test
	public void viewsThePropertyCompanyAndCallsIt() {
		MainActivity main = propertyTab();
		List<String> texts = Host.visibleTexts(page(main, 1));
		// The company card shows hours, phone and office address from the backend.
		assertTrue(texts.contains("营业时间: 08:00-18:00"));
		assertTrue(texts.contains("联系电话: 0755-26001234"));
		assertTrue(texts.contains("深圳市南山区科技园路18号阳光花园物业中心"));
		// The phone icon starts a dial Intent for the company number and does not place the call.
		main.findViewById(R.id.propertyde_telephone_icon).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26001234", dial.getDataString());
		main.findViewById(R.id.propertyde_loaction_icon).performClick();
		Intent route = shadowOf(main).getNextStartedActivity();
		// The location icon opens route planning with the office address as endlocation.
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("深圳市南山区科技园路18号阳光花园物业中心", route.getStringExtra("endlocation"));
	}

	@Test
	public void reportsAPublicRepairWithAPhoto() throws Exception {
		MainActivity main = propertyTab();
		// From the property tab to the public repair list, then its report button, then the form.
		main.findViewById(R.id.gonggaobaoxiu_btn).performClick();
		PublicRepairListActivity list = next(main, PublicRepairListActivity.class);
		list.findViewById(R.id.publicre_commit).performClick();
		PublicReActivity form = next(list, PublicReActivity.class);
		type(form, R.id.jians, "5栋门禁刷卡没反应");
		pickPhoto(form, R.id.publicre_img1, R.id.img, galleryPhoto("door.jpg"));
		form.findViewById(R.id.publicre_commit).performClick();
		assertTrue(Host.waitFor(() -> toasted("报修提交成功")));
		JSONObject saved = repairWith("5栋门禁刷卡没反应");
		// Type 1 marks a public repair; an img path under upload/ shows the photo was stored.
		assertEquals("1", saved.optString("type"));
		assertTrue(saved.optString("img").startsWith("upload/"));
		assertTrue(form.isFinishing());

		// After saving, the form closes and starts My repairs, whose All tab lists the new repair;
		// a fresh public list lists it too.
		MyRepairActivity mine = next(form, MyRepairActivity.class);
		ListView all = (ListView) repairTab(mine, 0).findViewById(R.id.repair_list);
		assertTrue(Host.waitFor(() -> listShows(all, "5栋门禁刷卡没反应")));
		PublicRepairListActivity again = Robolectric.buildActivity(PublicRepairListActivity.class).setup().get();
		ListView publicList = (ListView) again.findViewById(R.id.publiclist);
		assertTrue(Host.waitFor(() -> listShows(publicList, "5栋门禁刷卡没反应")));
	}

	@Test
	public void reportsAPersonalRepairWithAPhoto() throws Exception {
		MainActivity main = propertyTab();
		main.findViewById(R.id.gerenbaoxiu_btn).performClick();
		PersonalRepairListActivity list = next(main, PersonalRepairListActivity.class);
		list.findViewById(R.id.personal_commit).performClick();
		PersonalReActivity form = next(list, PersonalReActivity.class);
		// The form opens filled with the resident's address and login mobile.
		assertEquals("广东省深圳市南山区阳光花园3栋2单元501", ((TextView) form.findViewById(R.id.detail)).getText().toString());
		assertEquals(Host.RESIDENT_MOBILE, ((TextView) form.findViewById(R.id.phone_num)).getText().toString());
		type(form, R.id.phone_num, "13912345678");
		type(form, R.id.qingkuan, "主卧空调不制冷");
		// The camera path needs mounted storage and a provider under the MediaStore authority,
		// which MediaScanner plays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		pickPhoto(form, R.id.personalre_img1, R.id.camera, null);
		form.findViewById(R.id.personalre_commit).performClick();
		assertTrue(Host.waitFor(() -> toasted("报修提交成功")));
		JSONObject saved = repairWith("主卧空调不制冷");
		// Type 2 marks a personal repair; the edited phone and the filled-in address are what get
		// saved.
		assertEquals("2", saved.optString("type"));
		assertEquals("13912345678", saved.optString("tel"));
		assertEquals("广东省深圳市南山区阳光花园3栋2单元501", saved.optString("address"));
		assertTrue(saved.optString("img").startsWith("upload/"));
		next(form, MyRepairActivity.class);

		PersonalRepairListActivity again = Robolectric.buildActivity(PersonalRepairListActivity.class).setup().get();
		ListView personalList = (ListView) again.findViewById(R.id.personallist);
		assertTrue(Host.waitFor(() -> listShows(personalList, "主卧空调不制冷")));
	}

	@Test
	public void browsesPublicRepairsAndOpensOne() {
		MainActivity main = propertyTab();
		main.findViewById(R.id.gonggaobaoxiu_btn).performClick();
		PublicRepairListActivity list = next(main, PublicRepairListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.publiclist);
		// Four repairs show in the public list, and one seeded repair is not among them.
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4));
		assertFalse(listShows(rows, "6栋楼道墙皮脱落"));
		// Tapping the row's content view opens the detail.
		row(rows, rowWith(rows, "3栋电梯按钮失灵，按了没反应")).findViewById(R.id.comm_item_content).performClick();
		PublicPostDetailActivity detail = next(list, PublicPostDetailActivity.class);
		assertTrue(Host.waitFor(() -> Host.visibleTexts(detail).contains("希望尽快修好")));
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.contains("同样遇到过"));
		assertTrue(texts.contains("已通知电梯维保单位，明天上午到场检修。"));
		assertTrue(texts.contains("安居物业客服"));
		// The detail shows both comments, the property's reply and its author, and a count of (2).
		assertTrue(texts.contains("(2)"));
	}

	@Test
	public void likesAPublicRepairInTheListAndTheDetail() {
		MainActivity main = propertyTab();
		main.findViewById(R.id.gonggaobaoxiu_btn).performClick();
		PublicRepairListActivity list = next(main, PublicRepairListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.publiclist);
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
		int pos = rowWith(rows, "中心花园的喷水池水泵漏水");
		View liked = row(rows, pos);
		TextView count = (TextView) liked.findViewById(R.id.comm_item_support_text);
		// The resident already likes this repair, so the count starts at (1).
		assertEquals("(1)", count.getText().toString());
		liked.findViewById(R.id.comm_item_support_rela).performClick();
		// The first tap removes the like, giving (0) and an empty supports array; the second adds
		// it back with "1" as the only supporter.
		assertTrue(Host.waitFor(() -> "(0)".equals(count.getText().toString())));
		assertEquals(0, backend.find("repairs", "id", "3").optJSONArray("supports").length());
		liked.findViewById(R.id.comm_item_support_rela).performClick();
		assertTrue(Host.waitFor(() -> "(1)".equals(count.getText().toString())));
		assertEquals("1", backend.find("repairs", "id", "3").optJSONArray("supports").optString(0));

		int first = rowWith(rows, "1栋大堂的感应灯坏了，晚上很黑");
		// The detail opened from the row's right part has its own like button; a like there makes
		// 2 supporters.
		row(rows, first).findViewById(R.id.right).performClick();
		PublicPostDetailActivity detail = next(list, PublicPostDetailActivity.class);
		TextView detailCount = (TextView) detail.findViewById(R.id.comm_item_support_text);
		assertEquals("(1)", detailCount.getText().toString());
		detail.findViewById(R.id.comm_item_support_rela).performClick();
		assertTrue(Host.waitFor(() -> "(2)".equals(detailCount.getText().toString())));
		assertEquals(2, backend.find("repairs", "id", "1").optJSONArray("supports").length());
		detail.findViewById(R.id.left_back_btn).performClick();
		// Back in the list, the row shows the new count with no manual refresh.
		assertTrue(Host.waitFor(() -> "(2)".equals(((TextView) row(rows, first).findViewById(R.id.comm_item_support_text)).getText().toString())));
	}

	@Test
	public void commentsOnAPublicRepair() {
		MainActivity main = propertyTab();
		main.findViewById(R.id.gonggaobaoxiu_btn).performClick();
		PublicRepairListActivity list = next(main, PublicRepairListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.publiclist);
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0));
		int pos = rowWith(rows, "1栋大堂的感应灯坏了，晚上很黑");
		row(rows, pos).findViewById(R.id.comm_item_comment_rela).performClick();
		Intent intent = shadowOf(list).peekNextStartedActivity();
		// The comment button opens the detail with the showinput extra.
		assertEquals("showinput", intent.getStringExtra("showinput"));
		PublicPostDetailActivity detail = next(list, PublicPostDetailActivity.class);
		assertTrue(Host.waitFor(() -> Host.visibleTexts(detail).contains("确实，晚上回家看不清")));
		// Sending with the box empty adds nothing, so there is still one comment.
		detail.findViewById(R.id.iss_btn).performClick();
		assertEquals(1, backend.find("repairs", "id", "1").optJSONArray("comments").length());
		type(detail, R.id.comment_edit, "楼上也是这样吧");
		((EditText) detail.findViewById(R.id.comment_edit)).getText().delete(6, 7);
		detail.findViewById(R.id.iss_btn).performClick();
		assertTrue(Host.waitFor(() -> toasted("评论成功")));
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.contains("楼上也是这样"));
		assertTrue(texts.contains("(2)"));
		// After sending, the box is cleared and the count reads (2).
		assertEquals("", ((EditText) detail.findViewById(R.id.comment_edit)).getText().toString());
		JSONArray comments = backend.find("repairs", "id", "1").optJSONArray("comments");
		assertEquals("楼上也是这样", comments.optJSONObject(comments.length() - 1).optString("content"));
		detail.onBackPressed();
		// After back, the list row shows the new comment count.
		assertTrue(Host.waitFor(() -> "(2)".equals(((TextView) row(rows, pos).findViewById(R.id.comm_item_comment_text)).getText().toString())));
	}

	@Test
	public void browsesPersonalRepairsAndOpensOne() {
		MainActivity main = propertyTab();
		main.findViewById(R.id.gerenbaoxiu_btn).performClick();
		PersonalRepairListActivity list = next(main, PersonalRepairListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.personallist);
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4));
		click(rows, rowWith(rows, "阳台晾衣架卡住"));
		PersonalRepairDetail detail = next(list, PersonalRepairDetail.class);
		assertTrue(Host.waitFor(() -> Host.visibleTexts(detail).contains("师傅很耐心，就是来得有点晚")));
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.contains("阳台晾衣架卡住"));
		assertTrue(texts.contains("晾衣架钢丝已更换。"));
		assertTrue(texts.contains("很满意"));
		// This repair has a reply, the owner's rating and a second image.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.report_img2).getVisibility());

		// The original handler is saved so each wrapper below calls it, not the previous wrapper.
		Page detailPage = backend.page("personRepairsDetail");
		// Reply and lists come as empty objects: the property reply and the owner's stars both
		// stay hidden.
		backend.page("personRepairsDetail", r -> detailPage.handle(r).put("replay", new JSONObject()).put("lists", new JSONObject()));
		click(rows, rowWith(rows, "厨房水龙头漏水"));
		PersonalRepairDetail open = next(list, PersonalRepairDetail.class);
		assertTrue(Host.waitFor(() -> Host.visibleTexts(open).contains("厨房水龙头漏水")));
		assertEquals(View.GONE, open.findViewById(R.id.wuye_context).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.yezhu_star).getVisibility());

		// no reply yet: the server sends an empty one, and the owner's rating still shows
		backend.page("personRepairsDetail", r -> detailPage.handle(r).put("replay", ""));
		click(rows, rowWith(rows, "阳台晾衣架卡住"));
		PersonalRepairDetail unanswered = next(list, PersonalRepairDetail.class);
		assertTrue(Host.waitFor(() -> Host.visibleTexts(unanswered).contains("师傅很耐心，就是来得有点晚")));
		assertEquals(View.GONE, unanswered.findViewById(R.id.wuye_context).getVisibility());
	}

	@Test
	public void viewsMyRepairsByKindPagedAndOpensOne() throws Exception {
		olderRepairs();
		MyRepairActivity mine = myRepairs();
		ListView all = (ListView) repairTab(mine, 0).findViewById(R.id.repair_list);
		// With five older copies added, All shows 10 rows on page 1.
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 10));
		AllRepairFragment allTab = (AllRepairFragment) repairFragment(mine, 0);
		// The footer refresh is called directly instead of by a drag; page 2 adds one row, the
		// oldest copy.
		allTab.onFooterRefresh((PullToRefreshView) allTab.getView().findViewById(R.id.repair_refresh_view));
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 11));
		assertTrue(listShows(all, "旧报修0"));

		mine.findViewById(R.id.repair_public).performClick();
		// Public shows 2 and personal 9, which together make the 11 rows of All.
		assertTrue(Host.waitFor(() -> repairTab(mine, 1) != null
				&& ((ListView) repairTab(mine, 1).findViewById(R.id.repair_list)).getAdapter().getCount() == 2));
		ListView pub = (ListView) repairTab(mine, 1).findViewById(R.id.repair_list);
		assertTrue(listShows(pub, "北门道闸抬杆不灵"));
		mine.findViewById(R.id.repair_personal).performClick();
		assertTrue(Host.waitFor(() -> repairTab(mine, 2) != null
				&& ((ListView) repairTab(mine, 2).findViewById(R.id.repair_list)).getAdapter().getCount() == 9));

		click(all, rowWith(all, "卫生间下水道堵塞"));
		RepairDetailActivity detail = next(mine, RepairDetailActivity.class);
		List<String> texts = Host.visibleTexts(detail);
		assertTrue(texts.contains("卫生间下水道堵塞"));
		assertTrue(texts.contains("维修中"));
		assertTrue(texts.contains("维修师傅已上门，需更换管件，明天完工。"));
		// A repair still in progress offers no rating button.
		assertEquals(View.GONE, detail.findViewById(R.id.repair_detail_evaluate).getVisibility());
	}

	@Test
	public void ratesAFinishedRepair() throws Exception {
		// Two gallery images for the picker to list.
		galleryPhoto("socket1.jpg");
		galleryPhoto("socket2.jpg");
		olderRepairs();
		MyRepairActivity mine = myRepairs();
		ListView all = (ListView) repairTab(mine, 0).findViewById(R.id.repair_list);
		assertTrue(Host.waitFor(() -> listShows(all, "客厅插座没电")));
		AllRepairFragment allTab = (AllRepairFragment) repairFragment(mine, 0);
		PullToRefreshView pull = (PullToRefreshView) allTab.getView().findViewById(R.id.repair_refresh_view);
		allTab.onFooterRefresh(pull);
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 11));
		click(all, rowWith(all, "客厅插座没电"));
		// Both request Intents are peeked before next consumes them, so results can be sent back
		// later.
		Intent detailIntent = shadowOf(mine).peekNextStartedActivityForResult().intent;
		RepairDetailActivity detail = next(mine, RepairDetailActivity.class);
		assertTrue(Host.visibleTexts(detail).contains("未评价"));
		detail.findViewById(R.id.repair_detail_evaluate).performClick();
		Intent rateIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		RepairEvaluate rate = next(detail, RepairEvaluate.class);

		((RatingBar) rate.findViewById(R.id.evaluate_star)).setRating(4f);
		// Four stars show their label at once.
		assertEquals("很满意", ((TextView) rate.findViewById(R.id.repair_evaluate)).getText().toString());
		type(rate, R.id.repaie_desc, "电工很专业，半小时修好");
		rate.findViewById(R.id.img1).performClick();
		Intent pickIntent = shadowOf(rate).peekNextStartedActivityForResult().intent;
		MultiImageSelectorActivity picker = next(rate, MultiImageSelectorActivity.class);
		// The picker's list and confirm button are found by type, the first of each in a
		// depth-first walk.
		ListView images = findList(picker.getWindow().getDecorView());
		click(images, 0);
		click(images, 1);
		findButton(picker.getWindow().getDecorView()).performClick();
		shadowOf(rate).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// With two images chosen, the third slot shows.
		assertEquals(View.VISIBLE, rate.findViewById(R.id.img3).getVisibility());

		rate.findViewById(R.id.repair_evaluate_submit).performClick();
		assertTrue(Host.waitFor(() -> toasted("评价成功")));
		assertTrue(rate.isFinishing());
		// The rating screen closes with result code 10002, which the detail is then given.
		assertEquals(10002, shadowOf(rate).getResultCode());
		JSONObject saved = backend.find("repairs", "id", "7");
		assertEquals("1", saved.optString("is_comment"));
		JSONObject evaluation = saved.optJSONObject("evaluation");
		assertEquals(4.0, evaluation.optDouble("star"), 0.01);
		assertEquals("电工很专业，半小时修好", evaluation.optString("content"));
		// Saved: is_comment 1 and an evaluation with 4 stars, the text and both images.
		assertEquals(2, evaluation.optJSONArray("images").length());

		shadowOf(detail).receiveResult(rateIntent, 10002, shadowOf(rate).getResultIntent());
		assertTrue(Host.visibleTexts(detail).contains("已评价"));
		assertEquals(View.GONE, detail.findViewById(R.id.repair_detail_evaluate).getVisibility());

		// Passing the detail's result back makes My repairs reload page 1 with 10 rows; page 2 is
		// then fetched anew, back to 11.
		shadowOf(mine).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 10));
		allTab.onFooterRefresh(pull);
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 11));
	}

	private static ListView findList(View view) {
		// Depth-first over children in order; the first ListView found wins, null if there is
		// none.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Button findButton(View view) {
		// Depth-first like findList; the first Button found wins, null if there is none.
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---- rules and error paths

	@Test
	public void propertyTabNeedsALogin() {
		// Built without logging in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.property).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repairFormsCheckTheirFieldsBeforeSending() throws Exception {
		Host.logIn();
		// Row count kept so the end can show nothing was saved.
		int before = backend.table("repairs").length();
		PublicReActivity pub = Robolectric.buildActivity(PublicReActivity.class).setup().get();
		pub.findViewById(R.id.publicre_commit).performClick();
		assertTrue(toasted("请填写你的描述。详细地址或报修信息"));
		// Text of spaces only gets the same prompt as empty text.
		type(pub, R.id.jians, "   ");
		pub.findViewById(R.id.publicre_commit).performClick();
		assertTrue(toasted("请填写你的描述。详细地址或报修信息"));
		type(pub, R.id.jians, "路灯不亮");
		pub.findViewById(R.id.publicre_commit).performClick();
		assertTrue(toasted("请选择照片"));
		// The repair page now answers with error code 10002 and a message.
		backend.page("repair", r -> Json.code(10002, "提交失败，请稍后再试"));
		pickPhoto(pub, R.id.publicre_img1, R.id.img, galleryPhoto("lamp.jpg"));
		// While on, Robolectric throws if a started activity cannot be resolved, so the failed
		// submit must start none; it is switched off again after.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pub.findViewById(R.id.publicre_commit).performClick();
		assertTrue(Host.waitFor(() -> toasted("提交失败，请稍后再试")));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		PersonalReActivity personal = Robolectric.buildActivity(PersonalReActivity.class).setup().get();
		// The address field is filled in, so it is cleared here.
		type(personal, R.id.detail, "");
		personal.findViewById(R.id.personalre_commit).performClick();
		assertTrue(toasted("请填写你的详细地址"));
		type(personal, R.id.detail, "3栋2单元501");
		type(personal, R.id.phone_num, "");
		personal.findViewById(R.id.personalre_commit).performClick();
		assertTrue(toasted("请填写你的联系电话"));
		// Ten digits fails the phone format check.
		type(personal, R.id.phone_num, "1380013800");
		personal.findViewById(R.id.personalre_commit).performClick();
		assertTrue(toasted("手机号码格式错误"));
		type(personal, R.id.phone_num, Host.RESIDENT_MOBILE);
		personal.findViewById(R.id.personalre_commit).performClick();
		assertTrue(toasted("请填写你的报修信息"));
		type(personal, R.id.qingkuan, "水管漏水");
		personal.findViewById(R.id.personalre_commit).performClick();
		assertTrue(toasted("请选择照片"));

		// With storage removed, the camera path toasts and pickPhoto finds no crop to answer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pickPhoto(personal, R.id.personalre_img1, R.id.camera, null);
		assertTrue(toasted("未找到存储卡，无法存储照片！"));
		// None of the attempts saved a repair.
		assertEquals(before, backend.table("repairs").length());

		// Back asks first; the form stays open until the negative button is clicked.
		personal.onBackPressed();
		assertEquals("是否放弃对资料的修改？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(personal.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> personal.isFinishing()));
	}

	@Test
	public void emptyRepairListsShowNoDataAndOfferAReport() throws Exception {
		Host.logIn();
		JSONArray repairs = backend.table("repairs");
		for (int i = 0; i < repairs.length(); i++) {
			// Every repair is given mid 3, so the lists the resident sees come back empty.
			repairs.optJSONObject(i).put("mid", "3");
		}
		PersonalRepairListActivity personal = Robolectric.buildActivity(PersonalRepairListActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> personal.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));

		MyRepairActivity mine = Robolectric.buildActivity(MyRepairActivity.class).setup().get();
		View none = repairTab(mine, 0).findViewById(R.id.nodata_Rela);
		assertTrue(Host.waitFor(() -> none.getVisibility() == View.VISIBLE));
		// The no-data view asks for confirmation; its negative button leads to the public report
		// form.
		repairTab(mine, 0).findViewById(R.id.nodata).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定去报修？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
		assertEquals(PublicReActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myRepairsStayInStepAfterABadReply() throws Exception {
		olderRepairs();
		Page myRepairsPage = backend.page("myRepairs");
		AtomicBoolean noLists = new AtomicBoolean();
		// While noLists is set, only the next request gets a bare ok reply without lists;
		// getAndSet clears the flag so later requests get the real reply.
		backend.page("myRepairs", r -> noLists.getAndSet(false) ? Json.ok() : myRepairsPage.handle(r));
		MyRepairActivity mine = myRepairs();
		ListView all = (ListView) repairTab(mine, 0).findViewById(R.id.repair_list);
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 10));
		AllRepairFragment allTab = (AllRepairFragment) repairFragment(mine, 0);
		PullToRefreshView pull = (PullToRefreshView) allTab.getView().findViewById(R.id.repair_refresh_view);
		noLists.set(true);
		allTab.onFooterRefresh(pull);
		// The bad reply has been handled once the flag is cleared and the latest dialog is hidden.
		assertTrue(Host.waitFor(() -> !noLists.get() && !ShadowDialog.getLatestDialog().isShowing()));
		allTab.onFooterRefresh(pull);
		// The next footer refresh still asks for page 2: 10 rows become 11, nothing skipped.
		assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 11));

		mine.findViewById(R.id.repair_public).performClick();
		assertTrue(Host.waitFor(() -> repairTab(mine, 1) != null
				&& ((ListView) repairTab(mine, 1).findViewById(R.id.repair_list)).getAdapter().getCount() == 2));
		ListView pub = (ListView) repairTab(mine, 1).findViewById(R.id.repair_list);
		backend.page("myRepairs", r -> {
			JSONObject reply = myRepairsPage.handle(r);
			if ("1".equals(r.get("type"))) {
				// In type 1 replies, the second item loses is_comment.
				reply.getJSONArray("lists").getJSONObject(1).remove("is_comment");
			}
			return reply;
		});
		PublicRepairFragment pubTab = (PublicRepairFragment) repairFragment(mine, 1);
		pubTab.onHeaderRefresh((PullToRefreshView) pubTab.getView().findViewById(R.id.repair_refresh_view));
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After that refresh the public list lays out one row.
		assertEquals(1, pub.getChildCount());
	}

	@Test
	public void ratingNeedsStarsAndText() {
		Host.logIn();
		// Built directly with repair 7 as rid.
		RepairEvaluate rate = Robolectric.buildActivity(RepairEvaluate.class,
				new Intent().putExtra("rid", "7")).setup().get();
		rate.findViewById(R.id.repair_evaluate_submit).performClick();
		// On an empty form the text prompt comes first.
		assertTrue(toasted("请填写评价信息"));
		((RatingBar) rate.findViewById(R.id.evaluate_star)).setRating(0f);
		type(rate, R.id.repaie_desc, "还行");
		rate.findViewById(R.id.repair_evaluate_submit).performClick();
		// Zero stars with text gets a prompt for stars.
		assertTrue(toasted("请填写评星数"));
		assertFalse(rate.isFinishing());
		// Nothing is saved: the repair still has no evaluation.
		assertNull(backend.find("repairs", "id", "7").optJSONObject("evaluation"));
	}
}
