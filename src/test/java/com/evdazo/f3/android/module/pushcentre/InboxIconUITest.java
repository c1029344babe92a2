package com.evdazo.f3.android.module.pushcentre;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InboxIconUITest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		AppTestSupport.login();
	}

	/** Opens the inbox as the shell does and lets its posted init run. */
	private InboxIconUI open() throws Exception {
		UI shell = Robolectric.buildActivity(UI.class).setup().get();
		ModuleController.startModuleIntent(shell, "收件箱", ModuleController.MODULE_PUSHCENTRE, 107, "");
		InboxIconUI inbox = Robolectric.buildActivity(InboxIconUI.class,
				shadowOf(shell).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return inbox;
	}

	private static String name(GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		return ((TextView) item.findViewById(R.id.msgtype_name)).getText().toString();
	}

	@Test
	public void openingSyncsTheTypesAndShowsEachWithItsIconAndName() throws Exception {
		InboxIconUI inbox = open();
		final GridView grid = (GridView) inbox.findViewById(R.id.icons);
		waitFor("the synced types", () -> grid.getCount() == 3);
		assertEquals("系统通知", name(grid, 0));
		assertEquals("活动促销", name(grid, 1));
		assertEquals("订单消息", name(grid, 2));
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		final ImageView icon = (ImageView) grid.getChildAt(2).findViewById(R.id.msgtype_icon);
		waitFor("the type's icon", () -> shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap())
				.getCreatedFromResId() != R.drawable.module_pushcentre_type_icon);
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().iterator().next()
				.startsWith(server.base() + "/PushB/File?fileid=msgtype"));
	}

	@Test
	public void anEmptyInboxSaysThereIsNoData() throws Exception {
		server.data().getAsJsonObject("pushcentre").add("types", new JsonArray());
		final InboxIconUI inbox = open();
		waitFor("the no-data notice", () -> ShadowToast.showedToast("暂无数据"));
		assertEquals(0, ((GridView) inbox.findViewById(R.id.icons)).getCount());
	}
}
