/*
 * Tests for the picture album module, run against a stub server. They cover the home screen's
 * category tabs with paged lists, pulling to reload, the offline cache, the album viewer with its
 * link, picture saving and sharing, favourites, and the favourites list. Module types 103, 104 and
 * 105 select server data with three, one and five categories. The album helper edits albums in the
 * server JSON by msgid, so tests can change a title or count and then see whether a reload or the
 * cache shows it. List rows are built straight from the adapter and counted without header and
 * footer views. Waits poll the UI until the asynchronous loads have ended.
 */
package com.evdazo.f3.android.module.pica;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.answerOfWeChat;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tap;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tiles;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.weibo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.module.pica.util.MyViewPager;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PicaTest {

	/**
	 * Started again before every test. Its JSON is edited to shape what the module fetches.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@Test
	public void homeShowsCategoryTabsWithPagedListsThatReloadAndStayCachedOffline() throws Exception {
		HomeUI home = openHome(103);
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.tab_content);
		// The title comes from the name passed to startModuleIntent in openHome.
		assertEquals("图集", text(home, R.id.tv_title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_tab).getVisibility());
		assertEquals(3, tabs.getChildCount());
		assertEquals("人物", ((TextView) tabs.getChildAt(1)).getText().toString());
		// With three tabs, each tab takes a third of the screen width. With five, each takes a
		// quarter, as the next test checks.
		assertEquals(screenWidth(home) / 3, tabs.getChildAt(1).getLayoutParams().width);

		final ListView first = list(home, 0);
		// Each category's first page holds five albums.
		waitFor("page 1", () -> rows(first) == 5);
		View row = row(first, 0);
		assertEquals("雪山日出", text(row, R.id.tv_title));
		assertEquals("2015-01-10", text(row, R.id.tv_time));
		assertEquals("0", text(row, R.id.tv_collect_count));

		// the end of each tab's list loads that tab's next page
		final ListView second = list(home, 1);
		waitFor("tab 2's page 1", () -> rows(second) == 5);
		// Selecting the position just past the last album scrolls to the end and starts that tab's
		// load-more. The first tab grows from 5 to 7 rows, the second from 5 to 6.
		first.setSelection(rows(first));
		waitFor("page 2", () -> rows(first) == 7);
		assertEquals("峡谷云海", text(row(first, 6), R.id.tv_title));
		second.setSelection(rows(second));
		waitFor("tab 2's page 2", () -> rows(second) == 6);

		// pulling down reloads page 1 from the server
		album(101).addProperty("title", "雪山日出（新）");
		first.setSelection(0);
		// The pull only counts from the top of the list, so the test waits until the first visible
		// position is at or before the header.
		waitFor("the top", () -> first.getFirstVisiblePosition() <= first.getHeaderViewsCount());
		pull(first);
		// A reload replaces the list with page 1 alone, so the count falls back to 5.
		waitFor("the reload", () -> rows(first) == 5 && "雪山日出（新）".equals(text(row(first, 0), R.id.tv_title)));

		// offline, the tabs and the list come from the cache
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats itself as offline. The server-side title change
		// that follows must not appear, which proves the list comes from the cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		album(101).addProperty("title", "不应显示");
		final HomeUI offline = openHome(103);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((RadioGroup) offline.findViewById(R.id.tab_content)).getChildCount());
		final ListView cached = list(offline, 0);
		waitFor("the cached list", () -> rows(cached) == 5);
		assertEquals("雪山日出（新）", text(row(cached, 0), R.id.tv_title));
	}

	@Test
	public void aRecycledRowClearsAnEmptyTitleAndTimeAndLoadingMoreOfflineOrOnAFailureAddsNoRows() throws Exception {
		// The literal string "null" as title and an empty addtime make the row's title and time
		// fields empty.
		album(102).addProperty("title", "null");
		album(102).addProperty("addtime", "");
		HomeUI home = openHome(103);
		final ListView first = list(home, 0);
		waitFor("page 1", () -> rows(first) == 5);
		// Album 102 is drawn into the view already filled for album 101, which shows the adapter
		// clears both fields instead of leaving the old text.
		View row = first.getAdapter().getView(1 + first.getHeaderViewsCount(), row(first, 0), first);
		assertEquals("", text(row, R.id.tv_title));
		assertEquals("", text(row, R.id.tv_time));

		// offline or when the server fails, the end of the list shows the cached page again, not
		// twice, and the next load-more asks for the page that failed
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the test can go back online after the offline attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		loadMore(first);
		assertEquals(5, rows(first));
		shadowOf(cm).setActiveNetworkInfo(online);
		// With its category removed the server cannot answer the page request. remove returns the
		// element so the category can be put back afterwards.
		JsonElement category = server.data().getAsJsonObject("pica").getAsJsonArray("categories").remove(0);
		loadMore(first);
		assertEquals(5, rows(first));
		server.data().getAsJsonObject("pica").getAsJsonArray("categories").add(category);
		// Back online, the next load-more fetches the page that failed, and the rows grow to 7.
		loadMore(first);
		assertEquals(7, rows(first));
	}

	@Test
	public void oneCategoryHidesTheTabStripAndMoreThanFourScrollAtAQuarterWidth() throws Exception {
		// Module type 104 has one category, and 105 has five.
		HomeUI single = openHome(104);
		assertEquals(View.GONE, single.findViewById(R.id.rl_tab).getVisibility());
		final ListView list = list(single, 0);
		waitFor("the list", () -> rows(list) == 1);
		assertEquals("年度精选", text(row(list, 0), R.id.tv_title));

		HomeUI many = openHome(105);
		RadioGroup tabs = (RadioGroup) many.findViewById(R.id.tab_content);
		assertEquals(5, tabs.getChildCount());
		assertEquals(screenWidth(many) / 4, tabs.getChildAt(4).getLayoutParams().width);
	}

	@Test
	public void viewerPagesTheAlbumOpensItsLinkSavesThePictureAndSharesWithPoints() throws Exception {
		// Client parameters are loaded with the application context, as the shell does, and login
		// happens before the viewer opens so the share sheet can offer points.
		new GetClientParams(RuntimeEnvironment.getApplication()).run();
		AppTestSupport.login();
		final DetailUINew detail = openAlbum(openHome(103), 0, 0);
		// "1/3" means the album has three pictures and the first one is shown.
		waitFor("the album", () -> "1/3".equals(text(detail, R.id.tv_page)));
		assertEquals("雪山日出", text(detail, R.id.tv_title));
		assertEquals("雪山日出 第1张", text(detail, R.id.tv_detail));
		assertEquals("查看活动详情与报名...", text(detail, R.id.btn_link));

		MyViewPager pager = (MyViewPager) detail.findViewById(R.id.viewPager);
		// Changing the picture updates both the page label and the per-picture text.
		pager.setCurrentItem(1);
		assertEquals("2/3", text(detail, R.id.tv_page));
		assertEquals("雪山日出 第2张", text(detail, R.id.tv_detail));

		detail.findViewById(R.id.btn_link).performClick();
		Intent link = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.evdazo.f3.android.corea.ui.WebViewUI", link.getComponent().getClassName());
		// The link opens the web view screen on album 101's page.
		assertEquals(server.base() + "/pica/page/101", link.getStringExtra("url"));

		final String page2 = server.base() + "/img/pica101_2.png";
		// The save copies the picture from ImageLoader's disk cache, so the test waits until page
		// 2's file is cached and exists.
		waitFor("page 2's picture", () -> ImageLoader.getInstance().getDiskCache().get(page2) != null
				&& ImageLoader.getInstance().getDiskCache().get(page2).exists());
		detail.findViewById(R.id.btn_load).performClick();
		// String.valueOf avoids a null pointer while no toast has been shown yet.
		waitFor("the save", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至:"));
		// The saved path is the toast text after its fixed prefix.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存至:".length()));
		assertTrue(saved.getPath(), saved.getPath().startsWith(Constants.SDCARD + "/DCIM/Camera/IMG_"));
		assertArrayEquals(Files.readAllBytes(ImageLoader.getInstance().getDiskCache().get(page2).toPath()),
				Files.readAllBytes(saved.toPath()));

		detail.findViewById(R.id.rl_share).performClick();
		final GridView gv = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gv);
		waitFor("the points", () -> tiles(gv).contains("朋友圈+5积分"));
		tap(gv, "新浪微博");
		Intent sina = shadowOf(detail).getNextStartedActivity();
		// weibo(sina, false) answers the Weibo screen with an unsuccessful result.
		shadowOf(detail).receiveResult(sina, weibo(sina, false), null);
		tap(gv, "朋友圈");
		assertEquals("雪山日出", WXAPIFactory.lastReq.message.title);
		assertEquals("雪山日出 第1张", WXAPIFactory.lastReq.message.description);
		assertEquals(server.base() + "/pica/page/101", WXAPIFactory.lastReq.message.mediaObject.webpageUrl);
		answerOfWeChat(detail);
		// Once the Moments share is answered, the tile loses its points suffix.
		waitFor("the Moments points", () -> tiles(gv).contains("朋友圈"));
		assertTrue(tiles(gv).contains("新浪微博+5积分")); // the cancelled Weibo post earned nothing
	}

	@Test
	public void favouriteNeedsALoginStoresAndCountsTheAlbumAndATapAgainRemovesIt() throws Exception {
		final DetailUINew detail = openAlbum(openHome(103), 0, 0);
		waitFor("the album", () -> "1/3".equals(text(detail, R.id.tv_page)));
		detail.findViewById(R.id.btn_favorite).performClick();
		// Without a login the favourite button opens the login screen and stores nothing for
		// module type 103, category 1, album 101.
		assertEquals(LoginUI.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertFalse(DetailManager.isHaveMsgId(detail, 103, 1, 101));

		AppTestSupport.login();
		detail.findViewById(R.id.btn_favorite).performClick();
		waitFor("the favourite", () -> "添加收藏~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.module_pica_detail_collect_p, background(detail, R.id.btn_favorite));
		assertTrue(DetailManager.isHaveMsgId(detail, 103, 1, 101));
		// Favouriting stores all three of the album's pictures locally.
		assertEquals(3, DetailManager.getCollectImgFromDB(detail, 103, 1, 101).size());
		// The server's favourite count for the album rises to 1.
		waitFor("the server's count", () -> album(101).get("favoritescount").getAsInt() == 1);

		// the screen keeps its album: the link still opens it
		detail.findViewById(R.id.btn_link).performClick();
		assertEquals(server.base() + "/pica/page/101", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));

		// A second tap on the same screen removes the favourite and switches the icon back.
		detail.findViewById(R.id.btn_favorite).performClick();
		waitFor("the removal", () -> "取消收藏~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.module_pica_detail_collect_n, background(detail, R.id.btn_favorite));
		assertFalse(DetailManager.isHaveMsgId(detail, 103, 1, 101));
	}

	@Test
	public void myFavouritesListsTheTabsFavouritesOpensThemLocallyAndDropsARemovedOne() throws Exception {
		final HomeUI home = openHome(103);
		((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpaper_home)).setCurrentItem(1);
		// The right button needs a login too, so it goes to the login screen before the login.
		home.tbGetButtonRight().performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		AppTestSupport.login();
		final DetailUINew detail = openAlbum(home, 1, 0);
		waitFor("the album", () -> "1/3".equals(text(detail, R.id.tv_page)));
		detail.findViewById(R.id.btn_favorite).performClick();
		waitFor("the favourite", () -> "添加收藏~".equals(ShadowToast.getTextOfLatestToast()));

		home.tbGetButtonRight().performClick();
		Intent mine = shadowOf(home).getNextStartedActivity();
		assertEquals(CollectUI.class.getName(), mine.getComponent().getClassName());
		CollectUI collect = Robolectric.buildActivity(CollectUI.class, mine).setup().get();
		assertEquals("我的收藏", text(collect, R.id.tv_title));
		ListView list = (ListView) collect.findViewById(R.id.lv_collect);
		// Only the album favourited from tab 1 is listed.
		assertEquals(1, rows(list));
		View row = row(list, 0);
		assertEquals("街头艺人", text(row, R.id.tv_title));
		assertEquals(View.GONE, row.findViewById(R.id.tv_collect_count).getVisibility());

		// opened from the favourites, the album comes from the local copy
		server.data().getAsJsonObject("pica").getAsJsonArray("albums").remove(album(201));
		row.performClick();
		Intent open = shadowOf(collect).getNextStartedActivity();
		// The "className" extra tells the viewer it was opened from the favourites list.
		assertEquals("CollectUI", open.getStringExtra("className"));
		DetailUINew local = Robolectric.buildActivity(DetailUINew.class, open).setup().get();
		assertEquals("1/3", text(local, R.id.tv_page));
		assertEquals("街头艺人", text(local, R.id.tv_title));
		assertEquals("街头艺人 第1张", text(local, R.id.tv_detail));

		server.reset();
		local.findViewById(R.id.btn_favorite).performClick();
		// Removing the only favourite empties the list and shows the no-favourites toast.
		waitFor("the removal", () -> "亲，您还没有收藏哦~~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
	}

	@Test
	public void myFavouritesClearsAnEmptyTitleAndTimeAndAPullWithNoFavouritesEnds() throws Exception {
		// The second favourite has the literal title "null" and a null time.
		ListView list = (ListView) openCollect(new DetailBean(1, "风景", 101, "雪山日出", "", "", "", "2015-01-10", 400, ""),
				new DetailBean(1, "风景", 102, "null", "", "", "", null, 420, "")).findViewById(R.id.lv_collect);
		// Position 2 is drawn into the view made for position 1, so both fields must be cleared on
		// reuse.
		View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
		assertEquals("", text(row, R.id.tv_title));
		assertEquals("", text(row, R.id.tv_time));

		ListView empty = (ListView) openCollect().findViewById(R.id.lv_collect);
		// Pulling with no favourites ends at once, and the first child of the view at position 0
		// is hidden.
		pull(empty);
		assertEquals(View.GONE, ((ViewGroup) empty.getAdapter().getView(0, null, empty)).getChildAt(0).getVisibility());
	}

	@Test
	public void eachOldViewerTogglesItsOwnMenu() throws Exception {
		AppTestSupport.login();
		DetailUINew album = openAlbum(openHome(103), 0, 0);
		waitFor("the album", () -> "1/3".equals(text(album, R.id.tv_page)));
		album.findViewById(R.id.btn_favorite).performClick();
		waitFor("the favourite", () -> "添加收藏~".equals(ShadowToast.getTextOfLatestToast()));

		// The old viewer is opened on the favourited album, marked as coming from the favourites
		// list.
		Intent open = new Intent(album, DetailUI.class).putExtra("moduleType", 103).putExtra("categoryId", 1)
				.putExtra("msgId", 101).putExtra("className", "CollectUI");
		// Two viewers are built from one intent. Tapping a picture in the first shows only the
		// first's menu, so the menu state is kept per screen.
		DetailUI first = Robolectric.buildActivity(DetailUI.class, open).setup().get();
		DetailUI second = Robolectric.buildActivity(DetailUI.class, open).setup().get();
		((ViewGroup) first.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.iv_pic).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.menu_bottom).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.menu_bottom).getVisibility());
	}

	private static CollectUI openCollect(DetailBean... favourites) {
		// Favourites are passed in the intent as a serializable ArrayList under "collectlist",
		// together with module type 103.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectUI.class);
		intent.putExtra("module_type", 103);
		intent.putExtra("collectlist", new ArrayList<DetailBean>(Arrays.asList(favourites)));
		return Robolectric.buildActivity(CollectUI.class, intent).setup().get();
	}

	private static HomeUI openHome(int moduleType) throws Exception {
		// A blank activity plays the shell. It launches the module with the given type, and the
		// started intent builds the home screen.
		Activity shell = Robolectric.buildActivity(Activity.class).setup().get();
		ModuleController.startModuleIntent(shell, "图集", ModuleController.MODULE_PICA, moduleType, "");
		final HomeUI home = Robolectric.buildActivity(HomeUI.class, shadowOf(shell).getNextStartedActivity())
				.setup().get();
		waitFor("the categories", () -> home.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
		return home;
	}

	private static DetailUINew openAlbum(HomeUI home, int tab, int position) throws Exception {
		final ListView list = list(home, tab);
		// The wait is for more rows than the requested position, so that row exists.
		waitFor("the list", () -> rows(list) > position);
		row(list, position).performClick();
		return Robolectric.buildActivity(DetailUINew.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Scrolls from the top to the end of the list and waits until the load-more it starts has ended. */
	private static void loadMore(final ListView list) throws Exception {
		// The footer text is the first child of the last adapter entry. It is cleared first, so
		// text that shows up again marks the end of this load.
		final TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1,
				null, list)).getChildAt(0);
		// Starting from the top makes the jump to the end a real scroll change, which the
		// load-more needs in order to fire.
		list.setSelection(0);
		waitFor("the top", () -> list.getFirstVisiblePosition() <= list.getHeaderViewsCount());
		footer.setText("");
		list.setSelection(rows(list));
		waitFor("the load-more", () -> footer.length() > 0 && footer.getVisibility() == View.GONE);
	}

	private static ListView list(HomeUI home, int tab) {
		int pager = R.id.viewpaper_home;
		// A FragmentPagerAdapter tags each page's fragment as "android:switcher:" plus the pager
		// id and the position, so the tab's list is found by that tag.
		return (ListView) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + tab)
				.getView().findViewById(R.id.lv_pica);
	}

	private static int rows(ListView list) {
		// Counts only the albums: header and footer views are taken out of the adapter count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh, unattached view for album i, shifted past the header views.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static void pull(ListView list) {
		// Down at y 20, a move to y 300, and up: a 280-pixel downward drag that triggers pull to
		// refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private JsonObject album(int msgId) {
		// A linear search of the server's albums by msgid. It returns null when none matches.
		for (JsonElement e : server.data().getAsJsonObject("pica").getAsJsonArray("albums")) {
			if (e.getAsJsonObject().get("msgid").getAsInt() == msgId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int screenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	private static int background(Activity activity, int id) {
		// Returns the drawable resource that the view's background bitmap was created from.
		return shadowOf(((BitmapDrawable) activity.findViewById(id).getBackground()).getBitmap()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
