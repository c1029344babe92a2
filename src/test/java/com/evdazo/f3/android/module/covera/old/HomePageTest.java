/*
 * Robolectric tests of the HomePage cover activity, each run against a server started before the
 * test. The first launch has no cached reply, so it shows the default image and then fetches and
 * caches the live slides. A second launch shows the cached slides and checks autoplay, pausing on
 * a tap, sharing and entering. The last test checks that the back key and a leftward swipe end the
 * page and a rightward swipe does not.
 */
package com.evdazo.f3.android.module.covera.old;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690597.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * Started before each test; the expected image URLs are built from its base().
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@Test
	public void withoutACachedReplyShowsTheDefaultImageAndCachesTheLiveOne() throws Exception {
		// setup() runs the activity through create, start and resume.
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		HomePage cover = controller.get();
		ImageView img = (ImageView) cover.findViewById(R.id.cover_img);
		// The shadow bitmap records the resource it was decoded from, which identifies the default
		// image.
		assertEquals(R.drawable.module_covera_default_img,
				shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromResId());
		assertEquals(View.GONE, cover.findViewById(R.id.cover_probar).getVisibility());
		// The test is done once the third slide's image can be loaded, meaning the live reply's
		// images were fetched.
		waitFor("the slides' images", () -> ImageLoader.loadImage(server.base() + "/img/cover3.png") != null);
		controller.pause().stop().destroy();
	}

	@Test
	public void showsTheCachedSlidesAutoplaysPausesOnATapSharesAndEnds() throws Exception {
		// This first run only fetches and caches the reply, so the launch below starts from the
		// cache.
		Robolectric.buildActivity(HomePage.class).setup().pause().stop().destroy();
		waitFor("the slides' images", () -> ImageLoader.loadImage(server.base() + "/img/cover3.png") != null);

		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		final HomePage cover = controller.get();
		assertEquals("春日花园", text(cover, R.id.cover_txt_title));
		assertEquals("园区春季开放日", text(cover, R.id.cover_txt_description));
		final ProgressBar progress = (ProgressBar) cover.findViewById(R.id.cover_probar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Progress above 100 shows the autoplay has advanced.
		waitFor("the autoplay", () -> progress.getProgress() > 100);

		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart form a single tap.
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		Thread.sleep(50);
		waitFor("the pause", () -> true);
		int paused = progress.getProgress();
		// After 300 more ms the progress must still equal the sampled value, so the pause holds.
		Thread.sleep(300);
		waitFor("the pause", () -> true);
		assertEquals(paused, progress.getProgress());

		cover.findViewById(R.id.cover_share).performClick();
		// Sharing starts a chooser whose EXTRA_INTENT holds the actual SEND intent.
		Intent chooser = shadowOf(cover).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file is expected in the image cache folder under the MD5 of the first slide's
		// URL.
		assertEquals(Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(server.base() + "/img/cover1.png"),
				image.getPath());

		cover.findViewById(R.id.cover_enter).performClick();
		assertTrue(cover.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void endsOnBackAndOnALeftSwipeButNotOnARightOne() throws Exception {
		HomePage back = Robolectric.buildActivity(HomePage.class).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());

		HomePage swipe = Robolectric.buildActivity(HomePage.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// The same DOWN at x=300 serves both scrolls. A move to 320 goes right by 20 and must not
		// finish the page; a move to 200 goes left by 100 and must.
		MotionEvent from = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0);
		swipe.onScroll(from, MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 320, 100, 0), -20, 0);
		assertNotEquals(true, swipe.isFinishing());
		swipe.onScroll(from, MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 100, 0), 100, 0);
		assertTrue(swipe.isFinishing());
	}

	private static String text(HomePage cover, int id) {
		return ((TextView) cover.findViewById(id)).getText().toString();
	}
}
