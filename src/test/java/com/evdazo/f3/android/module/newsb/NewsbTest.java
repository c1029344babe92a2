/*
 * Robolectric tests that drive the news module against a stub server and check what its screens
 * show. Each test opens the home screen the way the shell launches a module, then waits on the UI
 * for the asynchronous loads to finish. The stub server's JSON is edited in place through
 * server.data(), either before a screen opens or between actions, so that later fetches see the
 * change. The helpers find a pager page by its left edge, fetch that page's list, and force a
 * layout so that the list's children exist for clicks and visibility checks.
 */
package com.evdazo.f3.android.module.newsb;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.ShareSheetTest;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690597.android.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsbTest {

	/**
	 * Set by setUp before every test. Tests change its JSON data to shape what the app fetches
	 * next.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@Test
	public void homeShowsTheCategoriesAsTabsEachWithItsCarouselAndPagedList() throws Exception {
		HomeUI home = openHome();
		assertEquals(View.GONE, home.findViewById(R.id.btn_exit).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_tab).getVisibility());
		final RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tab_content);
		// Three categories in the server data give three tabs.
		assertEquals(3, tabs.getChildCount());
		assertEquals("本地", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		// Tab ids match their positions: moving the pager to item 1 later checks id 1.
		assertEquals(0, tabs.getCheckedRadioButtonId());

		final ListView list = list(home, 0);
		// The first page has seven adapter entries, with the carousel row at position 0.
		waitFor("the first page", () -> list.getAdapter().getCount() == 7);
		// getChildAt returns views only after a layout pass, and nothing lays the list out here.
		// Without this call the children would be null.
		layout(list);
		View carousel = list.getChildAt(0);
		assertEquals(View.VISIBLE, carousel.getVisibility());
		assertEquals("城市轨道新线开通", ((TextView) carousel.findViewById(R.id.viewflowtext)).getText().toString());
		assertEquals("全市推进垃圾分类", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
		// Clicking the last row, position 6, asks for the next page. The count grows from 7 to 9.
		list.getChildAt(6).performClick();
		waitFor("the second page", () -> list.getAdapter().getCount() == 9);
		layout(list);
		assertEquals(View.GONE, list.getChildAt(8).getVisibility());

		// The carousel holds position 0, so list position 7 is the seventh article, index 6 in the
		// id array. The reader gets every loaded id plus that index.
		shadowOf(list).performItemClick(7);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailUINew.class.getName(), open.getComponent().getClassName());
		assertArrayEquals(new String[] { "5001", "5002", "5003", "5004", "5005", "5006", "5007" },
				open.getStringArrayExtra("articleIdArray"));
		assertEquals(6, open.getIntExtra("position", -1));

		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		final ListView third = list(home, 2);
		waitFor("the third category", () -> third.getAdapter().getCount() == 3);
		layout(third);
		// The third category hides its carousel row, so its first article is child 1.
		assertEquals(View.GONE, third.getChildAt(0).getVisibility());
		assertEquals("新一代芯片发布", ((TextView) third.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

		// Paging by hand checks the matching tab and animates the cursor, so the pager and the
		// tabs stay in step both ways.
		pager.setCurrentItem(1, false);
		assertEquals(1, tabs.getCheckedRadioButtonId());
		assertNotNull(home.findViewById(R.id.cursor).getAnimation());
	}

	@Test
	public void oneCategoryHasNoTabsAndNoneShowsNoData() throws Exception {
		// Index 2 is removed before index 1 so the second removal does not hit a shifted element.
		server.data().getAsJsonObject("newsb").getAsJsonArray("categories").remove(2);
		server.data().getAsJsonObject("newsb").getAsJsonArray("categories").remove(1);
		HomeUI home = openHome();
		assertEquals(View.GONE, home.findViewById(R.id.rl_tab).getVisibility());
		final ListView list = list(home, 0);
		waitFor("the first page", () -> list.getAdapter().getCount() == 7);

		// Removing the last category leaves none. The next home shows the no-data toast and an
		// empty pager.
		server.data().getAsJsonObject("newsb").getAsJsonArray("categories").remove(0);
		home = openHome();
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewPager) home.findViewById(R.id.vPager)).getAdapter().getCount());
	}

	@Test
	public void readerSwipesRefreshesChangesTheFontSizeAndShares() throws Exception {
		HomeUI home = openHome();
		final ListView list = list(home, 0);
		waitFor("the first page", () -> list.getAdapter().getCount() == 7);
		shadowOf(list).performItemClick(2);
		Intent open = shadowOf(home).getNextStartedActivity();
		DetailUINew reader = Robolectric.buildActivity(DetailUINew.class, open).setup().get();
		final ViewPager pager = (ViewPager) reader.findViewById(R.id.vPager);
		// The article at list position 2 opens at reader item 1, because the carousel row comes
		// before the articles.
		assertEquals(1, pager.getCurrentItem());
		waitFor("the article", () -> "全市推进垃圾分类".equals(title(pager, 1)));

		pager.beginFakeDrag();
		// A drag of -300 pixels pulls the next article into view.
		pager.fakeDragBy(-300);
		pager.endFakeDrag();
		waitFor("the next article", () -> pager.getCurrentItem() == 2 && "春季招聘会举行".equals(title(pager, 2)));

		// Article index 2 gets a new title on the server. Only a real refetch by the refresh
		// button can show it.
		server.data().getAsJsonObject("newsb").getAsJsonArray("articles").get(2).getAsJsonObject()
				.addProperty("title", "春季招聘会今日举行");
		reader.findViewById(R.id.iv_refresh).performClick();
		waitFor("the refreshed article", () -> "春季招聘会今日举行".equals(title(pager, 2)));

		reader.findViewById(R.id.iv_setfont).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_setfont).getVisibility());
		reader.findViewById(R.id.tv_extralarge).performClick();
		// The condition is always true, so this call only gives the font-size broadcast time to
		// reach the pages before the checks.
		waitFor("the broadcast", () -> true);
		assertEquals(View.GONE, reader.findViewById(R.id.ll_setfont).getVisibility());
		assertEquals(22f, contentSize(pager, 1), 0.1f);
		assertEquals(22f, contentSize(pager, 2), 0.1f);
		// The extra-large choice is stored as 4 under a key that carries module id 192. A new
		// reader built from the same intent reads it back.
		assertEquals(4, new PreferencesManager(reader).getInt("NewsB_192_fontsize", 0));
		DetailUINew again = Robolectric.buildActivity(DetailUINew.class, open).setup().get();
		assertEquals(22f, contentSize((ViewPager) again.findViewById(R.id.vPager), 1), 0.1f);

		// Points are only offered after login. The count is read from the server's first user.
		AppTestSupport.login();
		int points = points();
		reader.findViewById(R.id.iv_share).performClick();
		assertTrue(reader.shareDialog.isShowing());
		final GridView gv = (GridView) reader.shareDialog.findViewById(R.id.share_gv);
		waitFor("the points", () -> ShareSheetTest.tiles(gv).get(0).equals("微信好友+3积分"));
		ShareSheetTest.tap(gv, "短信");
		// The SMS body is the refreshed title followed by the share URL of article 5003.
		assertEquals("春季招聘会今日举行" + server.base() + "/newsb/share/5003",
				shadowOf(reader).getNextStartedActivity().getStringExtra("sms_body"));
		// The top-right button opens the same share dialog as the share icon.
		reader.findViewById(R.id.btn_top_right).performClick();
		assertTrue(reader.shareDialog.isShowing());
		ShareSheetTest.tap(gv, "微信好友");
		assertTrue(WXAPIFactory.lastReq.message.description.contains("《春季招聘会今日举行》"));
		ShareSheetTest.answerOfWeChat(reader);
		// The answered WeChat share adds the 3 points that its tile advertised.
		waitFor("the points", () -> points() == points + 3);
	}

	private int points() {
		// Reads the first user's Point value straight from the stub server's data.
		return server.data().getAsJsonObject("personalcentre").getAsJsonArray("users").get(0).getAsJsonObject()
				.get("Point").getAsInt();
	}

	/** Opens the home as the shell does and waits for its tabs. */
	private HomeUI openHome() throws Exception {
		// A blank activity stands in for the shell. Running GetClientParams on it first loads the
		// client parameters before the module starts.
		Activity shell = Robolectric.buildActivity(Activity.class).setup().get();
		new GetClientParams(shell).run();
		// Module id 192 is the id that appears in the stored font-size key.
		ModuleController.startModuleIntent(shell, "新闻", ModuleController.MODULE_NEWSB, 192, "");
		final HomeUI home = Robolectric.buildActivity(HomeUI.class, shadowOf(shell).getNextStartedActivity())
				.setup().get();
		// The progress bar goes away once the categories have been handled, so the tabs can be
		// checked after this returns.
		waitFor("the categories", () -> home.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
		return home;
	}

	private static ListView list(HomeUI home, int position) throws Exception {
		final ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		// Pages are created lazily, so this waits until a child sits at the page's offset.
		waitFor("the page", () -> page(pager, position) != null);
		return (ListView) page(pager, position).findViewById(R.id.lv_news);
	}

	/** The pager's child at this position, found by its place in the pager. */
	private static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager's children are not ordered by position, so the page is found by its left
			// edge. For example, with a width of 480 the page at position 2 starts at 960. The
			// result is null while that page does not exist.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String title(ViewPager pager, int position) {
		View page = page(pager, position);
		// Returns null for a page that is not there yet, so waitFor conditions can poll without
		// throwing.
		return page == null ? null : ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
	}

	private static float contentSize(ViewPager pager, int position) {
		return ((TextView) page(pager, position).findViewById(R.id.tv_content)).getTextSize();
	}

	private static void layout(ListView list) {
		// Exact specs give the list a fixed 480 by 2000 size, room for every row the tests
		// inspect.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
	}
}
