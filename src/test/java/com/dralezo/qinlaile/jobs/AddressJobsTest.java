/*
 * Drives the address screens end to end under Robolectric. It covers binding the home community
 * through the province, city, district and community pickers, changing the service address from
 * settings, accepting or choosing the home city, and adding, editing, deleting and setting the
 * default of shipping addresses. Each test talks to a fresh backend and waits for replies with
 * Host.waitFor. Pickers started for a result are built from the started Intent, a row is tapped,
 * and backTo passes the result back. List dialogs and popups are found by scanning shown dialogs
 * and window roots, and pickInDialog keeps the rows it last tapped in a static field so it can
 * tell when the next level's list has replaced them.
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
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.AlterServerLocationActivity;
import com.dralezo.qinlaile.activity.BindingLocationActivity;
import com.dralezo.qinlaile.activity.ChoiceCityAndProviceActivity;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.RegistActivity;
import com.dralezo.qinlaile.activity.associator.EditAndAddReceiptAddressActivity;
import com.dralezo.qinlaile.activity.associator.ReceiptAddressActivity;
import com.dralezo.qinlaile.activity.setting.SettingActivity;
import com.dralezo.qinlaile.activity.sort.ChoiceCountryActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Backend;

/** Issue 8: the home address and community, the service address, the home city, the shipping addresses. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * Replaced by a fresh backend in each setUp.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
		// Reset so that rows left by the previous test are not taken for the current dialog's
		// earlier list.
		lastPicked = new ArrayList<String>();
	}

	/** Lets replies still on their way land while the app still stands (not in the next test's set-up). */
	@After
	public void settle() {
		Host.settle();
	}

	// ---- J07 bind the home address and community ----

	@Test
	public void newUserBindsHomeAddressFromThePropertyTab() throws Exception {
		// A freshly registered user has no community, so the property tab asks first.
		register("13700137000", "王新");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.property).performClick();
		AlertDialog ask = question();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("您还未填写地址信息"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the question starts binding location with type 1.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("type", 0));
		BindingLocationActivity bind = Robolectric.buildActivity(BindingLocationActivity.class, open).setup().get();

		// Each pick goes through the real picker screen; the row index selects the item named in
		// the trailing comment.
		pick(bind, R.id.choice_provice, ChoiceCityAndProviceActivity.class, R.id.mlist, 0); // 广东省
		pick(bind, R.id.choice_city, ChoiceCityAndProviceActivity.class, R.id.mlist, 0); // 深圳市
		pick(bind, R.id.choice_qu, ChoiceCountryActivity.class, R.id.country_list, 0); // 南山区
		pick(bind, R.id.choice_xiaoqu, ChoiceCountryActivity.class, R.id.country_list, 1); // 海景苑
		((EditText) bind.findViewById(R.id.detail_location)).setText("5栋101");
		// a rejected save keeps the page
		Host.failOnce("bindAddress", "save", "保存失败");
		// The first save is rejected by failOnce, so the page stays and the same form is sent
		// again.
		bind.findViewById(R.id.binding_btn).performClick();
		assertTrue(Host.waitFor(() -> "地址保存失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(bind.isFinishing());
		bind.findViewById(R.id.binding_btn).performClick();
		assertTrue(Host.waitFor(bind::isFinishing));

		assertEquals("地址保存成功", ShadowToast.getTextOfLatestToast());
		// The finished screen returns result code 8888.
		assertEquals(8888, shadowOf(bind).getResultCode());
		JSONObject user = backend.find("users", "mobile", "13700137000");
		// The backend stores the community by id, and the community picked at index 1 is stored as
		// 2.
		assertEquals("2", user.optString("village"));
		assertEquals("5栋101", user.optString("address"));
		// the member tab shows the community, and the property tab now opens
		shadowOf(Looper.getMainLooper()).idle();
		// Main shows the bound community's name without being rebuilt.
		assertEquals("海景苑", ((TextView) main.findViewById(R.id.xiaoqu_name)).getText().toString());
		main.findViewById(R.id.property).performClick();
		// The property tab now opens page 1 instead of asking.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
	}

	@Test
	public void bindingAsksForEachLevelInOrder() {
		// Built directly with type 1, without going through main.
		BindingLocationActivity bind = Robolectric.buildActivity(BindingLocationActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		bind.findViewById(R.id.choice_city).performClick();
		// Each level is refused until the one above it is chosen, and the save button names the
		// first missing level.
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		bind.findViewById(R.id.binding_btn).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		pick(bind, R.id.choice_provice, ChoiceCityAndProviceActivity.class, R.id.mlist, 2); // 浙江省
		bind.findViewById(R.id.choice_qu).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		pick(bind, R.id.choice_city, ChoiceCityAndProviceActivity.class, R.id.mlist, 0); // 杭州市
		bind.findViewById(R.id.choice_xiaoqu).performClick();
		assertEquals("请先选择区县", ShadowToast.getTextOfLatestToast());
		pick(bind, R.id.choice_qu, ChoiceCountryActivity.class, R.id.country_list, 1); // 滨江区

		// a district without communities: the picker says so and the user goes back
		bind.findViewById(R.id.choice_xiaoqu).performClick();
		// Built by hand from the started Intent so the empty picker can be watched.
		ShadowActivity.IntentForResult started = shadowOf(bind).getNextStartedActivityForResult();
		ChoiceCountryActivity empty = Robolectric.buildActivity(ChoiceCountryActivity.class, started.intent)
				.setup().get();
		assertTrue(Host.waitFor(() -> "暂无小区信息".equals(ShadowToast.getTextOfLatestToast())));
		empty.onBackPressed();
		// Backing out without a pick returns the picker's result to binding, and the community
		// stays unset.
		backTo(bind, started, empty);
		bind.findViewById(R.id.binding_btn).performClick();
		assertEquals("请先选择小区", ShadowToast.getTextOfLatestToast());

		pick(bind, R.id.choice_qu, ChoiceCountryActivity.class, R.id.country_list, 0); // 西湖区
		pick(bind, R.id.choice_xiaoqu, ChoiceCountryActivity.class, R.id.country_list, 0); // 西湖人家
		bind.findViewById(R.id.binding_btn).performClick();
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		// the located area (深圳市南山区) takes a community of its own
		assertTrue(Host.waitFor(() -> "深圳市".equals(((TextView) bind.findViewById(R.id.laction_text)).getText().toString())));
		// Switching to the located area replaces province, city and district and clears the
		// community, so saving asks for one again.
		bind.findViewById(R.id.switch_btn).performClick();
		assertEquals("", ((TextView) bind.findViewById(R.id.choice_xiaoqu)).getText().toString());
		bind.findViewById(R.id.binding_btn).performClick();
		assertEquals("请先选择小区", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		// leaving with changes asks first
		bind.onBackPressed();
		// Unsaved choices make back ask before leaving.
		assertEquals("是否放弃对资料的修改？", shadowOf(question()).getMessage().toString());
	}

	// ---- J08 change the service address and the real name ----

	@Test
	public void residentChangesServiceAddressAndName() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.huiyuan).performClick();
		// Settings is built from the next started Intent, taken here without checking its class.
		main.findViewById(R.id.to_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.go).performClick();
		// Peek leaves the Intent queued; it is reused below to deliver alter's result to settings.
		Intent open = shadowOf(setting).peekNextStartedActivityForResult().intent;
		AlterServerLocationActivity alter = Robolectric.buildActivity(AlterServerLocationActivity.class, open)
				.setup().get();
		// The form starts with the resident's real name.
		assertEquals("张明", ((EditText) alter.findViewById(R.id.alter_server_name_text)).getText().toString());

		((EditText) alter.findViewById(R.id.alter_server_name_text)).setText("张明亮");
		// the located area (深圳市南山区) takes the community anew
		assertTrue(Host.waitFor(() -> "深圳市".equals(((TextView) alter.findViewById(R.id.laction_text)).getText().toString())));
		alter.findViewById(R.id.switch_btn).performClick();
		// After the switch the community is empty again, so the first save is refused.
		alter.findViewById(R.id.binding_btn).performClick();
		assertEquals("请先选择小区", ShadowToast.getTextOfLatestToast());
		pick(alter, R.id.choice_xiaoqu, ChoiceCountryActivity.class, R.id.country_list, 1); // 海景苑
		((EditText) alter.findViewById(R.id.detail_location)).setText("8栋302");
		// a rejected save keeps the page
		Host.failOnce("bindAddress", "save", "保存失败");
		alter.findViewById(R.id.binding_btn).performClick();
		assertTrue(Host.waitFor(() -> "地址保存失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(alter.isFinishing());
		alter.findViewById(R.id.binding_btn).performClick();
		assertTrue(Host.waitFor(alter::isFinishing));
		ShadowActivity shadowAlter = shadowOf(alter);
		// Passes alter's result to settings, which updates its community and detail fields from
		// it.
		shadowOf(setting).receiveResult(open, shadowAlter.getResultCode(), shadowAlter.getResultIntent());

		JSONObject user = backend.find("users", "mid", "1");
		assertEquals("张明亮", user.optString("realname"));
		assertEquals("2", user.optString("village"));
		assertEquals("8栋302", user.optString("address"));
		assertEquals("海景苑", ((TextView) setting.findViewById(R.id.choice_xiaoqu)).getText().toString());
		// The detail line ends with the community name followed by the typed address.
		assertTrue(((TextView) setting.findViewById(R.id.detail_location)).getText().toString().endsWith("海景苑8栋302"));
		// saving the settings tells the app of the new community
		shadowOf(app()).clearBroadcastIntents();
		// Broadcasts were cleared just before, so only those sent by this save are checked.
		setting.findViewById(R.id.texts).performClick();
		assertTrue(Host.waitFor(setting::isFinishing));
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// At least one of them has the action villageischange.
		assertTrue(sent.toString(), sent.stream().anyMatch(i -> "villageischange".equals(i.getAction())));
	}

	// ---- J09 accept the city switch at start ----

	@Test
	public void acceptsTheCitySwitchAtStart() {
		Host.logIn();
		// The first start stores areacode 101, the located city matches the stored one, and so no
		// question shows.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Host.waitFor(() -> "101".equals(SHPUtils.getParame(app(), "areacode"))));
		assertNull(question()); // the located city is the stored one
		// the next start finds the device in Beijing
		SHPUtils.saveParame(app(), "lon", "116.40");
		// The next start locates from these stored coordinates, which lie in another city.
		SHPUtils.saveParame(app(), "lat", "39.91");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView city = (TextView) main.findViewById(R.id.city_weather).findViewById(R.id.city);
		// The question shows while the title still names the old city; the title changes only on
		// confirm.
		assertTrue(Host.waitFor(() -> question() != null && "深圳市".equals(city.getText().toString())));
		AlertDialog ask = question();
		assertEquals("是否将位置切换到北京市", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Confirming updates the title, stores areacode 201, and sets the user's browse city on
		// the backend.
		assertEquals("北京市", city.getText().toString());
		assertEquals("201", SHPUtils.getParame(app(), "areacode"));
		assertTrue(Host.waitFor(() -> "201".equals(backend.find("users", "mid", "1").optString("browse_city_id"))));
	}

	// ---- J10 switch the home city by hand ----

	@Test
	public void switchesTheHomeCityByHand() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView city = (TextView) main.findViewById(R.id.city_weather).findViewById(R.id.city);
		// Even when logged out, the title fills in from the location.
		assertTrue(Host.waitFor(() -> "深圳市".equals(city.getText().toString())));

		// a hot city
		main.findViewById(R.id.city_weather).performClick();
		// The city popup is a window of its own, found through a view only it has.
		View popup = root(R.id.manual_comment);
		AdapterView<?> hot = (AdapterView<?>) popup.findViewById(R.id.hot_city_gridview);
		// Waits until the hot-city grid has loaded its three entries.
		assertTrue(Host.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3));
		// Taps the second entry; its position and id are both 1.
		hot.performItemClick(hot.getAdapter().getView(1, null, hot), 1, 1); // 广州市
		assertTrue(Host.waitFor(() -> "广州市".equals(city.getText().toString())));
		// The choice of a logged-out user is kept in the backend's browse record rather than on a
		// user.
		assertEquals("102", backend.db.optJSONObject("browse").optString("city_id"));

		// province, city and district through the list dialog
		main.findViewById(R.id.city_weather).performClick();
		popup = root(R.id.manual_comment);
		// Province, city and district open one list dialog after another, and pickInDialog waits
		// for each new list.
		popup.findViewById(R.id.shen).performClick();
		pickInDialog("浙江省");
		pickInDialog("杭州市");
		pickInDialog("滨江区");
		assertEquals("滨江区", ((TextView) popup.findViewById(R.id.district)).getText().toString());
		// The confirm button carries the same id that was used to find the popup.
		popup.findViewById(R.id.manual_comment).performClick();
		assertTrue(Host.waitFor(() -> "杭州市".equals(city.getText().toString())));
		assertEquals("301", backend.db.optJSONObject("browse").optString("city_id"));
		assertEquals("301", SHPUtils.getParame(app(), "areacode"));
	}

	@Test
	public void manualSwitchNeedsProvinceCityAndDistrict() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.city_weather).performClick();
		View popup = root(R.id.manual_comment);
		// before the popup's data came there is no province yet
		popup.findViewById(R.id.shi).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.district).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		popup.findViewById(R.id.manual_comment).performClick();
		assertEquals("请完整选择省市区！", ShadowToast.getTextOfLatestToast());
		// The other button closes the popup, which detaches its window.
		popup.findViewById(R.id.manual_context).performClick();
		assertFalse(popup.isAttachedToWindow());
	}

	// ---- J11–J13 shipping addresses ----

	@Test
	public void addsAShippingAddress() {
		ReceiptAddressActivity list = openReceiptAddresses();
		// add_receipt starts the form for a result.
		list.findViewById(R.id.add_receipt).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		EditAndAddReceiptAddressActivity edit = Robolectric
				.buildActivity(EditAndAddReceiptAddressActivity.class, started.intent).setup().get();
		edit.findViewById(R.id.choice_provin).performClick();
		pickInDialog("北京市");
		// The same name is picked as province and then as city; the city list differs from the
		// rows just tapped, so pickInDialog waits for it instead of tapping the old list again.
		pickInDialog("北京市");
		pickInDialog("海淀区");
		((EditText) edit.findViewById(R.id.receipt_name)).setText("赵强");
		((EditText) edit.findViewById(R.id.receipt_phone)).setText("13600136000");
		((EditText) edit.findViewById(R.id.receipt_detail_location)).setText("中关村大街1号");
		edit.findViewById(R.id.add_receiptaddress).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Returns the form's result to the list, which then reloads.
		backTo(list, started, edit);

		ListView rows = (ListView) list.findViewById(R.id.receipt_list);
		// The list grows to three rows.
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 3));
		assertTrue(Host.visibleTexts(list).contains("北京市北京市海淀区中关村大街1号"));
		JSONObject added = backend.find("addresses", "consignee", "赵强");
		// A new address is not the default and belongs to member 1.
		assertEquals("0", added.optString("is_default"));
		assertEquals("1", added.optString("mid"));
	}

	@Test
	public void addressFormChecksItsFields() {
		EditAndAddReceiptAddressActivity edit = Robolectric.buildActivity(EditAndAddReceiptAddressActivity.class,
				new Intent().putExtra("type", "")).setup().get();
		// The clicks below are refused one at a time, and each toast names the single field that
		// is checked next.
		edit.findViewById(R.id.choice_city).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.add_receiptaddress).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		// the located area fills province, city and district
		assertTrue(Host.waitFor(() -> "深圳市".equals(((TextView) edit.findViewById(R.id.laction_text)).getText().toString())));
		// Switching fills province, city and district from the located area.
		edit.findViewById(R.id.switch_btn).performClick();
		assertEquals("南山区", ((TextView) edit.findViewById(R.id.choice_district)).getText().toString());
		edit.findViewById(R.id.add_receiptaddress).performClick();
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.receipt_detail_location)).setText("科技园1号");
		edit.findViewById(R.id.add_receiptaddress).performClick();
		assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.receipt_name)).setText("钱多");
		edit.findViewById(R.id.add_receiptaddress).performClick();
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.receipt_phone)).setText("1380013");
		edit.findViewById(R.id.add_receiptaddress).performClick();
		// A seven-digit phone number is refused.
		assertEquals("手机号有误，重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		edit.onBackPressed();
		assertEquals("是否放弃对资料的修改？", shadowOf(question()).getMessage().toString());
	}

	@Test
	public void editsAShippingAddressAndMakesItTheDefault() {
		ReceiptAddressActivity list = openReceiptAddresses();
		// Opens the row of the second consignee, which is not the default at start.
		ShadowActivity.IntentForResult started = openRow(list, "李芳");
		EditAndAddReceiptAddressActivity edit = Robolectric
				.buildActivity(EditAndAddReceiptAddressActivity.class, started.intent).setup().get();
		assertEquals("福华路88号2楼", ((EditText) edit.findViewById(R.id.receipt_detail_location)).getText().toString());
		((EditText) edit.findViewById(R.id.receipt_detail_location)).setText("福华路88号3楼");
		// receipt_moren toggles the default flag of this address.
		edit.findViewById(R.id.receipt_moren).performClick();
		// a rejected save keeps the form and the stored default
		Host.failOnce("addressAdd", "submit", "保存失败");
		edit.findViewById(R.id.edit_receiptaddress).performClick();
		assertTrue(Host.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(edit.isFinishing());
		// Until a save succeeds, the stored default text is still the first address.
		assertEquals("广东省深圳市南山区阳光花园3栋2单元501", SHPUtils.getParame(app(), "default_address"));
		edit.findViewById(R.id.edit_receiptaddress).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		backTo(list, started, edit);

		// After the save, address 2 is the default, address 1 no longer is, and the stored default
		// text follows address 2's new street.
		assertEquals("1", backend.find("addresses", "id", "2").optString("is_default"));
		assertEquals("福华路88号3楼", backend.find("addresses", "id", "2").optString("address"));
		assertEquals("0", backend.find("addresses", "id", "1").optString("is_default"));
		assertEquals("广东省深圳市福田区福华路88号3楼", SHPUtils.getParame(app(), "default_address"));
		ListView rows = (ListView) list.findViewById(R.id.receipt_list);
		// The new default moves to the top row.
		assertTrue(Host.waitFor(() -> "李芳".equals(consignee(rows, 0))));
	}

	@Test
	public void deletesAShippingAddress() {
		ReceiptAddressActivity list = openReceiptAddresses();
		ShadowActivity.IntentForResult started = openRow(list, "李芳");
		EditAndAddReceiptAddressActivity edit = Robolectric
				.buildActivity(EditAndAddReceiptAddressActivity.class, started.intent).setup().get();
		edit.findViewById(R.id.delect_receiptaddress).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		backTo(list, started, edit);

		// The row is gone from the backend, and the list drops to one row.
		assertNull(backend.find("addresses", "id", "2"));
		ListView rows = (ListView) list.findViewById(R.id.receipt_list);
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 1));
		assertFalse(Host.visibleTexts(list).contains("李芳"));
	}

	@Test
	public void movesTheDefaultAddressAndUnsetsIt() {
		ReceiptAddressActivity list = openReceiptAddresses();
		ShadowActivity.IntentForResult started = openRow(list, "张明");
		EditAndAddReceiptAddressActivity edit = Robolectric
				.buildActivity(EditAndAddReceiptAddressActivity.class, started.intent).setup().get();
		// Toggles the default off for the address that had it.
		edit.findViewById(R.id.receipt_moren).performClick();
		// a new province, the picker closed before a city
		edit.findViewById(R.id.choice_provin).performClick();
		pickInDialog("北京市");
		// The dialog now holds the next level's list, which must differ from the rows just tapped
		// before it is cancelled.
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView cities = find(picker.getWindow().getDecorView(), ListView.class);
		assertTrue(Host.waitFor(() -> !rows(cities).equals(lastPicked)));
		// Cancelling leaves a province with no city, so the save is refused.
		picker.cancel();
		edit.findViewById(R.id.edit_receiptaddress).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.choice_city).performClick();
		pickInDialog("北京市");
		pickInDialog("海淀区");
		edit.findViewById(R.id.edit_receiptaddress).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		backTo(list, started, edit);

		// The backend's addr joins province, city, district and the kept street.
		assertEquals("北京市北京市海淀区阳光花园3栋2单元501", backend.find("addresses", "id", "1").optString("addr"));
		assertEquals("0", backend.find("addresses", "id", "1").optString("is_default"));
		// With no default left, the app stores the text "null".
		assertTrue(Host.waitFor(() -> "null".equals(SHPUtils.getParame(app(), "default_address"))));
	}

	@Test
	public void anEmptyAddressListShowsNodata() {
		// Empties the live addresses table in place before the list is opened.
		JSONArray all = backend.table("addresses");
		while (all.length() > 0) {
			all.remove(0);
		}
		ReceiptAddressActivity list = openReceiptAddresses();
		assertTrue(Host.waitFor(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list.findViewById(R.id.receipt_list).getVisibility());
		assertEquals("null", SHPUtils.getParame(app(), "default_address"));
	}

	// ---- helpers ----

	/** The shown question dialog (an AlertDialog, not a progress dialog), or null. */
	private static AlertDialog question() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog backwards, so the latest question wins;
		// ProgressDialog is a subclass of AlertDialog and is skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** The consignee shown in the list's row, or null. */
	private static String consignee(ListView l, int position) {
		if (l.getAdapter() == null || l.getAdapter().getCount() <= position) {
			return null;
		}
		// Builds a fresh row view from the adapter rather than reading the list's children, which
		// need not be laid out.
		View row = l.getAdapter().getView(position, null, l);
		return ((TextView) row.findViewById(R.id.address_item_name)).getText().toString();
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers a new user through RegistActivity with the SMS code from the outbox. */
	private void register(String mobile, String name) {
		ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
		RegistActivity regist = controller.get();
		((EditText) regist.findViewById(R.id.username)).setText(name);
		((EditText) regist.findViewById(R.id.userphonenumber)).setText(mobile);
		regist.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(mobile) != null));
		((EditText) regist.findViewById(R.id.checkcode)).setText(backend.lastSmsCode(mobile));
		regist.findViewById(R.id.regist_btn).performClick();
		assertTrue(Host.waitFor(() -> SHPUtils.getParame(regist, "mid") != null));
		// Registration alone stores no province, so the user starts without a home address.
		assertNull(SHPUtils.getParame(regist, "curent_province"));
		// the user leaves the registration screen (its own timer would open the binding screen)
		controller.pause().stop().destroy();
		// Drops the Intents queued before the destroy, so later lookups start empty.
		shadowOf(regist).clearNextStartedActivities();
	}

	/** The member tab (logged in as the resident) → 收货地址. */
	private ReceiptAddressActivity openReceiptAddresses() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.huiyuan).performClick();
		main.findViewById(R.id.receipt_address).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ReceiptAddressActivity.class.getName(), open.getComponent().getClassName());
		ReceiptAddressActivity list = Robolectric.buildActivity(ReceiptAddressActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.receipt_list);
		// Waits for rows or for the empty marker, whichever the reply leads to; the result is not
		// asserted, so the empty-list test can use this too.
		Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
				|| list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		return list;
	}

	private static ShadowActivity.IntentForResult openRow(ReceiptAddressActivity list, String consignee) {
		ListView rows = (ListView) list.findViewById(R.id.receipt_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (consignee.equals(consignee(rows, i))) {
				// Taps the first row whose consignee matches and returns the Intent it started.
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
				return shadowOf(list).getNextStartedActivityForResult();
			}
		}
		// Reached only when no row shows that consignee.
		throw new AssertionError("no row for " + consignee);
	}

	private static void backTo(Activity caller, ShadowActivity.IntentForResult started, Activity callee) {
		// Hands the callee's result code and Intent to the caller, as onActivityResult would
		// receive them.
		shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** Clicks the caller's view, runs the picker it opens, picks the row and hands the result back. */
	private static <T extends Activity> void pick(Activity caller, int viewId, Class<T> picker, int listId,
			int position) {
		caller.findViewById(viewId).performClick();
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		T p = Robolectric.buildActivity(picker, started.intent).setup().get();
		ListView list = (ListView) p.findViewById(listId);
		// The list may fill only after a reply, so this waits until it holds the wanted position.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// A tap must finish the picker at once.
		assertTrue(p.isFinishing());
		backTo(caller, started, p);
	}

	/**
	 * Rows of the list that pickInDialog last tapped; static, and reset in setUp.
	 */
	private static List<String> lastPicked = new ArrayList<String>();

	/**
	 * Waits until the latest (list) dialog shows a new list holding the name, and taps that row.
	 */
	private static void pickInDialog(String name) {
		ListView[] found = new ListView[1];
		assertTrue(name, Host.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a latest dialog that is showing counts, and its ListView is searched for
			// anywhere in the window.
			ListView l = d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), ListView.class);
			List<String> rows = l == null ? null : rows(l);
			found[0] = l;
			// Needs a list different from the last one tapped, so that the previous level's dialog
			// is not mistaken for the new one when a name repeats.
			return rows != null && !rows.equals(lastPicked) && rows.contains(name);
		}));
		ListView l = found[0];
		// Remembers these rows for the next call.
		lastPicked = rows(l);
		int position = lastPicked.indexOf(name);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	private static List<String> rows(ListView l) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			// String.valueOf turns a null item into the text "null" instead of failing.
			names.add(String.valueOf(l.getAdapter().getItem(i)));
		}
		return names;
	}

	/** The shown window (activity, popup) holding a view with the id. */
	private static View root(int id) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		// Searches from the last-added root backwards, so the newest window holding the id wins,
		// such as a popup over its activity.
		for (int i = names.length - 1; i >= 0; i--) {
			View v = wm.getRootView(names[i]);
			if (v != null && v.findViewById(id) != null) {
				return v;
			}
		}
		throw new AssertionError("no window shows the view");
	}

	private static <V extends View> V find(View v, Class<V> type) {
		// Depth-first: the view itself is tested before its children, the first match in child
		// order is returned, and null means none.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				V found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
