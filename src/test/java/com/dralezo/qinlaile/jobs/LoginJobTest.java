package com.dralezo.qinlaile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralezo.qinlaile.Host;
import com.dralezo.qinlaile.activity.LoginActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	@Before
	public void setUp() throws Exception {
		Host.startBackend();
	}

	@Test
	public void logsInWithTheSmsCode() {
		LoginActivity login = Host.logIn();
		assertEquals("1", SHPUtils.getParame(login, "mid"));
		assertEquals(Host.RESIDENT_MOBILE, SHPUtils.getParame(login, "phone_num"));
		assertTrue(login.isFinishing());
	}
}
