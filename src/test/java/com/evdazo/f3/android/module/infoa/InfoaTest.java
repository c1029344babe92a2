/*
 * Robolectric tests for the news module: NewsListUI fetches its rows from the test server, and
 * NewsDetailUINew renders one article into its WebView through loadDataWithBaseURL. openList opens
 * the list as the launcher does, waits for the three rows and lays out the ListView so its child
 * rows exist. page waits for the article HTML, and points reads the user's balance from the server
 * data. Read marks must carry over into a new list screen.
 */
package com.evdazo.f3.android.module.infoa;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.ShareSheetTest;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.ShareDialogNew;
import com.evdazo.f3.ec690597.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InfoaTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		new GetClientParams(RuntimeEnvironment.getApplication()).run();
		AppTestSupport.login();
	}

	@Test
	public void listShowsTheNewsAndAnOpenedArticleIsShownMarkedReadAndShared() throws Exception {
		NewsListUI list = openList();
		final ListView lv = (ListView) list.findViewById(R.id.lv_news);
		assertEquals("资讯", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		View row = lv.getChildAt(0);
		assertEquals("园区春季开放日启动", text(row, R.id.news_title));
		assertEquals("四月起每周末开放参观", text(row, R.id.news_content));
		final ImageView icon = (ImageView) row.findViewById(R.id.news_icon);
		// The icon loads asynchronously. The final bitmap must come from the network, not from the
		// loading placeholder resource.
		waitFor("the icon", () -> icon.getDrawable() instanceof BitmapDrawable);
		assertNotEquals(R.drawable.framework_img_loading_90_90,
				shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());

		row.performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailUINew.class.getName(), open.getComponent().getClassName());
		// Opening a row marks it read, which turns its title gray at once.
		assertEquals(Color.GRAY, ((TextView) lv.getChildAt(0).findViewById(R.id.news_title)).getCurrentTextColor());

		NewsDetailUINew detail = Robolectric.buildActivity(NewsDetailUINew.class, open).setup().get();
		String html = page(detail);
		// The article HTML holds the title, the publish time as subtitle, the body with line
		// breaks as br tags, and one image pointing at the server's GetFile URL.
		assertTrue(html.contains("<div id='title'>园区春季开放日启动</div><div id='subtitle'>2024-05-01 09:30</div>"));
		assertTrue(html.contains("园区春季开放日于四月正式启动。<br/>每周末上午九点至下午五点开放"));
		assertTrue(html.contains("<img class='photo_box' src='" + server.base() + "/newsa/GetFile?FileID=4101'/>"));

		int points = points();
		detail.findViewById(R.id.btn_top_right).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ShareDialogNew && sheet.isShowing());
		final GridView gv = (GridView) sheet.findViewById(R.id.share_gv);
		// The sheet shows at once, but its point bonuses arrive later, so the test waits until the
		// first tile's label includes them.
		waitFor("the points", () -> ShareSheetTest.tiles(gv).get(0).equals("微信好友+3积分"));
		ShareSheetTest.tap(gv, "短信");
		// The SMS body is the title followed directly by the article's share link.
		assertEquals("园区春季开放日启动" + server.base() + "/newsa/share/3001",
				shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body"));
		detail.findViewById(R.id.btn_top_right).performClick();
		ShareSheetTest.tap(gv, "微信好友");
		ShareSheetTest.answerOfWeChat(detail);
		// Sharing to WeChat adds the tile's 3 points to the balance the user had before.
		waitFor("the points", () -> points() == points + 3);

		ListView again = (ListView) openList().findViewById(R.id.lv_news);
		// A new list screen still shows the article read earlier in gray and the unopened second
		// one in black.
		assertEquals(Color.GRAY, ((TextView) again.getChildAt(0).findViewById(R.id.news_title)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) again.getChildAt(1).findViewById(R.id.news_title)).getCurrentTextColor());
	}

	@Test
	public void withPackageTypeOneTheArticleHasNoPictures() throws Exception {
		NewsListUI list = openList();
		// Package type 1 is saved before the row click, so the article opened afterwards is built
		// without pictures.
		new PreferencesManager(list).savePreference("PACKAGETYPE_PREFERENCE", 1);
		((ListView) list.findViewById(R.id.lv_news)).getChildAt(2).performClick();
		String html = page(Robolectric.buildActivity(NewsDetailUINew.class, shadowOf(list).getNextStartedActivity())
				.setup().get());
		assertTrue(html.contains("新品发布会回顾"));
		assertFalse(html.contains("<img class='photo_box'"));
	}

	@Test
	public void aRowWithoutIconTypeOneShowsAndOpensItsOwnNewsInARecycledView() throws Exception {
		// Sets IconType 0 on the second news item in the server data before the list fetches it.
		server.data().getAsJsonObject("newsa").getAsJsonArray("news").get(1).getAsJsonObject().addProperty("IconType", 0);
		NewsListUI list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv_news);
		// Passing row 0's view as the convert view makes the adapter reuse it for row 1. The
		// assertions then check that the reused view shows row 1's title, icon visibility and
		// click target.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals("夏夜市集招募摊主", text(row, R.id.news_title));
		assertEquals(View.GONE, row.findViewById(R.id.news_icon).getVisibility());
		row.performClick();
		// The click opens the reused row's own item, 3002, not the item the view first showed.
		assertEquals(3002, shadowOf(list).getNextStartedActivity().getIntExtra("msgID", 0));
	}

	@Test
	public void anArticleTheServerDoesNotHaveShowsNoData() throws Exception {
		Intent open = new Intent(Robolectric.buildActivity(Activity.class).get(), NewsDetailUINew.class);
		open.putExtra("msgID", 3999);
		final NewsDetailUINew detail = Robolectric.buildActivity(NewsDetailUINew.class, open).setup().get();
		// The progress bar hides once the reply arrives. A toast then reports no data, and the
		// WebView is never given HTML.
		waitFor("the reply", () -> detail.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
	}

	/** Opens the list as the shell does and waits for the server's three news. */
	private NewsListUI openList() throws Exception {
		Activity shell = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleController.startModuleIntent(shell, "资讯", ModuleController.MODULE_INFOA, 191, "");
		NewsListUI list = Robolectric.buildActivity(NewsListUI.class, shadowOf(shell).getNextStartedActivity())
				.setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_news);
		// Waits until the adapter holds all three items from the server.
		waitFor("the news", () -> lv.getAdapter().getCount() == 3);
		// Robolectric does not lay out views on its own. A 480 by 800 px layout pass makes the
		// ListView create its child rows, so getChildAt returns them.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return list;
	}

	/** The page the article screen loads. */
	private static String page(NewsDetailUINew detail) throws Exception {
		final WebView page = (WebView) detail.findViewById(R.id.webView);
		// The article is loaded only after its reply arrives, so the HTML is read from the shadow
		// once a loadDataWithBaseURL call has happened.
		waitFor("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	private int points() {
		// The balance of the first user in the server's personal-centre data, which share bonuses
		// raise.
		return server.data().getAsJsonObject("personalcentre").getAsJsonArray("users").get(0).getAsJsonObject()
				.get("Point").getAsInt();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
