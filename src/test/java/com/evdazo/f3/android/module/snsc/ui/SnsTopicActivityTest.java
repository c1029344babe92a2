/*
 * Robolectric tests that drive the circle's topic list screen and the screens it opens against a
 * stub HTTP server, checking each user action in three places: the list adapter, the server's JSON
 * data and the local topic cache read through SnsTopicListManager. Each test gets the server and a
 * login from setUp, opens the screen through the shell's ModuleController with open(), which waits
 * until the first page of topics is in the adapter, then clicks views and waits for the
 * asynchronous answers with waitFor. The helpers mids, row and topic tie adapter rows and server
 * records together by a topic's mid. The server field is the state they all share.
 */
package com.evdazo.f3.android.module.snsc.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.corea.ui.ShareSheetTest;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.corea.ui.MsgInput.FaceTextView;
import com.evdazo.f3.android.module.ecb.ShoppingSHowUI;
import com.evdazo.f3.android.module.snsc.adapter.SnsTopicAdapter;
import com.evdazo.f3.android.module.snsc.entity.ShareGoodsInfoBean;
import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.module.snsc.entity.VoiceInfoBean;
import com.evdazo.f3.android.module.snsc.ui.fragment.SnsMemberDetalisActivity;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The Robolectric runner gives these tests real Android views, a main looper whose clock the tests
 * advance by hand, and shadows that record started activities and shown dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsTopicActivityTest {

	/**
	 * Helpers read and change this server's JSON data between screen actions, and the assertions
	 * read it back. The server-down test replaces it with a newly started one.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The server is started before the login, so every test opens the circle as a logged-in
		// user.
		server = AppTestSupport.startServer();
		AppTestSupport.login();
	}

	/** The circle's item in the server's app config. */
	private JsonObject circleItem() {
		// Scans the app config's ShellItems and takes the first item whose ModuleID is the
		// circle's module id.
		for (JsonElement e : server.data().getAsJsonObject("app").getAsJsonArray("ShellItems")) {
			if (e.getAsJsonObject().get("ModuleID").getAsInt() == ModuleController.MODULE_SNSC) {
				return e.getAsJsonObject();
			}
		}
		// A config without a circle item gives null, and open() would then fail on item.get.
		return null;
	}

	/** Opens the circle as the shell does, through ModuleController and the app config's item. */
	private SnsTopicActivity open() throws Exception {
		// A fully set-up shell activity is needed because startModuleIntent starts the module from
		// an activity.
		Activity shell = Robolectric.buildActivity(UI.class).setup().get();
		JsonObject item = circleItem();
		// Title, module type and URL come from the config item, so a test that edits the item's
		// Url before open() changes the extras the screen is started with.
		ModuleController.startModuleIntent(shell, item.get("Title").getAsString(), ModuleController.MODULE_SNSC,
				item.get("ModuleTypeID").getAsInt(), item.get("Url").getAsString());
		// The shadow records the intent instead of launching it, and the screen is then built from
		// that exact intent.
		Intent intent = shadowOf(shell).getNextStartedActivity();
		final SnsTopicActivity screen = Robolectric.buildActivity(SnsTopicActivity.class, intent).setup().get();
		// Topics load asynchronously, so without this wait mids() could be empty and the first
		// assertions of a test would fail.
		waitFor("the topics", () -> adapter(screen).getCount() > 0);
		return screen;
	}

	private static ListView list(SnsTopicActivity screen) {
		// The pull-to-refresh wrapper holds the real ListView, which is the one that carries the
		// adapter and the scroll listener.
		return ((PullToRefreshListView) screen.findViewById(R.id.lv_sns_topic_list)).getRefreshableView();
	}

	private static SnsTopicAdapter adapter(SnsTopicActivity screen) {
		// The list wraps its adapter in a HeaderViewListAdapter because it has header or footer
		// views. Unwrapping it means positions and getCount cover topics only.
		return (SnsTopicAdapter) ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
	}

	private static List<Integer> mids(SnsTopicActivity screen) {
		// Lists the mids in adapter order, so index i in the result is the topic at adapter
		// position i.
		List<Integer> mids = new ArrayList<Integer>();
		for (int i = 0; i < adapter(screen).getCount(); i++) {
			mids.add(adapter(screen).getItem(i).getMid());
		}
		return mids;
	}

	/** The row of the topic mid, as the list draws it. */
	private static View row(SnsTopicActivity screen, int mid) {
		// getView with a null convertView inflates a new row on every call. Tests therefore fetch
		// the row again after a change to see the new text.
		return adapter(screen).getView(mids(screen).indexOf(mid), null, list(screen));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A topic that another member posts meanwhile. */
	private void post(int mid, String text) {
		// The record gets the fields the other topics carry, with uid 20003 as the poster, so the
		// list and the new-topic banner treat it as someone else's post.
		JsonObject t = new JsonObject();
		t.addProperty("mid", mid);
		t.addProperty("cid", 1);
		t.addProperty("uid", 20003);
		t.addProperty("type", 0);
		t.addProperty("mcontent", text);
		// addtime is in whole seconds, which makes the new topic the newest unpinned one.
		t.addProperty("addtime", System.currentTimeMillis() / 1000);
		t.addProperty("istop", 0);
		t.addProperty("state", 0);
		// Empty arrays stand for no pictures, likes, comments or shares, matching the fields that
		// the existing topic records hold as arrays.
		for (String key : new String[] { "imgurl", "thumbups", "comments", "shares" }) {
			t.add(key, new JsonArray());
		}
		// Appending keeps topic(mid) working only when mid equals the new size. For example
		// post(14, ...) on thirteen topics lands at index 13, which is what topic(14) reads.
		topics().add(t);
	}

	private JsonArray topics() {
		return server.data().getAsJsonObject("snsc").getAsJsonArray("topics");
	}

	private JsonObject topic(int mid) {
		// The index is mid minus one, so this relies on topics being stored in mid order without
		// gaps. topic(13) reads index 12.
		return topics().get(mid - 1).getAsJsonObject();
	}

	private static void click(View row, int id) {
		// performClick runs the view's click listener on the calling thread before returning.
		row.findViewById(id).performClick();
	}

	/** Lays the list out tall enough for every row, then lets its scrolling stop at the end. */
	private static void scrollToEnd(SnsTopicActivity screen) throws Exception {
		ListView list = list(screen);
		// An exact 480 by 100000 pixel size lets every row fit on screen at once, so the list lays
		// out down to its last row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		// The screen's scroll listener is read from AbsListView's private field by reflection,
		// because an idle scroll state is what sets off the next-page load.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * MT and UID are passed as they are to getTopicPageListFromDB. UID is also the uid the server
	 * records for this user's likes, shares, reports and topics.
	 */
	private static final int MT = 5501;
	private static final int UID = 10001;

	@Test
	public void browseShowsTheCirclesTopicsPinnedFirstCachesThemAndPagesOlderOnes() throws Exception {
		final SnsTopicActivity screen = open();
		// Pinned topic 12 comes first, then the unpinned ones from newest to oldest. Only ten fit
		// the first page, so 3, 2 and 1 are left out.
		assertEquals(Arrays.asList(12, 13, 11, 10, 9, 8, 7, 6, 5, 4), mids(screen));
		View row = row(screen, 13);
		assertEquals("阿梅", text(row, R.id.user_name_tv));
		FaceTextView content = (FaceTextView) row.findViewById(R.id.tv_content);
		assertTrue(content.getText().toString().startsWith("今晚小区有露天电影"));
		// The content holds two face codes, and the row draws them as two ImageSpans. The copy
		// test shows the same codes as plain text.
		assertEquals(2, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals("分享 1", text(row, R.id.tv_share));
		assertEquals("评论 0", text(row, R.id.tv_comment));
		assertTrue(text(row(screen, 12), R.id.tv_content).startsWith("置顶"));
		assertEquals(View.VISIBLE, row(screen, 12).findViewById(R.id.tv_admin).getVisibility());
		View pictures = row(screen, 11).findViewById(R.id.gv_image);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(2, ((GridView) pictures).getAdapter().getCount());
		assertEquals("赞 1", text(row(screen, 11), R.id.like_cb));
		assertEquals(View.VISIBLE, row(screen, 10).findViewById(R.id.voice_view).getVisibility());
		assertEquals("8\"", text(row(screen, 10), R.id.tv_voice_time));
		assertEquals(View.GONE, row(screen, 10).findViewById(R.id.gv_image).getVisibility());
		assertEquals(View.VISIBLE, row(screen, 9).findViewById(R.id.rl_share_goods).getVisibility());
		assertEquals("智能电饭煲", text(row(screen, 9), R.id.tv_share_good_name));
		assertEquals("299.00", text(row(screen, 9), R.id.tv_shop_price));
		// The cache already holds exactly the ten rows shown after the first page.
		assertEquals(10, SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 10).size());

		scrollToEnd(screen);
		// The idle scroll at the end of the list loads the three remaining topics.
		waitFor("the older topics", () -> adapter(screen).getCount() == 13);
		assertEquals(Arrays.asList(3, 2, 1), mids(screen).subList(10, 13));
		// With nothing older left, the footer shows the no-more text in place of a loading text.
		assertEquals(screen.getString(R.string.no_more),
				((TextView) screen.findViewById(R.id.loading_tv)).getText().toString());
		// Asking the cache for twenty rows returns all thirteen, so the second page was stored
		// too.
		assertEquals(13, SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 20).size());
	}

	@Test
	public void theNextPageAfterAPinnedOldTopicStartsBelowTheUnpinnedOnes() throws Exception {
		// Pinning old topic 3 on the server before opening pulls it into the first page, right
		// after 12.
		topic(3).addProperty("istop", 1);
		final SnsTopicActivity screen = open();
		// The first page now ends at 5, the oldest unpinned topic it shows.
		assertEquals(Arrays.asList(12, 3, 13, 11, 10, 9, 8, 7, 6, 5), mids(screen));
		scrollToEnd(screen);
		waitFor("the older topics", () -> adapter(screen).getCount() == 13);
		// The next page goes on below 5 and skips 3, which is already shown pinned, so the page is
		// 4, 2, 1 with no row twice.
		assertEquals(Arrays.asList(4, 2, 1), mids(screen).subList(10, 13));
	}

	@Test
	public void reopeningShowsTheCacheAndFollowsWhatChangedOnTheServer() throws Exception {
		// The first open fills the cache. The changes below are made on the server only after
		// that.
		open();
		JsonObject like = new JsonObject();
		like.addProperty("uid", 20003);
		like.addProperty("addtime", 1);
		like.addProperty("isread", true);
		// Adds a like by another member to topic 13.
		topic(13).getAsJsonArray("thumbups").add(like);
		// state 1 is the value the delete action writes, as the more-menu test checks, so topic 5
		// counts as deleted.
		topic(5).addProperty("state", 1);

		final SnsTopicActivity again = open();
		// The second open shows the cache first and then the server's changes. The wait holds
		// until both the removal of 5 and the new like count have arrived.
		waitFor("the changes", () -> !mids(again).contains(5) && adapter(again).getItemByMid(13).getThumbup() == 1);
		assertEquals("赞 1", text(row(again, 13), R.id.like_cb));
		List<Integer> cached = new ArrayList<Integer>();
		for (SnsTopicDetailsEntity e : SnsTopicListManager.getTopicPageListFromDB(again, MT, UID, 1, 0, 20)) {
			cached.add(e.getMid());
		}
		// The cache follows the server too: 5 is gone and the order is otherwise the same.
		assertEquals(Arrays.asList(12, 13, 11, 10, 9, 8, 7, 6, 4), cached);
	}

	@Test
	public void theBannerCountsTopicsPostedMeanwhileAndPullingDownFetchesThem() throws Exception {
		final SnsTopicActivity screen = open();
		post(14, "新来的话题");
		// Moves the main looper's clock on thirty seconds so the screen's delayed work runs and it
		// asks the server about newer topics.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		final View banner = screen.findViewById(R.id.rl_new_msg);
		waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
		// The banner counts one new topic.
		assertEquals("有1条新话题等待更新...",
				((TextView) screen.findViewById(R.id.tv_new_msg_count)).getText().toString());
		banner.performClick();
		waitFor("the new topic", () -> mids(screen).contains(14));
		// The fetched topic goes right below pinned 12, above 13, because it is the newest
		// unpinned topic.
		assertEquals(Arrays.asList(12, 14, 13), mids(screen).subList(0, 3));
		assertEquals(View.GONE, banner.getVisibility());

		post(15, "再来一条");
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.lv_sns_topic_list);
		// The wrapper needs a size and position before it takes touches, so its coordinates match
		// the events below.
		pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 480, 800);
		// A press at y 10, a move to y 400 and a release there make a 390 pixel downward drag,
		// which the wrapper takes as a pull to refresh.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			// The arguments are down time, event time, action, x 100, the step's y and no meta
			// state.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
		}
		waitFor("the pulled topic", () -> mids(screen).contains(15));
		assertEquals(Arrays.asList(12, 15, 14, 13), mids(screen).subList(0, 4));
	}

	@Test
	public void likingCountsTheLikeOnTheServerAndLikingAgainTakesItBack() throws Exception {
		final SnsTopicActivity screen = open();
		// rl_like is the clickable area around the like checkbox.
		click(row(screen, 13), R.id.rl_like);
		waitFor("the like", () -> adapter(screen).getItemByMid(13).isthumbup() == 1);
		View row = row(screen, 13);
		assertTrue(((CheckBox) row.findViewById(R.id.like_cb)).isChecked());
		assertEquals("赞 1", text(row, R.id.like_cb));
		// The server's first thumbup is the logged-in user's, so the like was sent with UID.
		assertEquals(UID, topic(13).getAsJsonArray("thumbups").get(0).getAsJsonObject().get("uid").getAsInt());

		// The old row view is clicked here, since its listener still refers to topic 13.
		click(row, R.id.rl_like);
		waitFor("the like taken back", () -> adapter(screen).getItemByMid(13).isthumbup() == 0);
		assertEquals("赞 0", text(row(screen, 13), R.id.like_cb));
		assertEquals(0, topic(13).getAsJsonArray("thumbups").size());
		// Cache index 1 is topic 13, right below pinned 12. Its stored like count also went back
		// to zero.
		assertEquals(0, SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 10).get(1).getThumbup());
	}

	/** Opens the topic's more menu and taps the item. */
	private static Dialog more(SnsTopicActivity screen, int mid) {
		click(row(screen, mid), R.id.item_more_iv);
		// getLatestDialog returns the dialog shown last, which is the menu this click just opened.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theMoreMenuDeletesOwnTopicsAndPinsAsAdmin() throws Exception {
		final SnsTopicActivity screen = open();
		Dialog menu = more(screen, 8);
		// Topic 8 is the user's own. Its menu offers delete and hides report.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.tv_report).getVisibility());
		menu.findViewById(R.id.tv_delete).performClick();
		waitFor("the deletion", () -> !mids(screen).contains(8));
		// Deleting sets the topic's state to 1 on the server instead of removing the record, so
		// topic(8) still finds it.
		assertEquals(1, topic(8).get("state").getAsInt());
		assertEquals(Arrays.asList(12, 13, 11, 10, 9, 7, 6, 5, 4), mids(screen));
		// The deleted topic leaves the cache as well, leaving nine of the ten.
		assertEquals(9, SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 20).size());

		menu = more(screen, 4);
		// Topic 4 is unpinned, so the stick item offers to pin it.
		assertEquals("置顶", ((TextView) menu.findViewById(R.id.tv_stick)).getText().toString());
		menu.findViewById(R.id.tv_stick).performClick();
		// The wait needs both the server's flag and topic 4 moving into the top two rows.
		waitFor("the pin", () -> topic(4).get("istop").getAsInt() == 1 && mids(screen).indexOf(4) < 2);
		assertEquals(Arrays.asList(12, 4), mids(screen).subList(0, 2));

		menu = more(screen, 12);
		// For pinned topic 12 the same item offers to unpin it.
		assertEquals("取消置顶", ((TextView) menu.findViewById(R.id.tv_stick)).getText().toString());
		menu.findViewById(R.id.tv_stick).performClick();
		waitFor("the unpin", () -> topic(12).get("istop").getAsInt() == 0 && mids(screen).get(2) == 12);
		// Once unpinned, 12 falls back into time order below 13 and above 11, and 4 is left as the
		// only pinned topic.
		assertEquals(Arrays.asList(4, 13, 12, 11), mids(screen).subList(0, 4));
	}

	@Test
	public void theMoreMenuReportsAnothersTopicAndCopiesItsText() throws Exception {
		SnsTopicActivity screen = open();
		Dialog menu = more(screen, 13);
		// Topic 13 is another member's, so its menu offers report.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_report).getVisibility());
		menu.findViewById(R.id.tv_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the raw text with its face codes, not the drawn images.
		assertEquals("今晚小区有露天电影[face001][face015]", clipboard.getText().toString());

		more(screen, 13).findViewById(R.id.tv_report).performClick();
		// Report opens its own activity with the topic in the intent, and the test builds that
		// activity from the intent.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		final SnsReportActivity report = Robolectric.buildActivity(SnsReportActivity.class, intent).setup().get();
		report.findViewById(R.id.btn_report_submit).performClick();
		// Submitting with no reason chosen sends nothing to the server.
		assertEquals(0, server.data().getAsJsonObject("snsc").getAsJsonArray("reports").size());
		((RadioButton) report.findViewById(R.id.rb_report_ad)).setChecked(true);
		report.findViewById(R.id.btn_report_submit).performClick();
		// After a reason is chosen, submitting sends it and closes the report screen.
		waitFor("the report", () -> report.isFinishing());
		JsonObject sent = server.data().getAsJsonObject("snsc").getAsJsonArray("reports").get(0).getAsJsonObject();
		assertEquals(13, sent.get("mid").getAsInt());
		assertEquals(UID, sent.get("uid").getAsInt());
		// The reason stored is the label of the chosen radio button.
		assertEquals("广告", sent.get("reason").getAsString());
	}

	@Test
	public void tappingAVoiceTopicPlaysItWithItsAnimationAndTappingAgainStopsIt() throws Exception {
		final SnsTopicActivity screen = open();
		String url = topic(10).get("voice_url").getAsString();
		// The media info gives the clip's URL an 8000 ms duration, which the shadow player needs
		// in order to prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
		View row = row(screen, 10);
		ImageView icon = (ImageView) row.findViewById(R.id.iv_voice);
		click(row, R.id.voice_view);
		// Playing starts after an asynchronous prepare, hence the wait before the animation is
		// checked.
		waitFor("the playing", () -> adapter(screen).getItemByMid(10).isPlayingAnim);
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());

		click(row, R.id.voice_view);
		// A second tap stops the clip and the animation before the click returns, so no wait is
		// needed.
		assertFalse(adapter(screen).getItemByMid(10).isPlayingAnim);
		assertFalse(((AnimationDrawable) icon.getDrawable()).isRunning());

		click(row, R.id.voice_view);
		waitFor("the playing again", () -> adapter(screen).getItemByMid(10).isPlayingAnim);
		// Nine seconds passes the clip's eight, so the player completes and the screen stops the
		// animation on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(adapter(screen).getItemByMid(10).isPlayingAnim);
		click(row, R.id.voice_view);
		// A clip that played to its end can be started again by a tap.
		waitFor("a clip that ended playing again", () -> adapter(screen).getItemByMid(10).isPlayingAnim);
	}

	@Test
	public void theCircleCentreListsTheMembersAndTheAboutMeLineOpensWhatOthersDidAboutTheUser()
			throws Exception {
		final SnsTopicActivity screen = open();
		View centreIcon = screen.findViewById(R.id.iv_title_bar_right);
		// A long press on the centre icon starts nothing.
		centreIcon.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		centreIcon.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		SnsMemberDetalisActivity centre = Robolectric.buildActivity(SnsMemberDetalisActivity.class, intent).setup()
				.get();
		final ListView members = (ListView) centre.findViewById(R.id.lv_members);
		// The member list loads asynchronously and ends up with three members.
		waitFor("the members", () -> members.getAdapter().getCount() == 3);
		View first = members.getAdapter().getView(0, null, members);
		assertEquals("小林", text(first, R.id.tv_member_name));
		// The first member is marked admin and the second is not.
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_member_admin).getVisibility());
		assertEquals(View.GONE, members.getAdapter().getView(1, null, members).findViewById(R.id.tv_member_admin)
				.getVisibility());

		final TextView about = (TextView) screen.findViewById(R.id.tv_about_new_message);
		// Thirty seconds on the main looper lets the screen's delayed check for messages about the
		// user run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor("the about-me line", () -> about.getVisibility() == View.VISIBLE);
		// Two new messages are counted, one like and one comment, as the list below shows.
		assertEquals("有2条与我相关的新消息", about.getText().toString());
		about.performClick();
		// The about-me screen is started after a short delay, so the clock moves on 300 ms before
		// the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		intent = shadowOf(screen).getNextStartedActivity();
		SnsNewMsgActivity aboutMe = Robolectric.buildActivity(SnsNewMsgActivity.class, intent).setup().get();
		final ListView messages = (ListView) aboutMe.findViewById(R.id.lv_new_msg);
		waitFor("the messages", () -> messages.getAdapter().getCount() == 2);
		View like = messages.getAdapter().getView(0, null, messages);
		assertEquals("老周", text(like, R.id.tv_new_msg_name));
		assertEquals("赞了你的话题", text(like, R.id.tv_new_msg_content));
		assertEquals("欢迎欢迎", text(messages.getAdapter().getView(1, null, messages), R.id.tv_new_msg_content));
		// Opening the message list marks the comment on topic 8 as read on the server.
		waitFor("the messages read", () -> topic(8).getAsJsonArray("comments").get(0).getAsJsonObject()
				.get("isread").getAsBoolean());

		// Tapping the like message opens topic 8's detail screen. The mid goes as a string extra,
		// along with a flag naming the screen it came from.
		messages.performItemClick(messages.getChildAt(0), 0, 0);
		intent = shadowOf(aboutMe).getNextStartedActivity();
		assertEquals("8", intent.getStringExtra("mid"));
		assertTrue(intent.getBooleanExtra("isFromSnsNewMegActivity", false));
	}

	static void writePicture(String path, int width) throws Exception {
		// Creates the missing directories first so the stream can open the path.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// Writes a width by width JPEG at quality 90. Tests use the width to tell which picture
		// ended up shown.
		Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void aUserWithoutANicknameWhoLikesIsAskedForOneAndAPhotoThenTheLikeGoesOn() throws Exception {
		// An empty nickname makes the like ask for a profile first.
		new PreferencesManager(RuntimeEnvironment.getApplication()).saveUserCentreName(String.valueOf(UID), "");
		// External storage reads as mounted for the whole photo flow below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final SnsTopicActivity screen = open();
		click(row(screen, 13), R.id.rl_like);
		final Dialog complete = ShadowDialog.getLatestDialog();
		assertTrue(complete.isShowing());
		// The like waits behind the dialog: nothing has reached the server yet.
		assertEquals(0, topic(13).getAsJsonArray("thumbups").size());

		complete.findViewById(R.id.iv_complete_header_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo_icon).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes a 120 pixel picture where the camera intent asked for its output, since
		// no camera runs.
		writePicture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 120);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// An OK camera result makes the screen start a crop of that picture.
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		writePicture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 100);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
		final ImageView header = (ImageView) complete.findViewById(R.id.civ_complete_info_hearder);
		// A width of 100 shows the header holds the cropped picture rather than the 120 pixel
		// original.
		waitFor("the uploaded photo", () -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 100);

		((EditText) complete.findViewById(R.id.et_complete_info_nickname)).setText("林林");
		// Confirming sends the nickname and photo, closes the dialog and lets the pending like go
		// on.
		complete.findViewById(R.id.tv_complete_info_comfirm).performClick();
		waitFor("the like", () -> adapter(screen).getItemByMid(13).isthumbup() == 1);
		assertFalse(complete.isShowing());
		JsonObject user = server.data().getAsJsonObject("personalcentre").getAsJsonArray("users").get(0)
				.getAsJsonObject();
		assertEquals("林林", user.get("Name").getAsString());
		// The stored photo path on the server lies under its user files.
		assertTrue(user.get("Photo").getAsString().contains("/userfiles/"));
		PreferencesManager manager = new PreferencesManager(screen);
		assertEquals("林林", manager.getUserCentreName(String.valueOf(UID)));
		// Both the name and the photo URL are also saved in the local preferences under the user's
		// id.
		assertEquals(user.get("Photo").getAsString(), manager.getUserHeadPhotourl(String.valueOf(UID)));
		assertEquals(UID, topic(13).getAsJsonArray("thumbups").get(0).getAsJsonObject().get("uid").getAsInt());
	}

	@Test
	public void sharingATopicTellsTheServerWhichCountsItAndTheRowShowsTheNewCount() throws Exception {
		// Client parameters are fetched before the screen opens, and the share sheet is built
		// after that.
		new GetClientParams(RuntimeEnvironment.getApplication()).run();
		final SnsTopicActivity screen = open();
		click(row(screen, 13), R.id.rl_share);
		assertTrue(screen.shareDialog.isShowing());
		assertEquals("F3客户端-邻里圈", ShareFragmentActivity.mTitle);
		assertEquals("今晚小区有露天电影", ShareFragmentActivity.mContent);
		// The share link ends in the topic's path on the server.
		assertTrue(ShareFragmentActivity.mUrl.endsWith("/snsc/topic/13"));
		GridView tiles = (GridView) screen.shareDialog.findViewById(R.id.share_gv);
		ShareSheetTest.tap(tiles, "微信好友");
		ShareSheetTest.answerOfWeChat(screen);
		// Topic 13 started with one share, so two means this share was counted.
		waitFor("the WeChat share counted", () -> adapter(screen).getItemByMid(13).getSharecount() == 2);
		assertEquals("分享 2", text(row(screen, 13), R.id.tv_share));
		// shares[1] is the new entry, after the one the topic already had.
		assertEquals(UID, topic(13).getAsJsonArray("shares").get(1).getAsJsonObject().get("uid").getAsInt());

		// Weibo answers through the same request code the topic camera had.
		click(row(screen, 11), R.id.rl_share);
		ShareSheetTest.tap(tiles, "新浪微博");
		Intent weibo = shadowOf(screen).getNextStartedActivity();
		// ShareSheetTest.weibo supplies the result code returned with this intent.
		shadowOf(screen).receiveResult(weibo, ShareSheetTest.weibo(weibo, true), null);
		waitFor("the Weibo share counted", () -> adapter(screen).getItemByMid(11).getSharecount() == 1);
		// Nothing else is started, so the share result was not taken as a camera result.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Cache index 2 is topic 11, after 12 and 13, and it stores the new count.
		assertEquals(1, SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 10).get(2).getSharecount());
	}

	@Test
	public void aMemberWhoIsNotAdminMayNotPinNorDeleteOthersTopicsNorPostWhereOnlyAdminsPost() throws Exception {
		JsonObject item = circleItem();
		// The circle's URL is rewritten so the admins list no longer names this user and public
		// topics are off.
		item.addProperty("Url", item.get("Url").getAsString().replace("admins=10001", "admins=20002")
				.replace("isEnablePublicTopics=1", "isEnablePublicTopics=0"));
		SnsTopicActivity screen = open();
		// With public topics off, a non-admin sees no send button.
		assertEquals(View.GONE, screen.findViewById(R.id.snsc_sendtopic_iv).getVisibility());
		Dialog menu = more(screen, 13);
		assertEquals(View.GONE, menu.findViewById(R.id.tv_delete).getVisibility());
		// Without admin rights another member's topic can be reported but neither deleted nor
		// pinned.
		assertEquals(View.GONE, menu.findViewById(R.id.tv_stick).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_report).getVisibility());
		// The first menu is dismissed before the next one is opened.
		menu.dismiss();
		menu = more(screen, 8);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_delete).getVisibility());
		// The user's own topic can still be deleted but not pinned.
		assertEquals(View.GONE, menu.findViewById(R.id.tv_stick).getVisibility());
	}

	/** The compose screen, opened from the list's send button as the list opens it. */
	private static ActivityController<SnsSendActivityNew> compose(SnsTopicActivity screen) {
		screen.findViewById(R.id.snsc_sendtopic_iv).performClick();
		// The send button's start goes through the main looper, so it is idled before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The controller is returned so a caller can pause and resume the compose screen.
		return Robolectric.buildActivity(SnsSendActivityNew.class, shadowOf(screen).getNextStartedActivity()).setup();
	}

	/** Types the text after what the compose screen holds, publishes, and hands the result to the list. */
	private static void publish(SnsTopicActivity screen, SnsSendActivityNew compose, String text) {
		((EditText) compose.findViewById(R.id.msg_et)).append(text);
		// The top-right button publishes and sets the compose screen's result.
		compose.findViewById(R.id.btn_top_right).performClick();
		// Passing the compose screen's own intent as the request hands the result back to the list
		// under the request code the list used to start it.
		shadowOf(screen).receiveResult(compose.getIntent(), shadowOf(compose).getResultCode(),
				shadowOf(compose).getResultIntent());
	}

	@Test
	public void aTopicWithPicturesShowsAtOnceAsSendingThenAsSentAndTheNextOpenShowsItFromTheCache()
			throws Exception {
		final SnsTopicActivity screen = open();
		ActivityController<SnsSendActivityNew> controller = compose(screen);
		SnsSendActivityNew compose = controller.get();
		// Chooses the first face, which ends up as the face code at the start of the text.
		compose.findViewById(R.id.msg_face_btn).performClick();
		((GridView) compose.findViewById(R.id.msg_face_gv)).performItemClick(null, 0, 0);
		compose.findViewById(R.id.msg_pic_btn).performClick();
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/DCIM/";
		writePicture(dir + "a.jpg", 80);
		writePicture(dir + "b.jpg", 60);
		final MatrixCursor pictures = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		pictures.addRow(new Object[] { dir + "a.jpg" });
		pictures.addRow(new Object[] { dir + "b.jpg" });
		// A content provider under the MediaStore authority answers every query with the two
		// written pictures, so the album screen lists them.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				return pictures;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		AlbumPhotosActivity album = Robolectric
				.buildActivity(AlbumPhotosActivity.class, shadowOf(compose).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gv_album);
		// Both pictures are selected, and the button then confirms the choice.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		album.findViewById(R.id.btn_top_right).performClick();
		// The compose screen is paused and resumed before the check that it shows two pictures.
		controller.pause().resume();
		assertEquals(2, ((ViewGroup) compose.findViewById(R.id.ll_send_pics)).getChildCount());

		synchronized (server) { // the server answers once the row has been seen sending
			publish(screen, compose, "新年快乐");
			// Row 1, below pinned 12, shows the topic with send status 1 before any answer
			// arrives.
			waitFor("the sending row", () -> adapter(screen).getCount() == 11 && adapter(screen).getItem(1).sendStatus == 1);
			View row = adapter(screen).getView(1, null, list(screen));
			assertEquals("[face001]新年快乐", text(row, R.id.tv_content));
			assertEquals("发送中…", text(row, R.id.tv_sending_status));
		}
		// Once the server answers, the row takes the server's mid 14.
		waitFor("the sent row", () -> adapter(screen).getItem(1).getMid() == 14);
		assertEquals(View.GONE, row(screen, 14).findViewById(R.id.tv_sending_status).getVisibility());
		JsonObject stored = topic(14);
		assertEquals("[face001]新年快乐", stored.get("mcontent").getAsString());
		List<String> urls = adapter(screen).getItem(1).getImgurl();
		assertEquals(2, urls.size());
		// The row's picture URLs are the ones the server stored.
		assertEquals(stored.getAsJsonArray("imgurl").get(1).getAsString(), urls.get(1));
		assertEquals(server.base() + "/snsc/topic/14", adapter(screen).getItem(1).getTopicUrl());

		SnsTopicActivity again = open();
		// A new screen shows the sent topic from the cache in the same place.
		assertEquals(Arrays.asList(12, 14, 13), mids(again).subList(0, 3));
		assertEquals(urls, adapter(again).getItem(1).getImgurl());
		assertEquals(server.base() + "/snsc/topic/14", adapter(again).getItem(1).getTopicUrl());
	}

	@Test
	public void aTopicPostedWhileTheListIsDrawnJoinsItOnTheUiThread() throws Exception {
		final SnsTopicActivity screen = open();
		publish(screen, compose(screen).get(), "大家好");
		// Waits up to 500 times 20 ms for the cache to hold eleven topics.
		for (int i = 0; i < 500 && SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 20).size() < 11; i++) {
			Thread.sleep(20); // the topic is stored meanwhile; the UI thread does not run
		}
		list(screen).layout(0, 0, 480, 100000); // a frame drawn then finds the list as the UI thread left it
		waitFor("the new topic", () -> adapter(screen).getCount() == 11);
	}

	@Test
	public void aVoiceTopicAndAProductTopicAreStoredByTheServerAndTheirRowsPlayOrShowThem() throws Exception {
		final SnsTopicActivity screen = open();
		SnsSendActivityNew compose = compose(screen).get();
		Button record = (Button) compose.findViewById(R.id.btn_send_voice);
		record.performClick();
		// While recording, the button shows its stop label.
		assertEquals("停止录音", record.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.performClick();
		// Three seconds on the main looper make a clip labelled three seconds.
		assertEquals("3\"", ((TextView) compose.findViewById(R.id.tv_send_voice)).getText().toString());
		compose.findViewById(R.id.btn_top_right).performClick();
		// The compose result carries the clip as a VoiceInfoBean, with its file name under the
		// NEW_VOICE prefix.
		VoiceInfoBean clip = (VoiceInfoBean) shadowOf(compose).getResultIntent().getSerializableExtra("voiceInfoBean");
		assertTrue(clip.voiceName.startsWith(Constants.NEW_VOICE));
		byte[] amr = new byte[3000]; // what the microphone gave; the recorder stand-in writes nothing
		// The file starts with the six-byte AMR header, and the rest is zeros up to 3000 bytes.
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		FileOutputStream out = new FileOutputStream(clip.voiceName);
		out.write(amr);
		out.close();
		// The result is delivered by hand because the clip file had to be written first.
		shadowOf(screen).receiveResult(compose.getIntent(), Activity.RESULT_OK, shadowOf(compose).getResultIntent());
		waitFor("the voice topic sent", () -> adapter(screen).getItem(1).getMid() == 14);
		JsonObject stored = topic(14);
		assertEquals(3, stored.get("voice_duration").getAsInt());
		assertEquals(2, stored.get("voice_size").getAsInt());
		String url = stored.get("voice_url").getAsString();
		// The server stored the uploaded bytes unchanged at the voice URL.
		assertArrayEquals(amr, new URL(url).openStream().readAllBytes());
		View row = row(screen, 14);
		assertEquals("3\"", text(row, R.id.tv_voice_time));
		// The clip's 3000 ms duration is registered so the shadow player can play the new topic.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(row, R.id.voice_view);
		waitFor("the clip playing", () -> adapter(screen).getItemByMid(14).isPlayingAnim);

		ShareGoodsInfoBean goods = new ShareGoodsInfoBean();
		goods.productid = 501;
		goods.productName = "智能电饭煲";
		goods.salesPrice = "299.00";
		screen.findViewById(R.id.snsc_sendtopic_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The product bean rides on the started intent as if chosen elsewhere.
		Intent intent = shadowOf(screen).getNextStartedActivity().putExtra("goodsInfoBean", goods);
		compose = Robolectric.buildActivity(SnsSendActivityNew.class, intent).setup().get();
		// The compose screen shows the product's name and price.
		assertEquals("智能电饭煲  ￥299.00", ((TextView) compose.findViewById(R.id.tv_send_goods)).getText().toString());
		publish(screen, compose, "推荐这个电饭煲");
		waitFor("the product topic sent", () -> adapter(screen).getItem(1).getMid() == 15);
		assertEquals("智能电饭煲", topic(15).get("product_name").getAsString());
		assertEquals(501, topic(15).get("product_id").getAsInt());
		row = row(screen, 15);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_share_goods).getVisibility());
		assertEquals("299.00", text(row, R.id.tv_shop_price));
		// Cache index 1 is topic 15, and it keeps the product name.
		SnsTopicDetailsEntity cached = SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 10).get(1);
		assertEquals(15, cached.getMid());
		assertEquals("智能电饭煲", cached.product_name);
		// Tapping the product card opens the shopping screen, which loads the product's name.
		click(row, R.id.rl_share_goods);
		ShoppingSHowUI card = Robolectric.buildActivity(ShoppingSHowUI.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
		final TextView name = (TextView) card.findViewById(R.id.tv_product_name);
		waitFor("the product", () -> name.length() > 0);
		assertEquals("智能电饭煲", name.getText().toString());
	}

	@Test
	public void theUsersChosenToBeAtedAreSentWithTheTopicAndShownInIt() throws Exception {
		final SnsTopicActivity screen = open();
		SnsSendActivityNew compose = compose(screen).get();
		compose.findViewById(R.id.btn_send_at).performClick();
		// The user chooser appears only after the circle's users have loaded, so both the dialog
		// and its list view are waited for.
		waitFor("the circle's users", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView users = choose.getListView();
		assertEquals(2, users.getAdapter().getCount());
		// Item 1 is the member whose uid 20003 ends up in at_list.
		assertEquals("老周", users.getAdapter().getItem(1));
		users.performItemClick(null, 1, 1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the choice reach the compose screen before publishing.
		shadowOf(Looper.getMainLooper()).idle();
		publish(screen, compose, "周末一起打球");
		waitFor("the topic sent", () -> adapter(screen).getItem(1).getMid() == 14);
		assertEquals("20003", topic(14).get("at_list").getAsString());
		// The row puts an @ mention of the chosen member before the text.
		assertEquals("@老周 周末一起打球", text(row(screen, 14), R.id.tv_content));
		// The cached topic keeps the same at_list.
		assertEquals("20003", SnsTopicListManager.getTopicPageListFromDB(screen, MT, UID, 1, 0, 10).get(1).at_list);
	}

	@Test
	public void postsFailWithTheServerDownTheirStatusResendsOneAndTheNextOpenMatchesOrResendsTheRest()
			throws Exception {
		final SnsTopicActivity screen = open();
		// With the server stopped, every publish fails.
		server.stop();
		try {
			for (String text : new String[] { "一", "二", "三" }) {
				Thread.sleep(1000); // a topic's temporary id is its second
				publish(screen, compose(screen).get(), text);
				waitFor("the failed row", () -> adapter(screen).getItem(1).getMcontent().equals(text)
						&& adapter(screen).getItem(1).sendStatus == 3);
			}
		} finally {
			// The server is restarted even if a step fails, so later tests still have one. Its
			// topics still end at 13, which is why the first new mid is 14.
			server = AppTestSupport.startServer();
		}
		View row = adapter(screen).getView(1, null, list(screen));
		assertEquals("发送失败，点击重发", text(row, R.id.tv_sending_status));
		// Tapping the status of the latest failed topic resends that topic alone.
		click(row, R.id.tv_sending_status);
		waitFor("the resent topic", () -> adapter(screen).getItem(1).getMid() == 14);
		assertEquals("三", topic(14).get("mcontent").getAsString());

		// "二" had reached the server, but its answer was lost.
		post(15, "二");
		// The server's copy of the second topic gets the user's uid and the failed row's addtime
		// as its client timestamp, so reopening matches the cached failed row to it.
		topic(15).addProperty("uid", UID);
		topic(15).addProperty("clientTimestamp", adapter(screen).getItem(2).getAddtime());
		final SnsTopicActivity again = open();
		// Reopening resends only the first topic as 16. The second is matched to 15 and not posted
		// twice.
		waitFor("the rest sent", () -> mids(again).subList(0, 4).equals(Arrays.asList(12, 16, 15, 14)));
		assertEquals("一", topic(16).get("mcontent").getAsString());
		// Sixteen topics in total show that no topic was stored twice.
		assertEquals(16, topics().size());
		// No failed topics are left in the cache.
		assertEquals(0, SnsTopicListManager.getErrorTopicListFromDB(again, MT, UID, 1).size());
	}
}
