/*
 * Robolectric tests that walk the property-fee screens against a local backend which each test
 * starts in setUp and which Host.settle is called on afterwards. Every test begins at feeButton,
 * which logs in, opens the property tab and taps the fee button. Each later screen is reached by
 * taking the Intent the previous activity started (next) and building that activity (open).
 * Assertions read visible texts, toasts and the backend's tables. houses() binds both test houses
 * to member "1" in the backend first, so the fee button leads to the payment list rather than the
 * query screen.
 */
package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.property_payment.PaymentInfoActivity;
import com.dralezo.qinlaile.activity.property_payment.PaymentRecordActivity;
import com.dralezo.qinlaile.activity.property_payment.PropertyBindActivity;
import com.dralezo.qinlaile.activity.property_payment.PropertyPaymentActivity;
import com.dralezo.qinlaile.activity.property_payment.QueryPropertyActivity;
import com.dralezo.qinlaile.activity.property_payment.QueryPropertyNoResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import server.Backend;

/** Issue 11: the property-fee jobs, all from the property tab's fee button. */
@RunWith(RobolectricTestRunner.class)
public class FeeJobsTest {
	/**
	 * The test backend, whose tables (fee_owners, pay_logs) and SMS outbox the tests edit directly
	 * before a step and inspect after it.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void findsAndBindsMyHouses() throws Exception {
		// With nothing bound yet, the fee button opens the query screen, which lists the property
		// company and estate.
		QueryPropertyActivity query = open(QueryPropertyActivity.class, feeButton());
		assertTrue(Host.visibleTexts(query).containsAll(Arrays.asList("安居物业服务有限公司", "阳光花园")));
		((EditText) query.findViewById(R.id.query_phonenum)).setText(Host.RESIDENT_MOBILE);
		query.findViewById(R.id.sure).performClick();
		PropertyBindActivity bind = open(PropertyBindActivity.class, next(query));
		assertTrue(Host.visibleTexts(bind).contains("共查询到2条业主信息，请进行身份确认"));
		assertTrue(Host.visibleTexts(bind).contains("阳光花园5栋1单元302"));

		// The outbox size is taken first so the later check counts exactly one new SMS, whatever
		// was sent before.
		int sent = backend.smsOutbox.size();
		bind.findViewById(R.id.send_checkcode).performClick();
		// Sending is asynchronous, so the test polls until the confirmation toast appears.
		assertTrue(Host.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(sent + 1, backend.smsOutbox.size());
		((EditText) bind.findViewById(R.id.checkcode_edit)).setText(backend.lastSmsCode(Host.RESIDENT_MOBILE));
		bind.findViewById(R.id.bind).performClick();

		assertEquals(PropertyPaymentActivity.class.getName(), next(bind).getComponent().getClassName());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bind.isFinishing());
		// One verified code binds member "1" to both owner records found for the number.
		assertTrue(boundTo("1", 1) && boundTo("1", 2));
	}

	@Test
	public void searchChecksTheNumberAndDialsThePropertyWhenNoneFound() {
		QueryPropertyActivity query = open(QueryPropertyActivity.class, feeButton());
		EditText phone = (EditText) query.findViewById(R.id.query_phonenum);
		// An empty number gets its own toast before any format check.
		query.findViewById(R.id.sure).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Seven digits are rejected as a bad format.
		phone.setText("1380013");
		query.findViewById(R.id.sure).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		// Neither rejected input starts another screen.
		assertNull(shadowOf(query).getNextStartedActivity());

		// A well-formed number with no owner records leads to the no-result screen, which shows
		// the number and the property's phone.
		phone.setText("13911112222");
		query.findViewById(R.id.sure).performClick();
		QueryPropertyNoResultActivity none = open(QueryPropertyNoResultActivity.class, next(query));
		assertTrue(Host.visibleTexts(none).contains("13911112222"));
		assertTrue(Host.visibleTexts(none).contains("物业联系电话：0755-26001234"));
		none.findViewById(R.id.tell_phone).performClick();
		// The call button only opens the dialer with the number filled in.
		Intent dial = shadowOf(none).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26001234", dial.getDataString());
	}

	@Test
	public void bindNeedsTheRightCode() throws Exception {
		QueryPropertyActivity query = open(QueryPropertyActivity.class, feeButton());
		((EditText) query.findViewById(R.id.query_phonenum)).setText(Host.RESIDENT_MOBILE);
		query.findViewById(R.id.sure).performClick();
		PropertyBindActivity bind = open(PropertyBindActivity.class, next(query));
		// With an empty code the toast appears at once, so this check needs no wait.
		bind.findViewById(R.id.bind).performClick();
		assertEquals("请输入有效的验证码", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.checkcode_edit)).setText("000000x");
		bind.findViewById(R.id.bind).performClick();
		assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(bind).getNextStartedActivity());
		assertFalse(boundTo("1", 1));
	}

	@Test
	public void paysThePropertyFee() throws Exception {
		// With this package installed the app gets past its Alipay check. The test then expects
		// the failure toast, after a pay_logs row has been written.
		installAlipay();
		PaymentInfoActivity info = pay(houses(), 0);
		// Worked numbers: three adds and one remove leave 2 months. 447.5 / 2 = 223.75 per month,
		// or 89.5 ㎡ at 2.50. Paid up to 2027-02-14 plus 2 months gives April, shown as its last
		// day, 30.
		assertTrue(Host.visibleTexts(info).contains("您最多还能再缴纳14个月物业费(2.50元/月/㎡)"));
		assertEquals("2027-02-14", text(info, R.id.time));
		for (int i = 0; i < 3; i++) {
			info.findViewById(R.id.add_img).performClick();
		}
		info.findViewById(R.id.delect_img).performClick();
		assertEquals("2", text(info, R.id.num));
		assertEquals("合计： ￥447.5", text(info, R.id.bottom_total_price));
		assertEquals("缴纳至: 2027-4-30", text(info, R.id.bottom_time));

		// The new log's index equals the table length before the tap.
		int logs = backend.table("pay_logs").length();
		info.findViewById(R.id.topayment).performClick();
		assertTrue(Host.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject log = backend.table("pay_logs").getJSONObject(logs);
		assertEquals(1, log.getInt("oid"));
		assertEquals("2", log.getString("number"));
		// The log keeps the amount with two decimals, while the screen shows "447.5".
		assertEquals("447.50", log.getString("money"));
		// A failed payment leaves the info screen open.
		assertFalse(info.isFinishing());
	}

	@Test
	public void asksToInstallAlipayWhenAbsent() throws Exception {
		PaymentInfoActivity info = pay(houses(), 0);
		info.findViewById(R.id.add_img).performClick();
		info.findViewById(R.id.topayment).performClick();
		assertTrue(Host.waitFor(() -> "请安装支付宝".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void monthsStayWithinTheAllowedRange() throws Exception {
		// An empty end_time means never paid, and 25 paid months puts house 2 over the 24-month
		// cap.
		backend.find("fee_owners", "id", 1).put("end_time", "");
		backend.find("fee_owners", "id", 2).put("paid_month", "25");
		PropertyPaymentActivity list = houses();
		PaymentInfoActivity first = pay(list, 0);
		// Removing at 0 months shows the minimum toast and the count stays at 0.
		first.findViewById(R.id.delect_img).performClick();
		assertEquals("已经是最小预缴月数", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(first, R.id.num));
		// Fifteen taps: the first fourteen reach the maximum of 14, and the fifteenth shows the
		// maximum toast.
		for (int i = 0; i <= 14; i++) {
			first.findViewById(R.id.add_img).performClick();
		}
		assertEquals("已经达到最大预缴月数", ShadowToast.getTextOfLatestToast());
		assertEquals("14", text(first, R.id.num));
		// never paid: the months count from today
		LocalDate to = LocalDate.now().plusMonths(14);
		assertEquals("缴纳至: " + to.getYear() + "-" + to.getMonthValue() + "-" + to.lengthOfMonth(), text(first, R.id.bottom_time));

		// Over the cap, the screen shows a message and hides the bottom pay bar.
		PaymentInfoActivity overPaid = pay(list, 1);
		assertTrue(Host.visibleTexts(overPaid).contains("物业缴费最多预缴纳24个月，您无需缴费"));
		assertEquals(View.GONE, overPaid.findViewById(R.id.bottom_rela).getVisibility());
	}

	@Test
	public void showsPaymentRecords() throws Exception {
		// GregorianCalendar months start at 0, so 10 is November. The backend stores seconds,
		// hence the division by 1000.
		backend.find("pay_logs", "id", 3).put("create_time", new GregorianCalendar(2026, 10, 22, 15, 20).getTimeInMillis() / 1000);
		PropertyPaymentActivity list = houses();
		row(list, 0).findViewById(R.id.record).performClick();
		PaymentRecordActivity records = open(PaymentRecordActivity.class, next(list));
		ListView rows = (ListView) records.findViewById(R.id.record_list);
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null));
		// House 1 has three logs, and the edited one is expected as the first row.
		assertEquals(3, rows.getAdapter().getCount());
		List<String> newest = Host.visibleTexts(rows.getAdapter().getView(0, null, rows));
		assertTrue(newest.toString(), newest.contains("缴费成功") && newest.contains("￥671.25")
				&& newest.contains("2026-11-22  15:20:00"));
		assertTrue(Host.visibleTexts(rows.getAdapter().getView(1, null, rows)).contains("缴费失败"));
		assertEquals("我家", text(records, R.id.nickname));

		// The fourth pay_logs entry is moved to oid 9, after which the second house is expected to
		// show the no-data view.
		backend.table("pay_logs").getJSONObject(3).put("oid", 9);
		row(list, 1).findViewById(R.id.record).performClick();
		PaymentRecordActivity none = open(PaymentRecordActivity.class, next(list));
		assertTrue(Host.waitFor(() -> none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
	}

	@Test
	public void renamesABoundHouse() throws Exception {
		PropertyPaymentActivity list = houses();
		row(list, 1).findViewById(R.id.alter_home_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Saving an empty name is refused with a toast.
		dialog.findViewById(R.id.save).performClick();
		assertEquals("请输入住户名", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.homename)).setText("爸妈家");
		dialog.findViewById(R.id.save).performClick();
		// The rename is applied asynchronously, so the test polls a freshly built row until it
		// shows the new name.
		assertTrue(Host.waitFor(() -> "爸妈家".equals(text(row(list, 1), R.id.home_name))));
		// The new name reaches the backend record and leaves the other house's name unchanged.
		assertEquals("爸妈家", backend.find("fee_owners", "id", 2).getString("nickname"));
		assertEquals("我家", text(row(list, 0), R.id.home_name));
	}

	@Test
	public void deletesABoundHouse() throws Exception {
		PropertyPaymentActivity list = houses();
		row(list, 0).findViewById(R.id.delect).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog deletes the house, and the list then shrinks to one row.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView rows = (ListView) list.findViewById(R.id.property_list);
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 1));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The remaining row is the second house, whose binding is kept.
		assertEquals("阳光花园5栋1单元302", text(row(list, 0), R.id.address));
		assertFalse(boundTo("1", 1));
		assertTrue(boundTo("1", 2));
	}

	/** Logs in, opens tab 1, taps the fee button; the Intent of the screen the app opens. */
	private Intent feeButton() {
		// Login has to happen before MainActivity is built.
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.property).performClick();
		// The fee button gets its listener only after the property tab has loaded, so the test
		// waits for it before tapping.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.wuyejiaofei_btn).hasOnClickListeners()));
		main.findViewById(R.id.wuyejiaofei_btn).performClick();
		return next(main);
	}

	/** The resident's two houses in 阳光花园, bound; the payment list the fee button opens. */
	private PropertyPaymentActivity houses() throws Exception {
		// Binding member "1" directly in the backend skips the query and SMS steps.
		backend.find("fee_owners", "id", 1).getJSONArray("bound_mids").put("1");
		backend.find("fee_owners", "id", 2).getJSONArray("bound_mids").put("1");
		PropertyPaymentActivity list = open(PropertyPaymentActivity.class, feeButton());
		ListView rows = (ListView) list.findViewById(R.id.property_list);
		// Waits until the list has loaded both bound houses.
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		return list;
	}

	private PaymentInfoActivity pay(PropertyPaymentActivity list, int position) {
		// Taps the pay button of the chosen row, which starts the payment info screen.
		row(list, position).findViewById(R.id.topayment).performClick();
		return open(PaymentInfoActivity.class, next(list));
	}

	private void installAlipay() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
	}

	private static View row(Activity activity, int position) {
		ListView rows = (ListView) activity.findViewById(R.id.property_list);
		// Builds a new row view from the adapter rather than reading an on-screen child, so each
		// call reflects the adapter's current data.
		return rows.getAdapter().getView(position, null, rows);
	}

	/**
	 * Member ids are stored as strings and are found by a linear scan of bound_mids.
	 */
	private boolean boundTo(String mid, int owner) throws Exception {
		JSONArray mids = backend.find("fee_owners", "id", owner).getJSONArray("bound_mids");
		for (int i = 0; i < mids.length(); i++) {
			if (mid.equals(mids.getString(i))) {
				return true;
			}
		}
		return false;
	}

	private static Intent next(Activity from) {
		// A one-element array lets the lambda keep the Intent it polled. getNextStartedActivity
		// consumes each Intent, so the one that ended the wait must be returned.
		Intent[] next = new Intent[1];
		assertTrue(Host.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the Activity overload, for row views built by row().
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
