/*
 * Builds a carousel as the header of a TTListView and fills its flow with three banners. It then
 * sends a mostly horizontal swipe through the list. The test checks that the list passes the drag
 * to the carousel, which moves one page and updates its caption and dot indicator.
 */
package com.evdazo.f3.android.util.udview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.udview.viewflow.CircleFlowIndicator;
import com.evdazo.f3.ec690597.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TTCarouselTest {

	private static final String[] CAPTIONS = {"新品上市", "限时折扣", "会员专享"};

	/** The banner the indicator draws filled white, from where its dots are drawn. */
	private static int activeDot(CircleFlowIndicator indicator) {
		// found[0] is the index of the white circle, or -1 if none is drawn, and found[1] counts
		// the circles. Only drawCircle calls are recorded, so a canvas with no bitmap is enough.
		final int[] found = {-1, 0};
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getColor() == 0xFFFFFFFF) {
					found[0] = found[1];
				}
				found[1]++;
			}
		});
		// One dot per banner, so exactly three circles must be drawn.
		assertEquals(CAPTIONS.length, found[1]);
		return found[0];
	}

	@Test
	public void swipingTheBannersInAListHeaderPagesCaptionAndIndicator() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TTListView list = new TTListView(activity);
		TTCarousel carousel = new TTCarousel(activity);
		int width = ScreenUtils.getScreenWidth(activity);
		// With 2 as the second argument, the flow's height is expected to be half the screen
		// width, as checked below.
		carousel.setViewFlowSize(width, 2);
		// The list is passed to the carousel as its scroll callback.
		carousel.setScollCallBack(list);
		list.addHeaderView(carousel);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"一", "二", "三"}));
		activity.setContentView(list);
		carousel.getMViewFlow().setAdapter(new BaseAdapter() {
			public int getCount() {
				return CAPTIONS.length;
			}

			public Object getItem(int position) {
				return CAPTIONS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView banner = new ImageView(parent.getContext());
				banner.setImageResource(R.drawable.module_covera_default_img);
				banner.setContentDescription(CAPTIONS[position]);
				return banner;
			}
		});
		// Runs the layout and adapter work posted to the main looper, so the caption and indicator
		// show the first banner.
		shadowOf(Looper.getMainLooper()).idle();

		TextView caption = (TextView) carousel.findViewById(R.id.viewflowtext);
		CircleFlowIndicator indicator = (CircleFlowIndicator) carousel.findViewById(R.id.viewflowindic);
		assertEquals(width / 2, carousel.getFViewFlow().getHeight());
		assertEquals("新品上市", caption.getText().toString());
		assertEquals(0, activeDot(indicator));

		// A left swipe that drifts downwards: the list must leave it to the carousel.
		long t = SystemClock.uptimeMillis();
		// Moves 280 px left in total while drifting 80 px down, one event every 20 ms.
		float[][] path = {{width - 20, 60}, {width - 60, 62}, {width - 140, 90}, {width - 220, 120}, {width - 300, 140}};
		for (int i = 0; i < path.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, path[i][0], path[i][1], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width - 300, 140, 0));
		// Gives the flow two seconds of looper time to finish its snap scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Page 1 starts one screen width in, so scrollX equals the width.
		assertEquals(width, carousel.getMViewFlow().getScrollX());
		assertEquals("限时折扣", caption.getText().toString());
		assertEquals(1, activeDot(indicator));
	}
}
