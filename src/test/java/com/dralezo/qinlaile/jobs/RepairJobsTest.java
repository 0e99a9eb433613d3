package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.propertyreqair.PersonalRepairListActivity;
import com.dralezo.qinlaile.activity.propertyreqair.PublicRepairListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
	}

	/** Logs in, opens the property tab and waits for the company's details. */
	private MainActivity propertyTab() {
		Host.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.property).performClick();
		assertTrue(Host.waitFor(() -> Host.visibleTexts(main).contains("安居物业服务有限公司")));
		return main;
	}

	/** The activity the given one started last, built with the Intent it made. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void viewsThePropertyCompanyAndCallsIt() {
		MainActivity main = propertyTab();
		System.out.println(Host.visibleTexts(main));
		main.findViewById(R.id.propertyde_telephone_icon).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26001234", dial.getDataString());
	}
}
