/*
 * Robolectric tests of the customer-service chat activity CsMainUI, against a server that is
 * started and logged into before each test. Each chat opens with the intent that ShellUI builds
 * through ModuleController. Every controller is remembered, so tearDown destroys any chat still
 * alive and then waits until no LongConnectionTask frame is left on any thread; without that wait,
 * one test's poll could overlap the next. The agent side is driven by HTTP posts to the /Csa/desk
 * endpoints, which also read back what the server stored. Stopping and restarting the server
 * exercises the failure paths and the locally kept state. A Gallery content provider registered
 * under the "media" authority answers the picture picker with one PNG file.
 */
package com.evdazo.f3.android.module.csa;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.ShellUI;
import com.evdazo.f3.android.corea.ui.ViewImageUI;
import com.evdazo.f3.android.util.udview.PullToRefreshListView;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CsMainUITest {

	/**
	 * Reassigned whenever a test starts the server again, so that stop() and data() reach the
	 * running instance.
	 */
	private StubServer server;
	/**
	 * Filled by open() so tearDown can destroy whatever a test left open.
	 */
	private final List<ActivityController<CsMainUI>> controllers = new ArrayList<ActivityController<CsMainUI>>();

	/** The gallery the picker answers from: every picture is the one file in path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; a test sets it before
		 * registering the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column and one row with path, whatever URI, projection or selection is
			// asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider is read-only: inserts give null, and deletes and updates touch zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// The chat's requests need a logged-in user.
		AppTestSupport.login();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<CsMainUI> controller : controllers) {
			// Chats already closed through close() are destroyed and are skipped here.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		waitForThePollToStop();
	}

	/** A closed chat's poll ends within a poll period; the next chat's must not meet it. */
	public static void waitForThePollToStop() throws Exception {
		waitFor("the poll to stop", () -> {
			// Scans every live thread's stack. Any frame of a class ending in LongConnectionTask
			// means a poll still runs, so the condition holds only when no such frame is found.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().endsWith("LongConnectionTask")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** The intent the shell sends for the chat of this module type. */
	private static Intent chatIntent(int moduleType) {
		ShellUI shell = Robolectric.buildActivity(ShellUI.class).setup().get();
		// Discards anything the shell started during its own setup, so the call below returns only
		// the chat intent.
		shadowOf(shell).getNextStartedActivity();
		// The title passed here becomes the chat's title. Module type 601 leads to three agents
		// and 602 to one.
		ModuleController.startModuleIntent(shell, "在线客服", ModuleController.MODULE_CSA, moduleType, "");
		return shadowOf(shell).getNextStartedActivity();
	}

	private CsMainUI open(Intent intent) {
		ActivityController<CsMainUI> controller = Robolectric.buildActivity(CsMainUI.class, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	private void close(CsMainUI chat) throws Exception {
		for (ActivityController<CsMainUI> controller : controllers) {
			// Compared by identity, to pick the controller that owns this chat.
			if (controller.get() == chat) {
				controller.pause().stop().destroy();
			}
		}
		waitForThePollToStop();
	}

	/** Opens the chat of module type 601 and waits for its three agent tabs. */
	private CsMainUI openWithTabs() throws Exception {
		final CsMainUI chat = open(chatIntent(601));
		// The tabs arrive asynchronously, from storage or from the server.
		waitFor("the agent tabs", () -> tabs(chat).getChildCount() == 3);
		return chat;
	}

	private static LinearLayout tabs(CsMainUI chat) {
		return (LinearLayout) chat.findViewById(R.id.service_kind_bg);
	}

	private static Button tab(CsMainUI chat, int index) {
		return (Button) tabs(chat).getChildAt(index);
	}

	private static boolean selected(CsMainUI chat, int index) {
		// The selected tab is recognised only by its text colour, global_black.
		return tab(chat, index).getCurrentTextColor() == chat.getResources().getColor(R.color.global_black);
	}

	private static ListView list(CsMainUI chat) {
		// The refreshable inner ListView, whose adapter puts the pull header at position 0.
		return ((PullToRefreshListView) chat.findViewById(R.id.csa_listview)).getRefreshableView();
	}

	/** The messages on screen, below the list's pull header. */
	private static List<ChatMsgItem> rows(CsMainUI chat) {
		List<ChatMsgItem> rows = new ArrayList<ChatMsgItem>();
		ListView list = list(chat);
		// Starting at 1 skips the header; an adapter count of 4 gives three messages.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			rows.add((ChatMsgItem) list.getAdapter().getItem(i));
		}
		return rows;
	}

	private static List<String> texts(CsMainUI chat) {
		List<String> texts = new ArrayList<String>();
		for (ChatMsgItem item : rows(chat)) {
			texts.add(item.getMsgStr());
		}
		return texts;
	}

	private static View rowView(CsMainUI chat, int index) {
		ListView list = list(chat);
		// The message index is shifted by one past the header. A null convertView makes the
		// adapter build a fresh view from the item's current state.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private static void send(CsMainUI chat, String text) {
		((EditText) chat.findViewById(R.id.msg_et)).setText(text);
		chat.findViewById(R.id.msg_send_btn).performClick();
	}

	/** Taps the picture button and picks the gallery's picture. */
	private static void sendPicture(CsMainUI chat) {
		chat.findViewById(R.id.msg_pic_btn).performClick();
		// The picture button starts a chooser for a result; the checks are on the PICK intent it
		// wraps.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, inner.getAction());
		assertEquals("image/*", inner.getType());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Long-presses the message and picks the menu item (删除消息, 复制内容, 重新发送). */
	private static void menu(CsMainUI chat, int index, int item) throws Exception {
		ListView list = list(chat);
		// Scrolling the row into view gives it a child view. The child index is the adapter
		// position minus the first visible one: message 2 with first visible 1 is child 2.
		list.setSelection(index + 1);
		waitFor("the row", () -> list.getChildCount() > 0);
		list.showContextMenuForChild(list.getChildAt(index + 1 - list.getFirstVisiblePosition()));
		// The context menu appears as an AlertDialog, and item is the index in its list.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(items).performItemClick(item);
		waitFor("the menu", () -> true);
	}

	/** Scrolls to the top and pulls the conversation down. */
	private static void pull(CsMainUI chat) throws Exception {
		list(chat).setSelection(0);
		// A pull starts only from the top; a value of 1 still allows for the header.
		waitFor("the top", () -> list(chat).getFirstVisiblePosition() <= 1);
		View view = chat.findViewById(R.id.csa_listview);
		long t = SystemClock.uptimeMillis();
		// A drag from y=20 to y=300, 280 px downward, triggers the refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
		waitFor("the pull", () -> true);
	}

	/** Posts JSON to the stand-in server, here its agents' desk. */
	private static JsonObject post(String path, String json) throws Exception {
		// StubServer.get() is used rather than the field, so these static helpers reach the
		// running server.
		HttpURLConnection conn = (HttpURLConnection) new URL(StubServer.get().base() + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		conn.getOutputStream().write(json.getBytes("UTF-8"));
		// The whole response is read as UTF-8 and parsed as one JSON object.
		return JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
	}

	/** The agent replies to the logged-in user from the desk. */
	private static void reply(int csid, String message) throws Exception {
		// The message is placed into the JSON unescaped, so it must hold no quote or backslash.
		// The desk must answer with result true.
		assertTrue(post("/Csa/desk/reply?ModuleType=601", "{\"csid\":" + csid + ",\"user\":\"13800000001\",\"message\":\""
				+ message + "\"}").get("result").getAsBoolean());
	}

	/** The conversation as the agent's desk shows it. */
	private static JsonArray conversation(int csid) throws Exception {
		// Each element carries the message, msgid and imgurl fields that the tests read.
		return post("/Csa/desk/messages?ModuleType=601&csid=" + csid + "&user=13800000001", "{}").getAsJsonArray("info");
	}

	private void serverDown() {
		server.stop();
	}

	/** Starts the server again with the chat state it had. */
	private void serverUp(JsonObject csa) throws Exception {
		// A fresh server starts from its default data; putting back the csa snapshot keeps the
		// conversation held before the stop.
		server = AppTestSupport.startServer();
		server.data().add("csa", csa);
	}

	@Test
	public void opensWithTheServersAgentTabsKeepsThemForTheNextOpenAndShowsTheChosenAgentsMessages() throws Exception {
		// Both replies exist before the chat opens, so each tab already has one message waiting.
		reply(61, "售前您好");
		reply(62, "售后您好");
		final CsMainUI chat = openWithTabs();
		assertEquals("在线客服", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		// Each tab's view id is its agent's csid.
		assertEquals(Arrays.asList(61, 62, 63), Arrays.asList(tab(chat, 0).getId(), tab(chat, 1).getId(), tab(chat, 2).getId()));
		assertEquals("售后服务", tab(chat, 1).getText().toString());
		View strip = chat.findViewById(R.id.horizontalview);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// The tab strip must not take the list's space.
		assertTrue(list(chat).getHeight() > strip.getHeight());
		assertTrue(selected(chat, 0));
		waitFor("agent 61's message", () -> texts(chat).equals(Arrays.asList("售前您好")));

		tab(chat, 1).performClick();
		assertTrue(selected(chat, 1));
		waitFor("agent 62's message", () -> texts(chat).equals(Arrays.asList("售后您好")));
		tab(chat, 0).performClick();
		// Going back to the first tab needs no wait: its message is already held.
		assertEquals(Arrays.asList("售前您好"), texts(chat));
		close(chat);

		serverDown();
		// With the server down, the tabs and messages come from what the earlier open stored, and
		// a failure toast appears.
		CsMainUI offline = open(chatIntent(601));
		assertEquals(3, tabs(offline).getChildCount());
		assertEquals(Arrays.asList("售前您好"), texts(offline));
		waitFor("the failure notice", () -> "获取客服人员失败".equals(ShadowToast.getTextOfLatestToast()));
		close(offline);

		server = AppTestSupport.startServer();
		// Changing the second agent's duty shows that a new open redraws the tab from the server's
		// list.
		server.data().getAsJsonObject("csa").getAsJsonObject("agents").getAsJsonArray("601").get(1).getAsJsonObject()
				.addProperty("duty", "售后热线");
		final CsMainUI renewed = open(chatIntent(601));
		waitFor("the server's new list", () -> "售后热线".equals(tab(renewed, 1).getText().toString()));
		assertTrue(selected(renewed, 0));
		close(renewed);

		final CsMainUI single = open(chatIntent(602));
		waitFor("the one agent", () -> tabs(single).getChildCount() == 1);
		// With a single agent the tab strip is hidden.
		assertEquals(View.GONE, single.findViewById(R.id.horizontalview).getVisibility());
	}

	@Test
	public void aTextShowsAsSendingThenAsSentWithTheServersIdAndAsFailedWhenTheServerIsDown() throws Exception {
		final CsMainUI chat = openWithTabs();
		send(chat, "你好");
		assertEquals(Arrays.asList("你好"), texts(chat));
		// Status 0 means sending, 1 sent with the server's id, and -1 failed.
		assertEquals(0, rows(chat).get(0).getStatus());
		assertEquals(View.VISIBLE, rowView(chat, 0).findViewById(R.id.progressbar).getVisibility());
		waitFor("the server's id", () -> rows(chat).get(0).getStatus() == 1);
		assertEquals(View.GONE, rowView(chat, 0).findViewById(R.id.progressbar).getVisibility());

		// Three quick sends, at least two of them in one second, keep their own rows and ids.
		send(chat, "在吗");
		send(chat, "在吗？");
		send(chat, "人呢");
		waitFor("the server's ids", () -> rows(chat).size() == 4 && rows(chat).get(1).getStatus() == 1
				&& rows(chat).get(2).getStatus() == 1 && rows(chat).get(3).getStatus() == 1);
		// The sends run at once, so the server may store them in another order.
		Map<String, Integer> stored = new HashMap<String, Integer>();
		for (JsonElement e : conversation(61)) {
			stored.put(e.getAsJsonObject().get("message").getAsString(), e.getAsJsonObject().get("msgid").getAsInt());
		}
		assertEquals(4, stored.size());
		Set<String> rowIds = new HashSet<String>();
		for (ChatMsgItem item : rows(chat)) {
			// Each row's msgid must be the one the server stored for that row's text.
			assertEquals(stored.get(item.getMsgStr()).intValue(), item.getMsgId());
			rowIds.add(item.getId());
		}
		// Local ids stay distinct even for sends made within the same second.
		assertEquals(4, rowIds.size());

		serverDown();
		send(chat, "还在吗");
		waitFor("the failure", () -> rows(chat).get(4).getStatus() == -1);
		assertEquals(View.VISIBLE, rowView(chat, 4).findViewById(R.id.failimage).getVisibility());
		close(chat);

		server = AppTestSupport.startServer();
		CsMainUI again = open(chatIntent(601));
		// The failed send is kept too. The texts are compared as a set because the stored order
		// may differ.
		assertEquals(5, texts(again).size());
		assertEquals(new HashSet<String>(Arrays.asList("你好", "在吗", "在吗？", "人呢", "还在吗")), new HashSet<String>(texts(again)));
	}

	@Test
	public void aSentMessagesFacesShowAsImagesInItsBubble() throws Exception {
		final CsMainUI chat = openWithTabs();
		send(chat, "请问[face003][face014]几点开门");
		waitFor("the server's id", () -> rows(chat).get(0).getStatus() == 1);
		Spanned bubble = (Spanned) ((TextView) rowView(chat, 0).findViewById(R.id.csa_content)).getText();
		// Each of the two face codes becomes one ImageSpan.
		assertEquals(2, bubble.getSpans(0, bubble.length(), ImageSpan.class).length);
	}

	@Test
	public void aPickedPictureIsSentShownAndOpensWhenTapped() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		// A 40×30 PNG is written so its size can be checked after the round trip through the
		// server.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		Gallery.path = png.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		final CsMainUI chat = openWithTabs();
		sendPicture(chat);
		waitFor("the picture sent", () -> rows(chat).size() == 1 && rows(chat).get(0).getStatus() == 1);
		// The row keeps the local file URL, not the server's one.
		assertEquals("file://" + png.getPath(), rows(chat).get(0).getImgurl());
		View row = rowView(chat, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.csa_msg_picture).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.csa_content).getVisibility());

		String url = conversation(61).get(0).getAsJsonObject().get("imgurl").getAsString();
		// Downloading the server's imgurl must give back the same 40×30 picture, which proves the
		// upload.
		BufferedImage received = ImageIO.read(new URL(url));
		assertEquals(40, received.getWidth());
		assertEquals(30, received.getHeight());

		row.findViewById(R.id.csa_msg_picture).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(ViewImageUI.class.getName(), view.getComponent().getClassName());
		assertEquals(Arrays.asList("file://" + png.getPath()), view.getStringArrayListExtra("urls"));
		ViewImageUI viewer = Robolectric.buildActivity(ViewImageUI.class, view).setup().get();
		// The viewer shows position 1 of 1, and tapping the page closes it.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_view_image_index)).getText().toString());
		((ViewPager) viewer.findViewById(R.id.vp_view_image)).getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void anAgentsReplyArrivesByThePollUnderItsTabAndIsKept() throws Exception {
		final CsMainUI chat = openWithTabs();
		reply(61, "您好，请问有什么可以帮您？");
		waitFor("the reply", () -> texts(chat).equals(Arrays.asList("您好，请问有什么可以帮您？")));
		ChatMsgItem item = rows(chat).get(0);
		// A message from the agent, filed under agent 61 and carrying the server's msgid.
		assertTrue(item.isComMeg());
		assertEquals(61, item.getCsId());
		// The bubble shows the agent's name with a colon; the stored item at 529 keeps the name
		// without it.
		assertEquals("小美:", ((TextView) rowView(chat, 0).findViewById(R.id.csa_name)).getText().toString());
		assertEquals(conversation(61).get(0).getAsJsonObject().get("msgid").getAsInt(), item.getMsgId());
		close(chat);

		CsMainUI again = open(chatIntent(601));
		assertEquals(Arrays.asList("您好，请问有什么可以帮您？"), texts(again));
		assertEquals("小美", rows(again).get(0).getName());
	}

	/** Opens the chat with the server's agent list on its tabs, so no rebuild comes later. */
	private CsMainUI openSettled() throws Exception {
		final CsMainUI chat = openWithTabs();
		// Waiting for the server's duty text means the tabs are not rebuilt later, which would
		// disturb the rows under test.
		waitFor("the server's agents", () -> "售后服务".equals(tab(chat, 1).getText().toString()));
		return chat;
	}

	@Test
	public void aReplyWhoseTimeHasNoMinutesShowsWithThatTime() throws Exception {
		final CsMainUI chat = openSettled();
		post("/Csa/desk/reply?ModuleType=601", "{\"csid\":61,\"user\":\"13800000001\",\"message\":\"只有日期\",\"addtime\":\"2024-05-01\"}");
		waitFor("the reply", () -> texts(chat).equals(Arrays.asList("只有日期")));
		// A time without minutes is shown exactly as the server sent it.
		assertEquals("2024-05-01", ((TextView) rowView(chat, 0).findViewById(R.id.csa_time)).getText().toString());
	}

	@Test
	public void theGalleryHoldsOnlyPicturesNotTextsWhoseImageUrlIsNull() throws Exception {
		final CsMainUI chat = openSettled();
		String picture = server.base() + "/img/csa1.png";
		// The text reply's imgurl is the string "null", and it must not count as a picture.
		post("/Csa/desk/reply?ModuleType=601", "{\"csid\":61,\"user\":\"13800000001\",\"message\":\"文字\",\"imgurl\":\"null\"}");
		post("/Csa/desk/reply?ModuleType=601", "{\"csid\":61,\"user\":\"13800000001\",\"imgurl\":\"" + picture + "\"}");
		waitFor("the replies", () -> rows(chat).size() == 2);
		rowView(chat, 1).findViewById(R.id.csa_msg_picture).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(Arrays.asList(picture), view.getStringArrayListExtra("urls"));
		// The gallery holds only the one real picture, at position 0.
		assertEquals(0, view.getIntExtra("position", -1));
	}

	@Test
	public void pullingDownLoadsOlderMessagesFromTheDatabaseUntilThereAreNoMore() throws Exception {
		final CsMainUI chat = openWithTabs();
		for (int i = 1; i <= 13; i++) {
			reply(61, "第" + i + "条");
		}
		waitFor("the replies", () -> rows(chat).size() == 13);
		close(chat);

		final CsMainUI again = open(chatIntent(601));
		// A reopened chat shows only the newest 10 messages, from 第4条 to 第13条.
		assertEquals(10, rows(again).size());
		assertEquals("第4条", rows(again).get(0).getMsgStr());
		pull(again);
		// A pull loads the 3 older ones, giving 13 messages in order.
		assertEquals(13, rows(again).size());
		assertEquals("第1条", rows(again).get(0).getMsgStr());
		assertEquals("第13条", rows(again).get(12).getMsgStr());
		pull(again);
		// A second pull adds nothing and shows the no_more toast.
		assertEquals(13, rows(again).size());
		assertEquals(again.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRowMenuDeletesCopiesAndResendsAFailedTextOrPicture() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		Gallery.path = png.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		final CsMainUI chat = openWithTabs();
		reply(61, "客服消息");
		waitFor("the reply", () -> rows(chat).size() == 1);
		send(chat, "复制我");
		waitFor("the text sent", () -> rows(chat).get(1).getStatus() == 1);

		// Menu item 1 copies the text to the clipboard.
		menu(chat, 1, 1);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("复制我", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// Menu item 0 deletes the agent's message from the screen only; the server still holds it.
		menu(chat, 0, 0);
		assertEquals("删除消息成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("复制我"), texts(chat));

		// The chat state is copied before the stop, so serverUp can restore it.
		JsonObject csa = server.data().getAsJsonObject("csa").deepCopy();
		serverDown();
		send(chat, "重发文字");
		sendPicture(chat);
		waitFor("the failures", () -> rows(chat).get(1).getStatus() == -1 && rows(chat).get(2).getStatus() == -1);
		serverUp(csa);
		// Menu item 2 resends each failed row once the server is back.
		menu(chat, 1, 2);
		waitFor("the text resent", () -> rows(chat).get(1).getStatus() == 1);
		menu(chat, 2, 2);
		waitFor("the picture resent", () -> rows(chat).get(2).getStatus() == 1);
		JsonArray stored = conversation(61);
		// The server holds 4 messages: the agent's, 复制我, and the two resends.
		assertEquals(4, stored.size());
		assertEquals("重发文字", stored.get(2).getAsJsonObject().get("message").getAsString());
		assertTrue(stored.get(3).getAsJsonObject().get("imgurl").getAsString().endsWith(".png"));
		close(chat);

		CsMainUI again = open(chatIntent(601));
		List<String> kept = new ArrayList<String>();
		for (ChatMsgItem item : rows(again)) {
			// Picture rows are identified by their image URL and text rows by their text, each
			// with its status.
			kept.add((item.getImgurl() == null ? item.getMsgStr() : item.getImgurl()) + "/" + item.getStatus());
		}
		// The deleted row stays gone after reopening, and both resent rows are kept with status 1.
		assertEquals(Arrays.asList("复制我/1", "重发文字/1", "file://" + png.getPath() + "/1"), kept);
	}

	@Test
	public void aPushNamingAnAgentOpensTheChatOnThatAgentsTabAndBackGoesHome() throws Exception {
		reply(62, "售后回复");
		MiPushMessage push = new MiPushMessage();
		// The push content nests the csid 62 inside a JSON string, under custom_content and data.
		push.setContent("{\"custom_content\":{\"data\":\"{\\\"csid\\\":62}\"}}");
		final CsMainUI chat = open(chatIntent(601).putExtra("key_message", push));
		waitFor("the agent tabs", () -> tabs(chat).getChildCount() == 3);
		// The push makes the second tab, agent 62's, the selected one.
		assertTrue(selected(chat, 1));
		waitFor("agent 62's message", () -> texts(chat).equals(Arrays.asList("售后回复")));

		chat.finish();
		// Finishing a chat opened by push starts ShellUI.
		assertEquals(ShellUI.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}
}
