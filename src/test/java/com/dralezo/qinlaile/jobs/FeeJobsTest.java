package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeeJobsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
	}

	/** Logs in, opens tab 1, taps the fee button; the screen the app opens. */
	private Intent feeButton() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.property).performClick();
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.wuyejiaofei_btn).hasOnClickListeners()));
		main.findViewById(R.id.wuyejiaofei_btn).performClick();
		Intent[] next = new Intent[1];
		assertTrue(Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));
		return next[0];
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void explore() {
		Intent i = feeButton();
		System.out.println("NEXT " + i);
	}
}
