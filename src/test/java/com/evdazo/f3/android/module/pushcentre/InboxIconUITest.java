/*
 * Robolectric tests of the push inbox: the grid of message types, polling for new messages,
 * notifications, blocking and unblocking types, marking as read, clearing, and commands sent by
 * the server. Each test logs in, opens its screens through start() so tearDown can destroy them,
 * and creates messages or commands through the stub server's console endpoints. A poll is then
 * started from the screen's menu, and the test waits for the toast or the stored state it
 * produces. Menu picks go through InboxMenuUI, whose result is delivered back to the calling
 * screen by hand. Long-press helpers drive the type context menu and its confirmation dialog.
 */
package com.evdazo.f3.android.module.pushcentre;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.ShellUI;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.csa.CsMainUI;
import com.evdazo.f3.android.module.csa.CsMainUITest;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.async_http.RequestParams;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InboxIconUITest {

	private StubServer server;
	/**
	 * Holds every activity opened through start(), in order, so tearDown can destroy each one.
	 */
	private List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Logged in before every test. The console helpers address everything to one fixed number.
		AppTestSupport.login();
	}

	/** Ends the screens and waits for a running poll, so nothing of this test reaches the next. */
	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			// The lifecycle runs in order, pause, stop and then destroy, for each screen.
			screen.pause().stop().destroy();
		}
		// Entering the block waits while another thread holds GetMsgNotifyThread.threadLock, so
		// the test does not end in the middle of a poll.
		synchronized (GetMsgNotifyThread.threadLock) {
			screens.clear();
		}
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Opens the inbox as the shell does and lets its posted init run. */
	private InboxIconUI open() throws Exception {
		UI shell = Robolectric.buildActivity(UI.class).setup().get();
		ModuleController.startModuleIntent(shell, "收件箱", ModuleController.MODULE_PUSHCENTRE, 107, "");
		InboxIconUI inbox = start(InboxIconUI.class, shadowOf(shell).getNextStartedActivity());
		// Running the main looper for 20 ms lets the inbox's posted initialisation happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return inbox;
	}

	private static String name(GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		return ((TextView) item.findViewById(R.id.msgtype_name)).getText().toString();
	}

	@Test
	public void openingShowsTheItemsTitleSyncsTheTypesAndShowsEachWithItsIconAndName() throws Exception {
		InboxIconUI inbox = open();
		assertEquals("收件箱", ((TextView) inbox.findViewById(R.id.tv_title)).getText().toString());
		final GridView grid = (GridView) inbox.findViewById(R.id.icons);
		// The grid fills once the three server types are synced.
		waitFor("the synced types", () -> grid.getCount() == 3);
		assertEquals("系统通知", name(grid, 0));
		assertEquals("活动促销", name(grid, 1));
		assertEquals("订单消息", name(grid, 2));
		// Zero specs measure the grid unconstrained. The layout at 480 by 800 then creates the
		// child views.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		final ImageView icon = (ImageView) grid.getChildAt(2).findViewById(R.id.msgtype_icon);
		// The icon starts as the default type drawable. A change, together with a memory-cache key
		// under the server's msgtype file URL, shows it was loaded from the server.
		waitFor("the type's icon", () -> shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap())
				.getCreatedFromResId() != R.drawable.module_pushcentre_type_icon);
		boolean cached = false;
		for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
			cached |= key.startsWith(server.base() + "/PushB/File?fileid=msgtype");
		}
		assertTrue(cached);
	}

	@Test
	public void anEmptyInboxSaysThereIsNoData() throws Exception {
		// An empty types array gives the inbox nothing to show.
		server.data().getAsJsonObject("pushcentre").add("types", new JsonArray());
		final InboxIconUI inbox = open();
		waitFor("the no-data notice", () -> ShadowToast.showedToast("暂无数据"));
		assertEquals(0, ((GridView) inbox.findViewById(R.id.icons)).getCount());
	}

	@Test
	public void refreshFetchesStoresCountsAndNotifiesEachNewPushAndTellsHowManyCame() throws Exception {
		final InboxIconUI inbox = openAndSync();
		send(2, "周末特卖", "全场八折", 0);
		send(2, "会员日", "积分翻倍", 1);
		menu(inbox, R.id.inbox_menu_refresh);
		waitFor("the poll's notice", () -> ShadowToast.showedToast("您有 2 条新消息"));
		GridView grid = (GridView) inbox.findViewById(R.id.icons);
		// Type 2 is at grid position 1, and its unread count shows the two new messages.
		assertEquals("2", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.msgtype_count))
				.getText().toString());
		List<TTMessage> stored = messages(inbox, "2");
		// The newest message comes first. It was sent with lock 1, so it is stored locked.
		assertEquals("会员日", stored.get(0).getTitle());
		assertEquals("积分翻倍", stored.get(0).getContent());
		assertTrue(stored.get(0).isLocked());
		assertEquals("全场八折", stored.get(1).getContent());
		NotificationManager nm = (NotificationManager) inbox.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 carries the latest message's title.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals("会员日", shadowOf(notification).getContentTitle());

		// Tapping the notification opens the inbox as from a push, which polls again.
		send(3, "订单已发货", "您的订单已发货", 0);
		// The notification's saved intent opens the inbox as a push would, which polls again and
		// stores the type 3 message.
		InboxIconUI pushed = start(InboxIconUI.class, shadowOf(notification.contentIntent).getSavedIntent());
		waitFor("the push's poll", () -> ShadowToast.showedToast("您有 1 条新消息"));
		assertEquals(1, messages(pushed, "3").size());
		pushed.finish();
		// Finishing an inbox opened from a push returns to the shell screen.
		assertEquals(ShellUI.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappingATypeListsItsMessagesAndTheMenuSwitchesBetweenGridAndList() throws Exception {
		final InboxIconUI inbox = openAndSync();
		send(2, "周末特卖", "全场八折", 0);
		send(3, "订单已发货", "您的订单已发货", 0);
		menu(inbox, R.id.inbox_menu_refresh);
		waitFor("the messages", () -> ShadowToast.showedToast("您有 2 条新消息"));
		GridView grid = layout(inbox);
		shadowOf(grid).performItemClick(1);
		Intent tapped = shadowOf(inbox).getNextStartedActivity();
		// Tapping a type sends out an intent with this action. Starting InboxListUI with it lists
		// only that type's messages.
		assertEquals("com.evdazo.tt.ec690597.pushb.refresh_inbox_list_byuser", tapped.getAction());
		InboxListUI list = start(InboxListUI.class, tapped);
		assertEquals("活动促销", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		final ListView rows = (ListView) list.findViewById(R.id.inbox_list);
		assertEquals(1, rows.getCount());
		assertEquals("周末特卖", ((TTMessage) rows.getItemAtPosition(0)).getTitle());

		// The list's own refresh polls and reloads it.
		send(2, "会员日", "积分翻倍", 0);
		menu(list, R.id.inbox_menu_refresh);
		waitFor("the list's poll", () -> rows.getCount() == 2 && ShadowToast.showedToast("您有 1 条新消息"));

		// The list's menu offers the grid ("分类") and goes back to it.
		InboxMenuUI listMenu = menu(list, R.id.inbox_menu_viewchange);
		assertEquals("分类", ((TextView) listMenu.findViewById(R.id.inbox_menu_changeview_txt)).getText().toString());
		assertEquals(View.VISIBLE, listMenu.findViewById(R.id.inbox_menu_delete).getVisibility());
		// Switching back to the grid closes the list screen.
		assertTrue(list.isFinishing());

		// The grid's menu offers the list of every message.
		InboxMenuUI gridMenu = menu(inbox, R.id.inbox_menu_viewchange);
		assertEquals("列表", ((TextView) gridMenu.findViewById(R.id.inbox_menu_changeview_txt)).getText().toString());
		// The grid's list view is started through the application, so it is taken from there. It
		// holds all three messages.
		Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		InboxListUI allList = start(InboxListUI.class, all);
		assertEquals(3, ((ListView) allList.findViewById(R.id.inbox_list)).getCount());
	}

	@Test
	public void blockingATypeAsksTellsTheServerAndKeepsTheStateAndOpeningUndoesIt() throws Exception {
		final InboxIconUI inbox = openAndSync();
		longPress(inbox, 1, "屏蔽此类消息");
		waitFor("the server's answer", () -> TTMsgTypeManager.getMsgTypeByTypeId(inbox, "2").getStatus() == 1);
		// The server records the block as the user's number and the type id.
		assertEquals("[\"13800000001:2\"]", pushState().get("blocks").toString());

		// The blocked type's pushes are not delivered.
		send(2, "周末特卖", "全场八折", 0);
		// openAndSync already showed the "no new messages" toast, so the toasts are reset first.
		// Otherwise the wait below would pass before this poll ran.
		ShadowToast.reset();
		menu(inbox, R.id.inbox_menu_refresh);
		waitFor("the poll", () -> ShadowToast.showedToast("您暂时没有新消息"));

		longPress(inbox, 1, "开启此类消息");
		waitFor("the server's answer", () -> TTMsgTypeManager.getMsgTypeByTypeId(inbox, "2").getStatus() == 0);
		assertEquals(0, pushState().getAsJsonArray("blocks").size());
	}

	@Test
	public void cancellingABlockLeavesTheTypeAndItsMenuAsTheyWere() throws Exception {
		final InboxIconUI inbox = openAndSync();
		longPress(inbox, 1, "屏蔽此类消息", DialogInterface.BUTTON_NEGATIVE);
		// The negative button leaves the type unblocked. The second long-press shows the menu
		// still offers blocking.
		assertEquals(0, ((TTMessageType) layout(inbox).getAdapter().getItem(1)).getStatus());
		longPress(inbox, 1, "屏蔽此类消息", DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void theInboxPollsWhileAChatIsOpen() throws Exception {
		UI shell = Robolectric.buildActivity(UI.class).setup().get();
		ModuleController.startModuleIntent(shell, "在线客服", ModuleController.MODULE_CSA, 601, "");
		final CsMainUI chat = start(CsMainUI.class, shadowOf(shell).getNextStartedActivity());
		// The chat is open and polling before the inbox opens.
		waitFor("the chat's poll", () -> ((LinearLayout) chat.findViewById(R.id.service_kind_bg)).getChildCount() == 3);
		openAndSync();
		// The chat is the first screen in the list. It is destroyed here, and the test waits for
		// its poll to end so nothing leaks into the next test.
		screens.remove(0).pause().stop().destroy();
		CsMainUITest.waitForThePollToStop();
	}

	@Test
	public void whenTheServerRefusesABlockTheOldStateComesBackWithItsMessage() throws Exception {
		final InboxIconUI inbox = openAndSync();
		// Blocking type 1 at position 0 is refused by the stub server. The local status, the grid
		// item and the server's block list all stay unblocked.
		longPress(inbox, 0, "屏蔽此类消息");
		waitFor("the refusal", () -> ShadowToast.showedToast("同步服务器失败！"));
		assertEquals(0, TTMsgTypeManager.getMsgTypeByTypeId(inbox, "1").getStatus());
		assertEquals(0, pushState().getAsJsonArray("blocks").size());
		GridView grid = (GridView) inbox.findViewById(R.id.icons);
		assertEquals(0, ((TTMessageType) grid.getAdapter().getItem(0)).getStatus());
	}

	@Test
	public void markAllReadClearsTheCountAndClearingKeepsTheLockedMessages() throws Exception {
		final InboxIconUI inbox = openAndSync();
		send(2, "周末特卖", "全场八折", 0);
		send(2, "会员日", "积分翻倍", 1);
		menu(inbox, R.id.inbox_menu_refresh);
		waitFor("the messages", () -> ShadowToast.showedToast("您有 2 条新消息"));

		longPress(inbox, 1, "全部标记为已读");
		final GridView grid = (GridView) inbox.findViewById(R.id.icons);
		waitFor("the cleared count", () -> grid.getAdapter().getView(1, null, grid)
				.findViewById(R.id.msgtype_count).getVisibility() == View.GONE);
		// The older, unlocked message at index 1 now has status 1.
		assertEquals(1, messages(inbox, "2").get(1).getStatus());

		longPress(inbox, 1, "清空消息");
		// Clearing keeps only the locked message.
		waitFor("the clearing", () -> messages(inbox, "2").size() == 1);
		assertEquals("会员日", messages(inbox, "2").get(0).getTitle());
	}

	@Test
	public void aPollAppliesTheServersReportsAndCommands() throws Exception {
		final InboxIconUI inbox = openAndSync();
		send(3, "订单已发货", "您的订单已发货", 0);
		menu(inbox, R.id.inbox_menu_refresh);
		waitFor("the message", () -> ShadowToast.showedToast("您有 1 条新消息"));
		longPress(inbox, 2, "全部标记为已读");
		final PreferencesManager prefs = new PreferencesManager(inbox);
		// Emptying the stored WeChat key lets the test see the reset-server command load the
		// client parameters again.
		prefs.savePreference(PreferencesManager.KEY_WEIXIN_KEY, "");
		command("CMD_RESET_SERVER");
		command("CMD_UPLOAD_VIEW_LOG");

		// The next poll reports the read message; the server's report marks it reported.
		menu(inbox, R.id.inbox_menu_refresh);
		// The read message is reported on the next poll. The server's answer moves it to status 2.
		waitFor("the report", () -> messages(inbox, "3").get(0).getStatus() == 2);
		assertTrue(pushState().getAsJsonArray("messages").get(0).getAsJsonObject().get("Read").getAsBoolean());
		waitFor("the client params", () -> "wx_stand_in_key".equals(prefs.getWeixinKey()));
		waitFor("the uploaded log", () -> pushState().getAsJsonArray("logs").size() == 1);

		command("CMD_RESET");
		menu(inbox, R.id.inbox_menu_refresh);
		// The reset command clears the stored user id.
		waitFor("the reset", () -> "".equals(prefs.getUserNewId()));
	}

	private InboxIconUI openAndSync() throws Exception {
		final InboxIconUI inbox = open();
		final GridView grid = (GridView) inbox.findViewById(R.id.icons);
		// Both the three synced types and the first poll's "no new messages" toast must be seen
		// before a test goes on.
		waitFor("the synced types and first poll", () -> grid.getCount() == 3
				&& ShadowToast.showedToast("您暂时没有新消息"));
		return inbox;
	}

	private JsonObject pushState() {
		return server.data().getAsJsonObject("pushcentre");
	}

	/**
	 * Collects the stored messages of one type, newest first.
	 */
	private static List<TTMessage> messages(Context context, String type) {
		List<TTMessage> list = new ArrayList<TTMessage>();
		TTMsgManager.getMessagesByMsgType(context, type, list);
		return list;
	}

	/** Sends a message to the user from the platform's sending console. */
	private void send(int type, String title, String content, int lock) throws Exception {
		// Lock 1 stores the message locked.
		RequestParams params = new RequestParams();
		params.put("To", "13800000001");
		params.put("MsgTypeID", "" + type);
		params.put("Title", title);
		params.put("Content", content);
		params.put("Lock", "" + lock);
		AsyncHttpClient.execute("POST", server.base() + "/PushB/Console/SendMessage", params, new int[1], 5000);
	}

	/** Queues a command for the user at the sending console. */
	private void command(String cmd) throws Exception {
		RequestParams params = new RequestParams();
		params.put("To", "13800000001");
		params.put("Cmd", cmd);
		AsyncHttpClient.execute("POST", server.base() + "/PushB/Console/SendCmd", params, new int[1], 5000);
	}

	/** Picks an entry of the screen's menu (InboxMenuUI) and hands its result back. */
	private static InboxMenuUI menu(Activity screen, int entry) {
		// The top-right button opens InboxMenuUI for a result. The test builds that screen itself,
		// clicks the entry, then hands the menu's result code and intent back with receiveResult.
		screen.findViewById(R.id.btn_top_right).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		InboxMenuUI menu = Robolectric.buildActivity(InboxMenuUI.class, opened.intent).setup().get();
		menu.findViewById(entry).performClick();
		shadowOf(screen).receiveResult(opened.intent, shadowOf(menu).getResultCode(),
				shadowOf(menu).getResultIntent());
		return menu;
	}

	private static GridView layout(InboxIconUI inbox) {
		GridView grid = (GridView) inbox.findViewById(R.id.icons);
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		return grid;
	}

	/** Long-presses a type, picks the menu entry with this label and confirms when asked. */
	private static void longPress(InboxIconUI inbox, int position, String label) {
		longPress(inbox, position, label, DialogInterface.BUTTON_POSITIVE);
	}

	/** The same, answering the confirmation with this button. */
	private static void longPress(InboxIconUI inbox, int position, String label, int button) {
		// The grid is laid out first so the child at this position exists for the context menu.
		GridView grid = layout(inbox);
		grid.showContextMenuForChild(grid.getChildAt(position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(menu);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			labels.add(menu.getListView().getAdapter().getItem(i).toString());
		}
		int index = labels.indexOf(label);
		// The failure message lists the labels the menu offered.
		assertTrue(label + " in " + labels, index >= 0);
		shadow.clickOnItem(index);
		// Idling the main looper lets any confirmation dialog that the pick opens appear.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// An entry with no confirmation leaves the menu as the latest dialog, so no button is
		// pressed.
		if (confirm != menu && confirm.isShowing()) {
			confirm.getButton(button).performClick();
		}
	}
}
