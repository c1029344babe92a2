/*
 * Robolectric tests that drive the topic details screens against a stub server. Each test starts
 * from a logged-in app; most then open the circle's topic list the way the shell launches it, tap
 * a row, and build the details activity from the intent the list started. Results from the details
 * and comment-editor activities are handed back by hand through receiveResult, so the list and the
 * details see what the system would deliver. Assertions check both the views and the stub server's
 * JSON, which the app's requests change as they run. The list and opened fields carry state
 * between helpers: open() reuses the list once it exists, and back() replies to the latest intent
 * the list started.
 */
package com.evdazo.f3.android.module.snsc.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.ShareFragmentActivity;
import com.evdazo.f3.android.corea.ui.ShareSheetTest;
import com.evdazo.f3.android.corea.ui.ShellUI;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.ecb.ShoppingSHowUI;
import com.evdazo.f3.android.module.snsc.adapter.SnsTopicAdapter;
import com.evdazo.f3.android.util.DataBaseHelper;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * A topic's details (SnsTopicDetailsActivityNew_New) opened from the circle's topic list, from a
 * push, and the older details screen (SnsTopicDetailsActivityNew).
 */
@RunWith(RobolectricTestRunner.class)
public class SnsTopicDetailsTest {

	/**
	 * Stub backend; its data() JSON is both the fixture the app loads and the record of what the
	 * app writes, which topic() reads back.
	 */
	private StubServer server;
	private Context app;
	/**
	 * Topic list activity, null until openList(); open() reuses it, so a test sets it back to null
	 * to force a fresh load from the server.
	 */
	private SnsTopicActivity list;
	/**
	 * Intent the list started for the latest open(); results are delivered against it so the list
	 * treats them as answers to its own request.
	 */
	private Intent opened;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		new GetClientParams(app).run();
		AppTestSupport.login();
	}

	/** An intent as the system hands it on: through a parcel. */
	private static Intent relay(Intent intent) {
		// Writing and reading back through a parcel rebuilds the extras as new objects and fails
		// on any extra that cannot be parcelled, as it would between processes.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start; without it createFromParcel would begin reading after the written
		// data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Opens the circle as the shell does. */
	private SnsTopicActivity openList() throws Exception {
		Activity shell = Robolectric.buildActivity(UI.class).setup().get();
		// Scans the shell items for the circle module and launches it with that item's title, type
		// and URL. If nothing matches, no activity is started and relay() gets null.
		for (JsonElement e : server.data().getAsJsonObject("app").getAsJsonArray("ShellItems")) {
			JsonObject item = e.getAsJsonObject();
			if (item.get("ModuleID").getAsInt() == ModuleController.MODULE_SNSC) {
				ModuleController.startModuleIntent(shell, item.get("Title").getAsString(), ModuleController.MODULE_SNSC,
						item.get("ModuleTypeID").getAsInt(), item.get("Url").getAsString());
			}
		}
		list = Robolectric.buildActivity(SnsTopicActivity.class, relay(shadowOf(shell).getNextStartedActivity()))
				.setup().get();
		// Topics arrive asynchronously, so the list is usable only once the adapter holds at least
		// one.
		waitFor("the topics", () -> topics().getCount() > 0);
		return list;
	}

	private SnsTopicAdapter topics() {
		// The list adds header and footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping reaches the adapter holding the topic items.
		return (SnsTopicAdapter) ((HeaderViewListAdapter) listView().getAdapter()).getWrappedAdapter();
	}

	private ListView listView() {
		// The pull-to-refresh widget wraps the ListView; the inner view is the one holding the
		// adapter.
		return ((PullToRefreshListView) list.findViewById(R.id.lv_sns_topic_list)).getRefreshableView();
	}

	/** The list's row of the topic mid, or null. */
	private View row(int mid) {
		// Linear search by mid; getView with no recycled view builds the row fresh, so it reflects
		// the adapter's current data.
		for (int i = 0; i < topics().getCount(); i++) {
			if (topics().getItem(i).getMid() == mid) {
				return topics().getView(i, null, listView());
			}
		}
		// A null result is how the delete tests show that a topic has left the list.
		return null;
	}

	/** Taps the topic's row in the list and opens the details screen it starts. */
	private SnsTopicDetailsActivityNew_New open(int mid) throws Exception {
		// Opens the list only once per test, so results from several details screens land on the
		// same list.
		if (list == null) {
			openList();
		}
		// Fails with a NullPointerException if the topic is not in the list.
		row(mid).findViewById(R.id.topic_root_ll).performClick();
		opened = shadowOf(list).getNextStartedActivity();
		final SnsTopicDetailsActivityNew_New details = Robolectric
				.buildActivity(SnsTopicDetailsActivityNew_New.class, relay(opened)).setup().get();
		// Ready only when the bottom bar shows the comment count and no progress dialog is still
		// up.
		waitFor("the topic", () -> !text(details, R.id.bottom_bar_comment_tv).isEmpty()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		return details;
	}

	/** Leaves the details screen and hands its result to the list. */
	private void back(Activity details) {
		// Back must finish the screen; the result it set is then delivered to the list.
		details.onBackPressed();
		assertTrue(details.isFinishing());
		Intent result = shadowOf(details).getResultIntent();
		// A screen may set no result intent; null is passed as is, because relay() cannot take
		// null.
		shadowOf(list).receiveResult(opened, shadowOf(details).getResultCode(), result == null ? null : relay(result));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The details list is wrapped the same way; the inner adapter holds the rows of the current
	 * tab, which the bottom bar switches between comments, likes and shares.
	 */
	private static Adapter rows(Activity details) {
		return ((HeaderViewListAdapter) ((ListView) details.findViewById(R.id.list_view)).getAdapter())
				.getWrappedAdapter();
	}

	/** The texts of the rows the details list shows. */
	private static List<String> shown(Activity details, int id) {
		// Builds each row fresh and reads the text under id; the list's toString gives the "[a,
		// b]" form the tests compare against.
		List<String> texts = new ArrayList<String>();
		Adapter adapter = rows(details);
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(text(adapter.getView(i, null, null), id));
		}
		return texts;
	}

	private JsonObject topic(int mid) {
		// Topics are stored in mid order from 1, so mid 8 is index 7. The object returned is live,
		// so changes made to it alter what the server serves next.
		return server.data().getAsJsonObject("snsc").getAsJsonArray("topics").get(mid - 1).getAsJsonObject();
	}

	/** Runs the comment editor the screen started: types the text and sends it; gives the result back. */
	private Intent comment(Activity details, String text) throws Exception {
		// The editor must be the next activity the details started, or the class check fails.
		Intent editor = shadowOf(details).getNextStartedActivity();
		assertEquals(SnsTopicCommentActivity.class.getName(), editor.getComponent().getClassName());
		SnsTopicCommentActivity screen = Robolectric.buildActivity(SnsTopicCommentActivity.class, relay(editor))
				.setup().get();
		((TextView) screen.findViewById(R.id.msg_et)).setText(text);
		screen.findViewById(R.id.msg_send_btn).performClick();
		assertTrue(screen.isFinishing());
		// The editor's result is relayed back so the details screen posts and reloads as it would
		// after a real send.
		shadowOf(details).receiveResult(editor, shadowOf(screen).getResultCode(),
				relay(shadowOf(screen).getResultIntent()));
		return editor;
	}

	@Test
	public void detailsShowTheTopicAndItsCommentsLikesAndSharesFromTheServer() throws Exception {
		// Topic 8 comes with one comment, one like and no shares.
		final SnsTopicDetailsActivityNew_New details = open(8);
		assertEquals("话题详情", text(details, R.id.tv_title));
		assertEquals("小林", text(details, R.id.user_name_tv));
		assertEquals("我的第一条话题，请多关照 ", text(details, R.id.tv_content));
		assertFalse(text(details, R.id.date_tv).isEmpty());
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_admin).getVisibility());
		assertEquals("Pixel 7", text(details, R.id.tv_ua));
		assertEquals("评论  1", text(details, R.id.bottom_bar_comment_tv));
		assertEquals("赞  1", text(details, R.id.bottom_bar_raise_tv));
		waitFor("the comments", () -> rows(details).getCount() == 1);
		assertEquals("[欢迎欢迎]", shown(details, R.id.tv_comment_content).toString());
		assertEquals("阿梅", text(rows(details).getView(0, null, null), R.id.tv_comment_name));

		// The likes tab swaps the list rows for likers, shown by user name.
		details.findViewById(R.id.bottom_bar_raise_tv).performClick();
		assertEquals("[老周]", shown(details, R.id.tv_user_name).toString());
		details.findViewById(R.id.bottom_bar_share_tv).performClick();
		// With no shares, the rows empty and the footer shows the empty-shares text.
		assertEquals(0, rows(details).getCount());
		assertEquals("暂时没有人转发", text(details, R.id.loading_tv));
		// Back on comments, the footer shows the no-more text because the single comment is
		// already loaded.
		details.findViewById(R.id.bottom_bar_comment_tv).performClick();
		assertEquals("暂时没有更多评论", text(details, R.id.loading_tv));

		final SnsTopicDetailsActivityNew_New shared = open(13);
		TextView faces = (TextView) shared.findViewById(R.id.tv_content);
		// Topic 13's text holds two face codes (its copied text below shows them); each is drawn
		// as one ImageSpan.
		assertEquals(2, ((Spanned) faces.getText()).getSpans(0, faces.length(), ImageSpan.class).length);
		shared.findViewById(R.id.bottom_bar_share_tv).performClick();
		waitFor("the shares", () -> rows(shared).getCount() == 1);
		assertEquals("[老周]", shown(shared, R.id.tv_user_name).toString());
	}


	@Test
	public void picturesOpenFullSizeVoiceShowsItsLengthAndTheProductCardOpensTheProduct() throws Exception {
		SnsTopicDetailsActivityNew_New pictures = open(11);
		GridView grid = (GridView) pictures.findViewById(R.id.gv_image);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Taps the second of the two pictures, which opens the full-size viewer.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent viewer = shadowOf(pictures).getNextStartedActivity();
		assertTrue(viewer.getComponent().getClassName().endsWith("ViewImageUI"));

		SnsTopicDetailsActivityNew_New voice = open(10);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.voice_view).getVisibility());
		assertEquals("0'8\"", text(voice, R.id.tv_voice_time));

		SnsTopicDetailsActivityNew_New product = open(9);
		assertEquals("智能电饭煲", text(product, R.id.tv_share_good_name));
		// The product card starts the shop's product screen, which loads the product
		// asynchronously before showing name and price.
		product.findViewById(R.id.rl_share_goods).performClick();
		Intent shop = shadowOf(product).getNextStartedActivity();
		final ShoppingSHowUI card = Robolectric.buildActivity(ShoppingSHowUI.class, relay(shop)).setup().get();
		waitFor("the product", () -> !text(card, R.id.tv_product_name).isEmpty());
		assertEquals("智能电饭煲", text(card, R.id.tv_product_name));
		assertEquals("¥299.00", text(card, R.id.tv_product_price));
	}

	@Test
	public void aCommentAndAReplyAreStoredShownAndCountedInTheList() throws Exception {
		final SnsTopicDetailsActivityNew_New details = open(8);
		waitFor("the comments", () -> rows(details).getCount() == 1);
		// The comment area opens the editor with no reply target, so the text is sent as a plain
		// comment.
		details.findViewById(R.id.rl_comment).performClick();
		comment(details, "谢谢大家[face001]");
		waitFor("the new comment", () -> rows(details).getCount() == 2);
		// The new comment is stored after the existing one, at index 1 on the server, while the
		// details list shows newest first, at index 0.
		assertEquals("谢谢大家[face001]", topic(8).getAsJsonArray("comments").get(1).getAsJsonObject()
				.get("comments").getAsString());
		assertEquals("谢谢大家[face001] ", shown(details, R.id.tv_comment_content).get(0));
		assertEquals("评论 2", text(details, R.id.bottom_bar_comment_tv));

		// Tapping 阿梅's comment replies to her.
		rows(details).getView(1, null, null).findViewById(R.id.rl_comment_root).performClick();
		// Peeked, not taken, so comment() can still take the same intent.
		Intent editor = shadowOf(details).peekNextStartedActivity();
		assertEquals("阿梅", editor.getStringExtra("toUserName"));
		comment(details, "好的");
		waitFor("the reply", () -> rows(details).getCount() == 3);
		JsonObject reply = topic(8).getAsJsonArray("comments").get(2).getAsJsonObject();
		// The stored reply is linked to its target through parentid and touserid.
		assertEquals(1, reply.get("parentid").getAsInt());
		assertEquals(20002, reply.get("touserid").getAsInt());
		// The newest row shows the reply prefixed with the name of the user it answers.
		assertEquals("回复阿梅：好的", shown(details, R.id.tv_comment_content).get(0));

		back(details);
		// One fixture comment plus the two sent gives three; the list row learns it from the
		// result back() delivers.
		assertEquals("评论 3", text(row(8), R.id.tv_comment));
	}

	@Test
	public void theEditorRepliesByNameAndLetsTheAdminMarkTheTopicResolved() throws Exception {
		// An editor started with a target name is in reply mode: its title and hint change and the
		// resolve box is hidden.
		Intent reply = new Intent(app, SnsTopicCommentActivity.class).putExtra("toUserName", "阿梅");
		SnsTopicCommentActivity editor = Robolectric.buildActivity(SnsTopicCommentActivity.class, reply).setup().get();
		assertEquals("回复", text(editor, R.id.tv_title));
		assertEquals("回复阿梅", ((TextView) editor.findViewById(R.id.msg_et)).getHint().toString());
		assertEquals(View.GONE, editor.findViewById(R.id.cb_comment_deal).getVisibility());

		// The circle's admin resolves a topic with a comment.
		final SnsTopicDetailsActivityNew_New details = open(6);
		// Topic 6 starts unresolved.
		assertEquals(View.GONE, details.findViewById(R.id.snsc_topic_isdeal).getVisibility());
		details.findViewById(R.id.rl_comment).performClick();
		Intent started = shadowOf(details).getNextStartedActivity();
		SnsTopicCommentActivity admin = Robolectric.buildActivity(SnsTopicCommentActivity.class, relay(started))
				.setup().get();
		((CheckBox) admin.findViewById(R.id.cb_comment_deal)).setChecked(true);
		((TextView) admin.findViewById(R.id.msg_et)).setText("已处理");
		admin.findViewById(R.id.msg_send_btn).performClick();
		shadowOf(details).receiveResult(started, shadowOf(admin).getResultCode(),
				relay(shadowOf(admin).getResultIntent()));
		waitFor("the resolved mark", () -> details.findViewById(R.id.snsc_topic_isdeal).getVisibility() == View.VISIBLE);
		// The server records the resolved flag on the topic.
		assertEquals(1, topic(6).get("isDeal").getAsInt());
		waitFor("the comment", () -> rows(details).getCount() == 1);
		assertEquals("已处理", shown(details, R.id.tv_comment_content).get(0));

		// Listed again, the topic shows resolved.
		list = null;
		assertEquals(View.VISIBLE, open(6).findViewById(R.id.snsc_topic_isdeal).getVisibility());
	}

	@Test
	public void aLikeChangesTheLikesAndTheCountAndTheListRowFollows() throws Exception {
		final SnsTopicDetailsActivityNew_New details = open(13);
		// Topic 13 has no likes yet, so the likes tab shows the empty text.
		details.findViewById(R.id.bottom_bar_raise_tv).performClick();
		waitFor("the empty likes", () -> "暂时没有人点赞".equals(text(details, R.id.loading_tv)));
		// Liking adds the current user to the likes tab and sets both the label and the checked
		// state of the like box.
		details.findViewById(R.id.rl_like).performClick();
		waitFor("the like", () -> rows(details).getCount() == 1);
		assertEquals("[小林]", shown(details, R.id.tv_user_name).toString());
		assertEquals("赞 1", text(details, R.id.like_cb));
		assertTrue(((CheckBox) details.findViewById(R.id.like_cb)).isChecked());
		assertEquals(10001, topic(13).getAsJsonArray("thumbups").get(0).getAsJsonObject().get("uid").getAsInt());

		back(details);
		// The list row gets the new count and checked state through the result back() delivers.
		CheckBox rowLike = (CheckBox) row(13).findViewById(R.id.like_cb);
		assertEquals("赞 1", rowLike.getText().toString());
		assertTrue(rowLike.isChecked());
	}

	@Test
	public void aUserWithoutNicknameIsSentBackToCompleteTheProfileFirst() throws Exception {
		PreferencesManager prefs = new PreferencesManager(app);
		// Stores the phone number as the display name, which the app treats as having no nickname.
		prefs.saveUserCentreName(prefs.getUserNewId(), prefs.getUserNewPhone());
		SnsTopicDetailsActivityNew_New details = open(13);
		details.findViewById(R.id.rl_like).performClick();
		// The like is refused: the details finish with NULLNAME instead of posting.
		assertTrue(details.isFinishing());
		assertEquals(SnsTopicDetailsActivityNew_New.NULLNAME, shadowOf(details).getResultCode());
		// Given that code, the list asks the user to complete the profile in a dialog; no thumbup
		// reaches the server.
		shadowOf(list).receiveResult(opened, shadowOf(details).getResultCode(), null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.tv_complete_info_comfirm) != null);
		assertEquals(0, topic(13).getAsJsonArray("thumbups").size());
	}

	/** Shares the topic through Weibo from its details; waits for the share's row in the shares tab. */
	private void share(final SnsTopicDetailsActivityNew_New details) throws Exception {
		// Opens the share sheet; its tiles load asynchronously.
		details.findViewById(R.id.rl_share).performClick();
		assertTrue(details.shareDialog.isShowing());
		final GridView gv = (GridView) details.shareDialog.findViewById(R.id.share_gv);
		waitFor("the tiles", () -> gv.getAdapter().getCount() > 0);
		ShareSheetTest.tap(gv, "新浪微博");
		Intent weibo = shadowOf(details).getNextStartedActivity();
		// Answers the share activity with the result code ShareSheetTest builds for it, then shows
		// the shares tab to find the new row.
		shadowOf(details).receiveResult(weibo, ShareSheetTest.weibo(weibo, true), null);
		details.findViewById(R.id.bottom_bar_share_tv).performClick();
		waitFor("the share row", () -> rows(details).getCount() == 1);
	}

	@Test
	public void aShareShowsInTheSharesTabAndTheListCountGrows() throws Exception {
		final SnsTopicDetailsActivityNew_New details = open(8);
		share(details);
		// The share is stored on the server and listed under the sharer's name.
		assertEquals(1, topic(8).getAsJsonArray("shares").size());
		assertEquals("[小林]", shown(details, R.id.tv_user_name).toString());

		back(details);
		// The list row's share count follows through the returned result.
		assertEquals("分享 1", text(row(8), R.id.tv_share));
	}

	@Test
	public void aTopicSharedThenDeletedInItsDetailsLeavesTheList() throws Exception {
		final SnsTopicDetailsActivityNew_New mine = open(8);
		// Deleting still works after a share has changed the topic, and the list drops the row
		// once it gets the result.
		share(mine);
		more(mine, R.id.tv_delete);
		waitFor("the delete", mine::isFinishing);
		shadowOf(list).receiveResult(opened, shadowOf(mine).getResultCode(), relay(shadowOf(mine).getResultIntent()));
		assertEquals(null, row(8));
	}

	/** Runs the main looper until the app's requests have all been answered. */
	private static void settle() throws Exception {
		// HttpManager keeps its OkHttpClient in a private static field, read by reflection;
		// get(null) works because the field is static.
		Field field = HttpManager.class.getDeclaredField("mOkHttpClient");
		field.setAccessible(true);
		Dispatcher requests = ((OkHttpClient) field.get(null)).getDispatcher();
		// Only calls the dispatcher is running are counted; once none are, the main looper is
		// idled so callbacks posted by the finished requests run.
		waitFor("the requests", () -> requests.getRunningCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagingTheSharesTabLeavesTheCommentsTabAsItWas() throws Exception {
		final SnsTopicDetailsActivityNew_New details = open(8);
		waitFor("the comments", () -> rows(details).getCount() == 1);
		// Switches to the shares tab and then taps the footer, which asks for the next page of
		// shares.
		details.findViewById(R.id.bottom_bar_share_tv).performClick();
		((View) details.findViewById(R.id.loading_tv).getParent()).performClick(); // the footer's next page
		settle();
		// After the shares page has settled, the comments tab must still hold its one original
		// comment.
		details.findViewById(R.id.bottom_bar_comment_tv).performClick();
		assertEquals("[欢迎欢迎]", shown(details, R.id.tv_comment_content).toString());
	}

	/** Picks an item of the details' more menu. */
	private static void more(Activity details, int item) {
		details.findViewById(R.id.item_more_iv).performClick();
		// The more menu is a dialog; the latest one shown is taken as the menu.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(item).performClick();
	}

	@Test
	public void theMoreMenuPinsReportsCopiesAndDeletesAsInTheList() throws Exception {
		final SnsTopicDetailsActivityNew_New details = open(13);
		// Pinning is confirmed by a toast; the server sets istop and the pinned mark shows on the
		// screen.
		more(details, R.id.tv_stick);
		waitFor("the pin", () -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, topic(13).get("istop").getAsInt());
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_stick).getVisibility());
		more(details, R.id.tv_copy);
		// Copy puts the raw text, face codes included, on the clipboard, not the rendered images.
		assertEquals("今晚小区有露天电影[face001][face015]",
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		back(details);
		// Back in the list, the pinned topic 13 moves to the top and 12 follows it.
		waitFor("the pinned topic on top", () -> topics().getItem(0).getMid() == 13);
		assertEquals(12, topics().getItem(1).getMid());

		SnsTopicDetailsActivityNew_New other = open(7);
		more(other, R.id.tv_report);
		// Reporting starts the report screen with the topic's mid, circle and user as int extras;
		// the default of 0 makes a missing extra fail.
		Intent report = shadowOf(other).getNextStartedActivity();
		assertEquals(SnsReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(7, report.getIntExtra("mid", 0));
		assertEquals(1, report.getIntExtra("cid", 0));
		assertEquals(10001, report.getIntExtra("uid", 0));

		final SnsTopicDetailsActivityNew_New mine = open(8);
		more(mine, R.id.tv_delete);
		waitFor("the delete", mine::isFinishing);
		// Deleting marks the topic state 1 on the server and finishes the screen; the returned
		// result removes the row.
		assertEquals(1, topic(8).get("state").getAsInt());
		shadowOf(list).receiveResult(opened, shadowOf(mine).getResultCode(), relay(shadowOf(mine).getResultIntent()));
		assertEquals(null, row(8));
	}

	@Test
	public void aPushOfACommentLoadsTheAboutMeMessagesMarksThemReadAndShowsTheTopic() throws Exception {
		// Builds a push payload in three layers: data is JSON turned into a string, placed under
		// custom_content, inside the message content string. Here data is
		// {"uid":"10001","mid":"8","cid":"1","mcid":"1"}, all as strings.
		JsonObject data = new JsonObject();
		data.addProperty("uid", "10001");
		data.addProperty("mid", "8");
		data.addProperty("cid", "1");
		data.addProperty("mcid", "1");
		JsonObject custom = new JsonObject();
		custom.addProperty("data", data.toString());
		JsonObject content = new JsonObject();
		content.add("custom_content", custom);
		MiPushMessage message = new MiPushMessage();
		message.setContent(content.toString());
		// The push opens the details directly, with no list behind them.
		Intent push = new Intent(app, SnsTopicDetailsActivityNew_New.class).putExtra("key_message", message);

		final SnsTopicDetailsActivityNew_New details = Robolectric
				.buildActivity(SnsTopicDetailsActivityNew_New.class, relay(push)).setup().get();
		waitFor("the topic", () -> "小林".equals(text(details, R.id.user_name_tv)));
		assertEquals("我的第一条话题，请多关照 ", text(details, R.id.tv_content));
		waitFor("the comments", () -> rows(details).getCount() == 1);
		// Opening from the push marks the topic's comment and its thumbup as read on the server.
		waitFor("read", () -> topic(8).getAsJsonArray("comments").get(0).getAsJsonObject().get("isread")
				.getAsBoolean());
		assertTrue(topic(8).getAsJsonArray("thumbups").get(0).getAsJsonObject().get("isread").getAsBoolean());
		DataBaseHelper helper = new DataBaseHelper(app);
		// The about-me messages are stored locally; ordered by type, two rows exist for this user
		// and circle, the first from user 20002.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT type, from_uid FROM snsc_msg WHERE uid=? AND cid=?"
				+ " ORDER BY type", new String[] { "10001", "1" });
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("20002", cursor.getString(1));
		cursor.close();
		helper.close();

		// With no list behind it, back starts the shell instead of returning.
		details.onBackPressed();
		Intent home = shadowOf(details).getNextStartedActivity();
		assertEquals(ShellUI.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void aTopicDeletedMeanwhileClosesTheDetailsWithANotice() throws Exception {
		openList();
		// The topic is deleted on the server after the list loaded it, so the row is still there
		// but loading the details fails.
		topic(8).addProperty("state", 1);
		row(8).findViewById(R.id.topic_root_ll).performClick();
		final SnsTopicDetailsActivityNew_New details = Robolectric
				.buildActivity(SnsTopicDetailsActivityNew_New.class, relay(shadowOf(list).getNextStartedActivity()))
				.setup().get();
		// The details close themselves and show a toast.
		waitFor("the notice", details::isFinishing);
		assertEquals("查看话题详情失败，该话题可能已被发布者删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOlderDetailsScreenShowsTabsCommentsInlineAndTheMoreMenu() throws Exception {
		openList();
		row(13).findViewById(R.id.topic_root_ll).performClick();
		// Reuses the list's intent for the older screen, adding the circle id as a string extra.
		Intent intent = relay(shadowOf(list).getNextStartedActivity());
		intent.setClass(app, SnsTopicDetailsActivityNew.class).putExtra("cid", "1");
		final SnsTopicDetailsActivityNew details = Robolectric.buildActivity(SnsTopicDetailsActivityNew.class, intent)
				.setup().get();
		assertEquals("阿梅", text(details, R.id.user_name_tv));
		assertEquals("转 1", text(details, R.id.tv_share));

		((TextView) details.findViewById(R.id.msg_et)).setText("几点开始？");
		details.findViewById(R.id.msg_send_btn).performClick();
		waitFor("the comment", () -> rows(details).getCount() == 1);
		assertEquals("几点开始？", shown(details, R.id.tv_comment_content).get(0));
		assertEquals("几点开始？", topic(13).getAsJsonArray("comments").get(0).getAsJsonObject().get("comments")
				.getAsString());

		// The tabs sit in the list's header; position 0 of the wrapping adapter is that header,
		// built fresh here.
		ListView listView = (ListView) details.findViewById(R.id.list_view);
		View header = listView.getAdapter().getView(0, null, listView);
		header.findViewById(R.id.rl_share).performClick();
		waitFor("the shares", () -> rows(details).getCount() == 1);
		assertEquals("[老周]", shown(details, R.id.tv_user_name).toString());

		// The older screen's more menu pins the same way as the newer one.
		more(details, R.id.tv_stick);
		waitFor("the pin", () -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, topic(13).get("istop").getAsInt());
		assertEquals(View.VISIBLE, details.findViewById(R.id.tv_stick).getVisibility());
	}

	@Test
	public void theOlderDetailsScreenOpenedByMidSharesAPicturesOnlyTopicAndOpensItsAuthor() throws Exception {
		openList();
		// Removing the text from the live topic leaves one with pictures only.
		topic(11).remove("mcontent"); // pictures alone
		row(11).findViewById(R.id.topic_root_ll).performClick();
		Intent intent = relay(shadowOf(list).getNextStartedActivity());
		// view_type 1 without the sns_details extra makes the screen load the topic by its mid
		// instead of reading it from the intent.
		intent.setClass(app, SnsTopicDetailsActivityNew.class).putExtra("cid", "1").putExtra("view_type", 1)
				.removeExtra("sns_details");
		final SnsTopicDetailsActivityNew details = Robolectric.buildActivity(SnsTopicDetailsActivityNew.class, intent)
				.setup().get();
		waitFor("the topic", () -> !text(details, R.id.user_name_tv).isEmpty());
		// The top-right share sets a shared static text; with no topic text, it is the placeholder
		// asserted here.
		details.findViewById(R.id.btn_top_right).performClick();
		assertEquals("神秘内容，等待您的开启", ShareFragmentActivity.mContent);
		// Tapping the author's logo starts a screen for that author, passing uid 20003.
		details.findViewById(R.id.d_logo_iv).performClick();
		assertEquals(20003, shadowOf(details).getNextStartedActivity().getIntExtra("uid", 0));
	}
}
