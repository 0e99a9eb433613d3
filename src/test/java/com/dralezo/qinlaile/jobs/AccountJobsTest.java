/*
 * Drives the login, registration, third-party binding, profile editing, logout and member-summary
 * screens end to end under Robolectric, against a backend that Host starts before each test. Each
 * test builds the next activity from the Intent the previous screen started, reads SMS codes from
 * the backend's outbox, and waits with Host.waitFor because replies arrive off the main thread.
 * Some tests replace a backend page handler with a wrapper around the original, either to strip a
 * field from its reply or to cut the network at a chosen moment. The helpers at the end share the
 * settings Intent field and a content provider that hands a file path back to the settings screen
 * as the crop result.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.BindPhoneActivity;
import com.dralezo.qinlaile.activity.BindingLocationActivity;
import com.dralezo.qinlaile.activity.LoginActivity;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.RegistActivity;
import com.dralezo.qinlaile.activity.setting.SettingActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import server.Backend;
import server.Page;

/** Issue 7, account and profile: jobs J01–J06. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * A mobile number the backend does not know at start, used wherever a first-time user is
	 * needed.
	 */
	private static final String NEW_MOBILE = "13900139000";

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// A fresh backend per test, so users, codes and coupons made by one test are not seen by
		// the next.
		backend = Host.startBackend();
	}

	@After
	public void settle() {
		Host.settle();
	}

	// J01
	@Test
	public void logsInWithPhoneAndSmsCodeFromTheMemberTab() {
		// Built from a plain launch, so no session is stored and the member tab must send the user
		// to login.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = openLogin(main);
		type(login, R.id.userphonenumber, Host.RESIDENT_MOBILE);
		TextView getCode = (TextView) login.findViewById(R.id.getcheckcode_btn);
		getCode.performClick();
		// The button turns into a 60-second countdown at once, before any reply; the wait below
		// needs both the stored code and the tick to 59, which shows the timer runs.
		assertEquals("重新获取(60)", getCode.getText().toString());
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(Host.RESIDENT_MOBILE) != null
				&& "重新获取(59)".equals(getCode.getText().toString())));
		assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.check_code, backend.lastSmsCode(Host.RESIDENT_MOBILE));
		login.findViewById(R.id.login).performClick();
		// A successful login finishes the screen; by then the success toast has shown and the
		// member id is stored.
		assertTrue(Host.waitFor(login::isFinishing));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", SHPUtils.getParame(login, "mid"));

		main.findViewById(R.id.huiyuan).performClick();
		// Now logged in, the member tab opens in place: no activity is started and the pager moves
		// to page 4.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(4, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		// The tab's visible texts must include the resident's phone, name and community, loaded
		// after the login.
		List<String> texts = Host.visibleTexts(memberTab(main));
		assertTrue(texts.toString(), texts.contains(Host.RESIDENT_MOBILE));
		assertTrue(texts.toString(), texts.contains("张明"));
		assertTrue(texts.toString(), texts.contains("阳光花园"));
	}

	@Test
	public void loginChecksThePhoneAndTheCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View getCode = login.findViewById(R.id.getcheckcode_btn);
		getCode.performClick();
		// An empty phone is refused before any request; then a ten-digit number fails the format
		// check, and pressing login with no code is also refused locally.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userphonenumber, "1380013800");
		getCode.performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login).performClick();
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.userphonenumber, NEW_MOBILE);
		getCode.performClick();
		// An unregistered number is refused by the server when a code is asked for, so the toast
		// only comes after a reply, hence the wait.
		assertTrue(Host.waitFor(() -> "该手机号未注册，请先注册".equals(ShadowToast.getTextOfLatestToast())));

		type(login, R.id.userphonenumber, Host.RESIDENT_MOBILE);
		type(login, R.id.check_code, "000000");
		login.findViewById(R.id.login).performClick();
		assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A wrong code leaves no member id stored and keeps the screen open.
		assertNull(SHPUtils.getParame(login, "mid"));
		assertFalse(login.isFinishing());
	}

	// J02
	@Test
	public void logsInWithQqBindingTheResidentsPhoneOnFirstUse() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = openLogin(main);
		login.findViewById(R.id.qq_login).performClick();
		// The QQ button leads straight to binding; the Intent carries the openid under "id" and
		// type 1, and the openid is checked against the stored user below.
		Intent toBind = next(login, BindPhoneActivity.class);
		String openid = toBind.getStringExtra("id");
		assertEquals(1, toBind.getIntExtra("type", 0));

		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
		// The name field is prefilled with a default that starts with the QQ prefix.
		assertTrue(((EditText) bind.findViewById(R.id.username)).getText().toString().startsWith("QQ用户"));
		type(bind, R.id.userphonenumber, Host.RESIDENT_MOBILE);
		bind.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(Host.RESIDENT_MOBILE) != null));
		// a wrong code leaves the screen open, with no progress dialog over it
		type(bind, R.id.checkcode, "000000");
		bind.findViewById(R.id.regist_btn).performClick();
		// Waiting until no progress dialog shows tells that the failed attempt has been answered
		// and its dialog dismissed.
		assertTrue(Host.waitFor(() -> !progressShown()));
		assertFalse(bind.isFinishing());
		type(bind, R.id.checkcode, backend.lastSmsCode(Host.RESIDENT_MOBILE));
		bind.findViewById(R.id.regist_btn).performClick();
		assertTrue(Host.waitFor(bind::isFinishing));
		assertEquals("1", SHPUtils.getParame(bind, "mid"));
		// Binding the resident's existing phone stores the openid on user 1 instead of creating a
		// new user.
		assertEquals(openid, backend.find("users", "mid", "1").getString("qq_openid"));
		// The login screen underneath is finished together with the binding screen.
		assertTrue(login.isFinishing());

		// the next QQ login needs no binding
		SHPUtils.saveParame(bind, "mid", null);
		// With the member id cleared the user counts as logged out, so the member tab opens login
		// again.
		LoginActivity again = openLogin(main);
		again.findViewById(R.id.qq_login).performClick();
		assertTrue(Host.waitFor(again::isFinishing));
		assertEquals("1", SHPUtils.getParame(again, "mid"));
		// The openid is now known, so QQ login finishes without starting the binding screen.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void weChatWithANewPhoneRegistersIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weixin_login).performClick();
		Intent toBind = next(login, BindPhoneActivity.class);
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
		type(bind, R.id.username, "王芳");
		type(bind, R.id.userphonenumber, NEW_MOBILE);
		bind.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(NEW_MOBILE) != null));
		type(bind, R.id.checkcode, backend.lastSmsCode(NEW_MOBILE));
		bind.findViewById(R.id.regist_btn).performClick();
		assertTrue(Host.waitFor(() -> SHPUtils.getParame(bind, "mid") != null));
		// A new phone creates a user that carries the typed name and the WeChat openid from the
		// binding Intent.
		JSONObject user = backend.find("users", "mobile", NEW_MOBILE);
		assertEquals("王芳", user.getString("realname"));
		assertEquals(toBind.getStringExtra("id"), user.getString("wx_openid"));
		couponShownThenBindingLocation(bind);
	}

	@Test
	public void bindingANewPhoneGoesOnWhenTheCouponReplyLacksItsDates() throws Exception {
		// From here on the coupon reply has no start_time, so the coupon dialog's validity line
		// lacks one of its dates.
		dropCouponStartTime();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weixin_login).performClick();
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next(login, BindPhoneActivity.class))
				.setup().get();
		type(bind, R.id.userphonenumber, NEW_MOBILE);
		bind.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(NEW_MOBILE) != null));
		type(bind, R.id.checkcode, backend.lastSmsCode(NEW_MOBILE));
		bind.findViewById(R.id.regist_btn).performClick();
		// Even so, the flow must still reach the binding-location screen and finish the binding
		// screen.
		next(bind, BindingLocationActivity.class);
		assertTrue(bind.isFinishing());
		// the countdown ticks on without a coupon dialog to close
		long end = System.currentTimeMillis() + 1500;
		// Keeps the app running 1.5 s so the countdown's later ticks run after the screen has
		// finished; the result is ignored because the condition always turns true at the deadline.
		Host.waitFor(() -> System.currentTimeMillis() > end);
	}

	// J03
	@Test
	public void registersAndGetsTheNewUserCoupon() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginActivity login = openLogin(main);
		login.findViewById(R.id.regist).performClick();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, next(login, RegistActivity.class))
				.setup().get();
		type(regist, R.id.username, "李华");
		type(regist, R.id.userphonenumber, NEW_MOBILE);
		regist.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(NEW_MOBILE) != null));
		// the code's own reply lands first, so that its toast is not taken for the registration's
		assertTrue(Host.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
		type(regist, R.id.checkcode, backend.lastSmsCode(NEW_MOBILE));
		regist.findViewById(R.id.regist_btn).performClick();
		assertTrue(Host.waitFor(() -> SHPUtils.getParame(regist, "mid") != null));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = backend.find("users", "mobile", NEW_MOBILE);
		assertEquals("李华", user.getString("realname"));
		// The stored member id equals the one the backend assigned, and the typed name is stored
		// as username.
		assertEquals(user.getString("mid"), SHPUtils.getParame(regist, "mid"));
		assertEquals("李华", SHPUtils.getParame(regist, "username"));
		assertTrue(login.isFinishing());
		couponShownThenBindingLocation(regist);
		// The registration also created a coupon row for the new member.
		assertNotNull(backend.find("coupons", "mid", user.getString("mid")));
	}

	@Test
	public void registerChecksItsFieldsAndTheCode() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		View registBtn = regist.findViewById(R.id.regist_btn);
		registBtn.performClick();
		// The checks run in order (name, then code), and each refusal stops the click before any
		// request is sent.
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.username, "李华");
		type(regist, R.id.userphonenumber, NEW_MOBILE);
		registBtn.performClick();
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.checkcode, "000000");
		registBtn.performClick();
		// A made-up code reaches the server, which refuses the registration, so no member id is
		// stored.
		assertTrue(Host.waitFor(() -> "注册失败，请重新注册".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(SHPUtils.getParame(regist, "mid"));

		type(regist, R.id.userphonenumber, Host.RESIDENT_MOBILE);
		regist.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
		// For an already registered phone the code request is refused, and no SMS is put in the
		// outbox.
		assertNull(backend.lastSmsCode(Host.RESIDENT_MOBILE));
	}

	@Test
	public void registrationGoesOnToTheAddressWhenTheCouponFails() throws Exception {
		// The same stripped coupon reply as above, now reached through the registration screen.
		dropCouponStartTime();
		RegistActivity regist = register(NEW_MOBILE);
		next(regist, BindingLocationActivity.class);
		assertTrue(regist.isFinishing());

		// the network drops right after the registration
		Page register = backend.page("register");
		// Wraps the register page: the original handler builds the reply, and for the bindMobile
		// act it also sets the proxy port property to 1, so the app's requests after that reply
		// fail to connect.
		backend.page("register", r -> {
			JSONObject reply = register.handle(r);
			if ("bindMobile".equals(r.act)) {
				System.setProperty("http.proxyPort", "1");
			}
			return reply;
		});
		// Logs the first user out, so a second registration with another phone can run.
		SHPUtils.saveParame(regist, "mid", null);
		regist = register("13700137000");
		next(regist, BindingLocationActivity.class);
		assertTrue(regist.isFinishing());
	}

	@Test
	public void aCodeRequestAfterAFailedOneCountsDownOncePerSecond() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.userphonenumber, NEW_MOBILE);
		TextView getCode = (TextView) regist.findViewById(R.id.getcheckcode_btn);
		// With the backend stopped, the first code request fails, and a toast is its only visible
		// result.
		backend.stop();
		getCode.performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() > 0));
		// The new backend replaces the stopped one; the field is reassigned so the lookups below
		// read the running instance.
		backend = Host.startBackend();
		getCode.performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(NEW_MOBILE) != null));
		long end = System.currentTimeMillis() + 2500;
		// Starting at 60 and ticking once a second, 2.5 s leaves 58, so any countdown faster than
		// that drops below 58 and fails the check.
		Host.waitFor(() -> System.currentTimeMillis() > end);
		String shown = getCode.getText().toString();
		// Strips every non-digit so that the number can be parsed from the label text.
		assertTrue(shown, Integer.parseInt(shown.replaceAll("\\D", "")) >= 58);
	}

	// J04
	@Test
	public void editsNameNicknameAndHeadPhoto() throws Exception {
		// The session is stored before MainActivity is built, so the member tab and settings open
		// directly.
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity settings = openSettings(main);
		// Copied because openSettings overwrites the field; the copy is used at the end to deliver
		// the result to main.
		Intent toSettings = settingsIntent;
		ImageView head = (ImageView) settings.findViewById(R.id.user_head);
		// The head picture loaded from the backend is 8 pixels wide, so waiting for that width
		// tells when it has arrived.
		assertTrue(Host.waitFor(() -> widthShown(head) == 8));
		TextView licence = (TextView) settings.findViewById(R.id.setting_user_phone);
		assertTrue(Host.waitFor(() -> "粤B12345".equals(licence.getText().toString())));
		// The view with id nimabi holds the real name, as the realname check below shows.
		type(settings, R.id.nimabi, "张明明");
		type(settings, R.id.user_nickname, "明哥");
		type(settings, R.id.setting_user_phone, "粤B54321");

		settings.findViewById(R.id.change_head).performClick();
		// The change-head button opens a popup, and its img entry leads to the gallery pick.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.img).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a picked image Uri, which the screen turns into a crop request with an output
		// width of 350.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(350, crop.getIntExtra("outputX", 0));
		// Writes a 37-pixel square PNG that the provider below reports as the crop's file; the
		// width 37 tells this picture apart from the 8-pixel one loaded earlier.
		File photo = File.createTempFile("cropped", ".png");
		photo.deleteOnExit();
		ImageIO.write(new BufferedImage(37, 37, BufferedImage.TYPE_INT_RGB), "png", photo);
		CroppedPhotos.path = photo.getAbsolutePath();
		// Registers CroppedPhotos under the authority used in the result Uri below.
		Robolectric.setupContentProvider(CroppedPhotos.class, "cropped.photos");
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://cropped.photos/1")));
		// The screen reads the path from the provider's DATA column and then shows the 37-pixel
		// picture.
		assertTrue(Host.waitFor(() -> widthShown(head) == 37));

		settings.findViewById(R.id.texts).performClick();
		assertTrue(Host.waitFor(settings::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = backend.find("users", "mid", "1");
		assertEquals("张明明", user.getString("realname"));
		assertEquals("明哥", user.getString("nickname"));
		assertEquals("粤B54321", user.getString("license_number"));
		String headimg = user.getString("headimg");
		// The upload stored the head image under an "upload/" path on the backend.
		assertTrue(headimg, headimg.startsWith("upload/"));
		// After saving, the screen returns result code 8006, which is delivered to main unchanged
		// below.
		assertEquals(8006, shadowOf(settings).getResultCode());

		// The two activities were built separately, so the settings result is passed to main by
		// hand.
		shadowOf(main).receiveResult(toSettings, 8006, shadowOf(settings).getResultIntent());
		View member = memberTab(main);
		assertTrue(Host.visibleTexts(member).contains("张明明"));
		ImageView memberHead = (ImageView) member.findViewById(R.id.ass_userhead);
		// The member tab's head also switches to the new 37-pixel picture.
		assertTrue(Host.waitFor(() -> widthShown(memberHead) == 37));
	}

	@Test
	public void settingsSavesOnlyAChangeAndAsksBeforeDroppingIt() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity settings = openSettings(main);
		assertTrue(Host.waitFor(() -> "粤B12345"
				.equals(((TextView) settings.findViewById(R.id.setting_user_phone)).getText().toString())));
		View save = settings.findViewById(R.id.texts);
		// performClick returns false only when no click listener ran, so before any edit the save
		// button must not act.
		assertFalse("saves nothing before a change", save.performClick());

		// An empty name is refused locally with a toast.
		type(settings, R.id.nimabi, "");
		save.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// the server rejects the save: the screen and the edit stay
		Host.failOnce("personSettings", "save", "保存失败");
		// failOnce makes the next personSettings save answer with an error, after which the screen
		// and the typed name must both stay.
		type(settings, R.id.nimabi, "张明明");
		save.performClick();
		assertTrue(Host.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(settings.isFinishing());
		assertEquals("张明明", ((EditText) settings.findViewById(R.id.nimabi)).getText().toString());

		settings.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃对资料的修改？", shadowOf(ask).getMessage().toString());
		// The positive button keeps editing, so the screen stays open.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
		settings.onBackPressed();
		// The negative button drops the edit and leaves, and the backend keeps the old name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(settings::isFinishing));
		assertEquals("张明", backend.find("users", "mid", "1").optString("realname"));
	}

	// J05
	@Test
	public void logsOut() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity settings = openSettings(main);
		// Logout asks first; confirming clears the stored session keys and starts login.
		settings.findViewById(R.id.login_out_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出当前账号，该账号相关的数据将被删除", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(settings::isFinishing));
		// Each of these keys must have been removed from the stored preferences.
		for (String key : new String[] { "mid", "phone_num", "username", "curent_country", "country_name",
				"is_house_worker" }) {
			assertNull(key, SHPUtils.getParame(settings, key));
		}
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent()
				.getClassName());
		// Main goes back to its first page after the logout.
		assertTrue(Host.waitFor(() -> ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem() == 0));
		// With no session, the member tab opens login again.
		main.findViewById(R.id.huiyuan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
	}

	// J06
	@Test
	public void memberSummaryShowsTheCommunityOrTheBindPromptAndTheWorkerRowOnlyForWorkers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged in after main was built, so the tab must read the session when clicked rather
		// than when it was created.
		Host.logIn();
		main.findViewById(R.id.huiyuan).performClick();
		View member = memberTab(main);
		List<String> texts = Host.visibleTexts(member);
		assertTrue(texts.toString(), texts.contains("阳光花园"));
		assertTrue(texts.toString(), texts.contains("深圳市南山区阳光花园3栋2单元501"));
		// The worker row shows for this resident, whose record marks a house worker.
		assertEquals(View.VISIBLE, member.findViewById(R.id.server_order).getVisibility());
		// With a community bound, tapping that row opens settings.
		member.findViewById(R.id.xiaoqu_rela).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());

		// another resident: no community, no house worker
		JSONObject other = new JSONObject(backend.find("users", "mid", "1").toString());
		other.put("id", 2).put("mid", "2").put("mobile", NEW_MOBILE).put("realname", "赵丽").put("village", "")
				.put("is_house_worker", "0");
		// Appends to the live users table, so the backend serves this user at login.
		backend.table("users").put(other);
		SHPUtils.saveParame(main, "mid", null);
		// Logs in as the second user through the login screen with a fresh SMS code.
		logIn(openLogin(main), NEW_MOBILE);
		main.findViewById(R.id.huiyuan).performClick();
		// The same tab view is read again, so it must have refreshed for the new session.
		texts = Host.visibleTexts(member);
		assertTrue(texts.toString(), texts.contains(NEW_MOBILE));
		assertTrue(texts.toString(), texts.contains("赵丽"));
		assertTrue(texts.toString(), texts.contains("没有绑定小区，请绑定地址"));
		assertEquals(View.GONE, member.findViewById(R.id.server_order).getVisibility());
		member.findViewById(R.id.xiaoqu_rela).performClick();
		// Without a community, the row opens binding location with type 1.
		Intent bind = shadowOf(main).getNextStartedActivity();
		assertEquals(BindingLocationActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(1, bind.getIntExtra("type", 0));
	}

	// ---- helpers ----

	private Intent settingsIntent;

	/** Whether a progress dialog shows. */
	private static boolean progressShown() {
		// Goes through every dialog shown during the test, and only a ProgressDialog that is still
		// showing counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** The new-user coupon replies lack their start time. */
	private void dropCouponStartTime() {
		// Keeps the original coupon handler so the wrapper can build the normal reply first.
		Page coupon = backend.page("coupon");
		backend.page("coupon", r -> {
			JSONObject reply = coupon.handle(r);
			// Removes the field from the reply object the handler returned, before it is sent.
			reply.remove("start_time");
			return reply;
		});
	}

	/** Registers the mobile on RegistActivity with the SMS code from the outbox. */
	private RegistActivity register(String mobile) {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.username, "李华");
		type(regist, R.id.userphonenumber, mobile);
		regist.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(mobile) != null));
		type(regist, R.id.checkcode, backend.lastSmsCode(mobile));
		regist.findViewById(R.id.regist_btn).performClick();
		// Returns as soon as a member id is stored, before the coupon dialog or the binding screen
		// appear.
		assertTrue(Host.waitFor(() -> SHPUtils.getParame(regist, "mid") != null));
		return regist;
	}

	/** The width of the picture an image view shows, or 0. */
	private static int widthShown(ImageView view) {
		// Zero when there is no drawable or it is not a BitmapDrawable.
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	/**
	 * Sets the text without key events; the view with that id must be an EditText.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static View memberTab(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Takes the member tab's view from page 4 of the main pager's fragment adapter.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView();
	}

	/** The member tab while logged out opens the login screen. */
	private static LoginActivity openLogin(MainActivity main) {
		main.findViewById(R.id.huiyuan).performClick();
		// Fails unless the click started LoginActivity, then builds login from that same Intent so
		// its extras carry over.
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
	}

	private void logIn(LoginActivity login, String mobile) {
		type(login, R.id.userphonenumber, mobile);
		login.findViewById(R.id.getcheckcode_btn).performClick();
		assertTrue(Host.waitFor(() -> backend.lastSmsCode(mobile) != null));
		type(login, R.id.check_code, backend.lastSmsCode(mobile));
		login.findViewById(R.id.login).performClick();
		// Waits for the login screen to finish, which is the sign that the login succeeded.
		assertTrue(Host.waitFor(login::isFinishing));
	}

	/** Member tab → settings (the member tab is open after a login). */
	private SettingActivity openSettings(MainActivity main) {
		main.findViewById(R.id.huiyuan).performClick();
		memberTab(main).findViewById(R.id.to_setting).performClick();
		// Settings is started for a result, and its Intent is kept in settingsIntent for a later
		// receiveResult.
		settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
	}

	/** Waits until the activity starts the given screen; returns the Intent. */
	private static Intent next(Activity from, Class<? extends Activity> to) {
		// Peeks first so the wait does not remove the Intent; only then is it taken off the queue.
		assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The new-user coupon dialog shows for a while, then the binding screen opens. */
	private static void couponShownThenBindingLocation(Activity activity) {
		// The coupon dialog appears after the registration reply, with a price of 10 and a
		// validity line made of two dates.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog coupon = ShadowDialog.getLatestDialog();
		assertEquals("10", ((TextView) coupon.findViewById(R.id.price)).getText().toString());
		assertTrue(((TextView) coupon.findViewById(R.id.dialog_time)).getText().toString()
				.matches("有效期: \\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));
		// The dialog closes by itself and the binding screen opens with no type extra, which
		// finishes the calling screen.
		Intent next = next(activity, BindingLocationActivity.class);
		assertFalse(coupon.isShowing());
		assertFalse(next.hasExtra("type"));
		assertTrue(activity.isFinishing());
	}

	/** The picture app's answer to the crop request: the cropped file's path under its Uri. */
	public static class CroppedPhotos extends ContentProvider {
		/**
		 * Set by the test before the provider is registered, and returned by every query.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// One row with a single DATA column holding the path, whatever the Uri or projection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are never asked of this provider; these methods return neutral values.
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
}
