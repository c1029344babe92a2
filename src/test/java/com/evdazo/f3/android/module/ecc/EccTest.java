/*
 * Robolectric tests for two parts of the ecc module. The first test drives the cart drawer by
 * clicking its button and checks the heights and price margin it sets on its views. It needs
 * settle between each click and its assertions, because the drawer moves only as both wall time
 * and the main looper advance. The second test checks the booking bean by decoding the JSON body
 * it builds.
 */
package com.evdazo.f3.android.module.ecc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdazo.f3.android.module.ecc.bean.ContactBean;
import com.evdazo.f3.android.module.ecc.widget.CartPopUp;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.ec690597.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EccTest {

	@Test
	public void cartDrawerOpensToThreeFifthsAndClosesOnItsButton() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.module_ecc_cart_popup);
		CartPopUp cart = (CartPopUp) activity.findViewById(R.id.cart_popup);
		View list = activity.findViewById(R.id.cart_list_lv);
		View price = activity.findViewById(R.id.total_money_tv);
		final List<Boolean> states = new ArrayList<Boolean>();
		cart.setOnChangedListener(new CartPopUp.OnDrawerStateChanged() {
			@Override
			public void onChanged(boolean isOpen) {
				states.add(isOpen);
			}
		});
		// The open height is three fifths of the screen height in pixels, so an 800 px screen
		// gives 800 * 3 / 5 = 480. The closed height is 60 dp converted to pixels.
		int open = ScreenUtils.getScreenHeight(activity) * 3 / 5;
		int closed = ScreenUtils.dip2px(activity, 60);

		// The first click opens the drawer: the drawer and its list both take the open height, and
		// the total price moves to a 10 dp left margin.
		activity.findViewById(R.id.cart_btn).performClick();
		settle(cart, open);
		assertEquals(open, cart.getLayoutParams().height);
		assertEquals(open, list.getLayoutParams().height);
		assertEquals(ScreenUtils.dip2px(activity, 10), ((RelativeLayout.LayoutParams) price.getLayoutParams()).leftMargin);

		// A second click on the same button closes the drawer. The price margin returns to 100 dp,
		// and the listener has recorded one open followed by one close.
		activity.findViewById(R.id.cart_btn).performClick();
		settle(cart, closed);
		assertEquals(closed, cart.getLayoutParams().height);
		assertEquals(closed, list.getLayoutParams().height);
		assertEquals(ScreenUtils.dip2px(activity, 100), ((RelativeLayout.LayoutParams) price.getLayoutParams()).leftMargin);
		assertEquals(Arrays.asList(true, false), states);
	}

	/** The drawer times itself by the wall clock: run its frames until it reaches the height. */
	private static void settle(CartPopUp cart, int height) throws InterruptedException {
		// Stops at the target height or after 100 frames of 16 ms, about 1.6 s. It does not fail
		// by itself, so a drawer that never arrives shows up in the height assertions that follow.
		for (int i = 0; i < 100 && cart.getLayoutParams().height != height; i++) {
			// The real sleep lets wall-clock time pass. Idling the main looper by the same 16 ms
			// then runs the frame work queued on it.
			Thread.sleep(16);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void bookingRequestCarriesTheBookingFields() throws Exception {
		ContactBean booking = new ContactBean();
		booking.shopId = "12";
		booking.userId = "3001";
		booking.shopName = "湘味小馆";
		booking.bespeakTime = "2024-05-01 18:30";
		booking.bespeakPersonCount = "4";
		booking.contactType = "先生";
		booking.contactName = "王";
		booking.contactTel = "13800000000";
		booking.orderRemark = "靠窗";
		booking.tableType = "包间";
		// Besides the ten fields set above, the body must also carry the fixed ecid and client
		// values checked below.
		JsonRequestParams params = booking.getJsonRequestParams();

		assertEquals("application/json; charset=UTF-8", params.getContentType());
		JSONObject json = new JSONObject(new String(params.getBody(), "UTF-8"));
		assertEquals("690597", json.getString("ecid"));
		assertEquals("android", json.getString("client"));
		assertEquals("12", json.getString("shopId"));
		assertEquals("3001", json.getString("userId"));
		assertEquals("湘味小馆", json.getString("shopName"));
		assertEquals("2024-05-01 18:30", json.getString("bespeakTime"));
		assertEquals("4", json.getString("bespeakPersonCount"));
		assertEquals("先生", json.getString("contactType"));
		assertEquals("王", json.getString("contactName"));
		assertEquals("13800000000", json.getString("contactTel"));
		assertEquals("靠窗", json.getString("orderRemark"));
		assertEquals("包间", json.getString("tableType"));
	}
}
