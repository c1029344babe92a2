/*
 * Checks SlideBaseActivity through a minimal subclass that shows the title bar layout: the left
 * title button is visible with its background, and tapping it sends an ACTION_SLIDER broadcast
 * while the screen stays open.
 */
package com.evdazo.f3.android.corea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evdazo.f3.ec690597.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideBaseActivityTest {

	/** No screen of the project is built on SlideBaseActivity yet: a minimal one with the title bar. */
	public static class SlideScreen extends SlideBaseActivity {
		@Override
		public void initUIResource() {
			// The layout must be set before super.initUIResource, so the base class finds the
			// title bar's views when it sets them up.
			setContentView(R.layout.framework_title_bar);
			super.initUIResource();
		}
	}

	@Test
	public void theLeftButtonShowsAndSendsTheSliderBroadcast() {
		SlideScreen screen = Robolectric.buildActivity(SlideScreen.class).setup().get();
		View left = screen.tbGetButtonLeft();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(R.drawable.framework_btn_commen_bg, shadowOf(left.getBackground()).getCreatedFromResId());

		left.performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the latest broadcast is checked, since earlier ones may already be in the list.
		assertEquals("ACTION_SLIDER", sent.get(sent.size() - 1).getAction());
		assertFalse(screen.isFinishing());
	}
}
