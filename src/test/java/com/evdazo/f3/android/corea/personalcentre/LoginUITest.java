/*
 * Drives LoginUI under Robolectric against the stub server that setUp starts before each test. One
 * test follows a UI screen with no user logged in: the screen starts LoginUI, the user logs in,
 * and the test checks what PreferencesManager and SNSPreferencesManager now hold and that the
 * screen counts as logged in. The other test checks that a wrong password keeps LoginUI open with
 * its toast and stores no user, and that backing out of a login opened for a web view reports a
 * cancel.
 */
package com.evdazo.f3.android.corea.personalcentre;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.SNSPreferencesManager;
import com.evdazo.f3.ec690597.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginUITest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	/**
	 * Fills both fields before tapping the button so the click reads the typed values; the outcome
	 * arrives later, so callers follow it with waitFor rather than asserting at once.
	 */
	private static void enter(LoginUI login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void aScreenNeedingALoginOpensLoginUIWhichSavesTheUserAndReturnsOk() throws Exception {
		UI screen = Robolectric.buildActivity(UI.class).setup().get();
		// Besides returning false, isLogin starts LoginUI for the screen, which the next two lines
		// pick up as its next started activity.
		assertFalse(screen.isLogin(screen));
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginUI.class.getName(), opened.getComponent().getClassName());

		// LoginUI is built from the very intent the screen started, so it sees the same extras the
		// app would pass.
		final LoginUI login = Robolectric.buildActivity(LoginUI.class, opened).setup().get();
		enter(login, "13800000001", "abc123");
		// LoginUI finishes only after the server has answered, so the test polls for isFinishing.
		waitFor("the login", () -> login.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		PreferencesManager manager = new PreferencesManager(login);
		// The one login fills several stores: the new-style id and phone, the old user id keyed by
		// an empty string, the display name and photo URL keyed by the id, and the numeric SNS
		// uid.
		assertEquals("10001", manager.getUserNewId());
		assertEquals("13800000001", manager.getUserNewPhone());
		assertEquals("13800000001", manager.getUserId(""));
		assertEquals("小林", manager.getUserCentreName("10001"));
		assertTrue(manager.getUserHeadPhotourl("10001").endsWith("/img/user10001.png"));
		assertEquals(10001, new SNSPreferencesManager(login).getUID());
		assertTrue(screen.isLogin(screen));
		// Once logged in, isLogin returns true without starting another LoginUI.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheNoticeAndBackingOutTellsTheBrowser() throws Exception {
		// These are the extras of a login asked for by a web view; with them, the back press below
		// ends with RESULT_OK and isCancelLogin set to true.
		Intent intent = new Intent().putExtra("isFromWebView", true).putExtra("notloginfalg", "login");
		final LoginUI login = Robolectric.buildActivity(LoginUI.class, intent).setup().get();
		enter(login, "13800000001", "wrong");
		// The refusal shows as a toast, so the test waits for its text instead of for the screen
		// to finish.
		waitFor("the notice", () -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(login.isFinishing());
		// A refused login leaves the stored user id empty.
		assertEquals("", new PreferencesManager(login).getUserNewId());
		login.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isCancelLogin", false));
	}
}
