package com.dralezo.qinlaile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralezo.qinlaile.activity.LoginActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Backend;
import server.Json;
import server.Page;

/**
 * The host's part in the tests and the start: runs the backend stand-in in this JVM, points the
 * JVM's proxy settings at it (so every host name the app uses reaches it), and waits for replies
 * by idling the paused main looper.
 */
public final class Host {
	/** The seeded resident (mid "1"), bound to a community, with orders, bookings and repairs. */
	public static final String RESIDENT_MOBILE = "13800138000";

	private static Backend backend;

	private Host() {
	}

	/** A fresh backend with the seed data, reached through the proxy settings. */
	public static Backend startBackend() throws Exception {
		if (backend != null) {
			backend.stop();
		}
		backend = Backend.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		return backend;
	}

	/**
	 * Logs the resident in as a user does: LoginActivity, the phone number, the SMS code that the
	 * stand-in's outbox holds, log in. Returns the login screen (finished once logged in).
	 */
	public static LoginActivity logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userphonenumber)).setText(RESIDENT_MOBILE);
		login.findViewById(R.id.getcheckcode_btn).performClick();
		waitFor(() -> backend.lastSmsCode(RESIDENT_MOBILE) != null);
		((EditText) login.findViewById(R.id.check_code)).setText(backend.lastSmsCode(RESIDENT_MOBILE));
		login.findViewById(R.id.login).performClick();
		waitFor(() -> SHPUtils.getParame(login, "mid") != null);
		return login;
	}

	/**
	 * The backend's page answers its next call (of the act, when one is given) with a failure code
	 * and the message, then answers as before.
	 */
	public static void failOnce(String name, String act, String message) {
		Page page = backend.page(name);
		backend.page(name, r -> {
			if (act != null && !act.equals(r.act)) {
				return page.handle(r);
			}
			backend.page(name, page);
			return Json.fail(message);
		});
	}

	/**
	 * After a test: stops the backend and lets replies still on their way (or failing now) land in
	 * this test's environment, not in the next test's set-up.
	 */
	public static void settle() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
		cancelTimers();
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Cancels the java.util.Timer threads the screens started (the SMS countdowns tick for a
	 * minute), as the end of the app's process would; else their ticks reach the next test.
	 */
	private static void cancelTimers() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!"java.util.TimerThread".equals(thread.getClass().getName())) {
				continue;
			}
			try {
				Field queueField = thread.getClass().getDeclaredField("queue");
				queueField.setAccessible(true);
				Object queue = queueField.get(thread);
				Field more = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
				more.setAccessible(true);
				Method clear = queue.getClass().getDeclaredMethod("clear");
				clear.setAccessible(true);
				synchronized (queue) {
					more.setBoolean(thread, false);
					clear.invoke(queue);
					queue.notify();
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Lets the main looper run, its clock moving on with real time, until the condition holds,
	 * for at most ten seconds; true if it held.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** The texts of the shown text views below a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
