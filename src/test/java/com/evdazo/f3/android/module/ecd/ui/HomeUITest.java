/*
 * Robolectric tests for the mall screen, HomeUI, which shows the test server's store page in a
 * WebView. Each test logs in during setUp and opens the screen through ModuleController, as the
 * launcher would. It then drives the screen with the callbacks a WebView would send: loaded
 * reports a page start and finish, tapModuleLink calls the JSBridge object off the main thread,
 * and shouldOverrideUrlLoading reports a tapped link. Sharing is checked through the points the
 * server records for the user and the short link the server stores. tearDown relies on openMall
 * having set controller.
 */
package com.evdazo.f3.android.module.ecd.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.answerOfWeChat;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tap;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tiles;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.weibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.module.covera.old.HomePage;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.udview.ShareDialog;
import com.evdazo.f3.ec690597.android.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Reply;
import stubserver.StubServer;

/**
 * The mall (ecd HomeUI) on the stand-in server's store page. The WebView does not run pages here:
 * the test tells the screen what a WebView would (page loaded, link tapped, the page's JavaScript
 * calling JSBridge).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUITest {

	private StubServer server;
	private ActivityController<HomeUI> controller;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		new GetClientParams(RuntimeEnvironment.getApplication()).run();
		AppTestSupport.login();
	}

	@After
	public void tearDown() {
		// Takes the screen through the rest of its lifecycle. controller is set only by openMall,
		// so every test here must call openMall first.
		controller.pause().stop().destroy();
	}

	/** Opens the mall as the shell does, through ModuleController. */
	private HomeUI openMall() {
		Activity shell = Robolectric.buildActivity(Activity.class).setup().get();
		// The launch is only recorded on the shell's shadow, not run. The recorded intent is then
		// used to build a HomeUI and take it through its full start-up.
		ModuleController.startModuleIntent(shell, "商城", ModuleController.MODULE_ECD, 0, "");
		controller = Robolectric.buildActivity(HomeUI.class, shadowOf(shell).getNextStartedActivity()).setup();
		return controller.get();
	}

	private static WebView webView(Activity ui) {
		return (WebView) ui.findViewById(R.id.webView);
	}

	/** What the WebView tells its client when the page at url has loaded. */
	private static void loaded(Activity ui, String url, boolean newEntry) {
		WebView wv = webView(ui);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Only a new entry grows the shadow history that the screen's back handling sees. Passing
		// false reports a page that is already in that history, as after moving back.
		if (newEntry) {
			shadowOf(wv).pushEntryToHistory(url);
		}
		// Started and then finished, the order in which a WebView reports a load.
		client.onPageStarted(wv, url, null);
		client.onPageFinished(wv, url);
	}

	private int points() {
		return server.data().getAsJsonObject("personalcentre").getAsJsonArray("users").get(0).getAsJsonObject()
				.get("Point").getAsInt();
	}

	private static String fetch(String url) throws Exception {
		// A plain GET with a 10 s timeout. The tests parse the returned page text for links.
		return AsyncHttpClient.execute("GET", url, null, new int[1], 10000);
	}

	/** The page's JavaScript runs JSBridge.gotoModule(...) of the link named so, on the JavaBridge thread. */
	private static void tapModuleLink(Activity ui, String page, String title) throws Exception {
		// Captures the four single-quoted arguments of each gotoModule call in the page. The
		// fourth argument is the link title used to pick one call.
		Matcher m = Pattern.compile("JSBridge\\.gotoModule\\('([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(page);
		while (m.find()) {
			if (m.group(4).equals(title)) {
				final String[] args = { m.group(1), m.group(2), m.group(3), m.group(4) };
				final HomeUI.JavaScriptObject bridge = (HomeUI.JavaScriptObject) shadowOf(webView(ui)).getJavascriptInterface("JSBridge");
				// The bridge method runs on its own thread, as a JavaScript interface call does.
				// join waits for it, so the started intent can be read right afterwards.
				Thread javaBridge = new Thread(new Runnable() {
					@Override
					public void run() {
						bridge.gotoModule(args[0], args[1], args[2], args[3]);
					}
				});
				javaBridge.start();
				javaBridge.join();
				return;
			}
		}
		// Reached only when no call in the page has that title. The whole page goes into the
		// message to show which links it did have.
		throw new AssertionError("no module link " + title + " in " + page);
	}

	@Test
	public void theMallLoadsForTheUserOpensModulesNavigatesAndSharesItsLinkWithPoints() throws Exception {
		final HomeUI mall = openMall();
		assertEquals("商城", ((TextView) mall.findViewById(R.id.tv_title)).getText().toString());
		// The first URL the screen loads is the store page for this ecid and the logged-in user.
		String home = server.base() + "/mall/mobile/index.php?act=store&op=f3_store&ecid=690597&msisdn=13800000001&userId=10001&platformType=3";
		assertEquals(home, shadowOf(webView(mall)).getLastLoadedUrl());
		loaded(mall, home, true);
		// On the store page itself the close button stays hidden.
		assertEquals(View.GONE, mall.findViewById(R.id.btn_webview_close).getVisibility());

		String page = fetch(home);
		tapModuleLink(mall, page, "封面");
		Intent cover = shadowOf(mall).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), cover.getComponent().getClassName());
		// The cover link starts HomePage with module type 101 and activity level 2, both read from
		// the intent extras.
		assertEquals(101, cover.getIntExtra("module_type", 0));
		assertEquals(2, cover.getIntExtra("activity_level", 0));
		tapModuleLink(mall, page, "活动中心");
		Intent browser = shadowOf(mall).getNextStartedActivity();
		assertEquals(WebViewUI.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.base() + "/wap/index.php", browser.getStringExtra("url"));

		Matcher goods = Pattern.compile("href=\"([^\"]*act=goods[^\"]*)\"").matcher(page);
		assertTrue(goods.find());
		WebView wv = webView(mall);
		// A true result means the screen handled the tap itself, which it does by loading the
		// goods URL in the same WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, goods.group(1)));
		assertEquals(goods.group(1), shadowOf(wv).getLastLoadedUrl());
		loaded(mall, goods.group(1), true);
		// Once the screen is off the store page, the close button shows.
		assertEquals(View.VISIBLE, mall.findViewById(R.id.btn_webview_close).getVisibility());

		// The menu shares the page's short link; the tiles show the share points.
		mall.findViewById(R.id.iv_title_bar_right).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.share).performClick();
		waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog sheet = ShadowDialog.getLatestDialog();
		GridView gv = (GridView) sheet.findViewById(R.id.share_gv);
		assertEquals("[微信好友+3积分, 朋友圈+5积分, 新浪微博+5积分, QQ好友+2积分, 短信]", tiles(gv).toString());
		tap(gv, "微信好友");
		// The WeChat request carries a short link. Its last path segment is the key the server
		// stored the link under, and the server's map turns that key back into the goods URL.
		String shortLink = WXAPIFactory.lastReq.message.mediaObject.webpageUrl;
		assertEquals(goods.group(1), server.data().getAsJsonObject("web").getAsJsonObject("shortLinks")
				.get(shortLink.substring(shortLink.lastIndexOf('/') + 1)).getAsString());
		answerOfWeChat(mall);
		// Each wait follows the bonus shown on the tile: 103 after WeChat, then +5 to 108 after
		// Weibo, then +2 to 110 after QQ.
		waitFor("the WeChat points", () -> points() == 103);
		tap(gv, "新浪微博");
		Intent sina = shadowOf(mall).getNextStartedActivityForResult().intent;
		shadowOf(mall).receiveResult(sina, weibo(sina, true), null);
		waitFor("the Weibo points", () -> points() == 108);
		tap(gv, "QQ好友");
		Intent qq = shadowOf(mall).getNextStartedActivityForResult().intent;
		// QQ receives the same short link as WeChat, not the page URL.
		assertEquals(shortLink, qq.getStringExtra("targetUrl"));
		shadowOf(mall).receiveResult(qq, Activity.RESULT_OK, new Intent());
		waitFor("the QQ points", () -> points() == 110);

		mall.findViewById(R.id.iv_title_bar_right).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Open in browser passes the current goods URL to the system with ACTION_VIEW.
		menu.findViewById(R.id.tv_openbybrowser).performClick();
		Intent system = shadowOf(mall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals(goods.group(1), system.getDataString());
		mall.findViewById(R.id.iv_title_bar_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_home).performClick();
		assertEquals(home, shadowOf(wv).getLastLoadedUrl());

		// Back goes back off the store page, and leaves from it.
		loaded(mall, goods.group(1), false);
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		// Back on the store page, the same key finishes the screen instead of going back.
		loaded(mall, home, false);
		assertFalse(mall.isFinishing());
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mall.isFinishing());
	}

	@Test
	public void anOutsidePageNeitherOpensModulesNorGetsTheLocationUnasked() throws Exception {
		HomeUI mall = openMall();
		String home = shadowOf(webView(mall)).getLastLoadedUrl();
		// The current page is now outside the server, so a gotoModule call from a store link must
		// start nothing.
		loaded(mall, "http://outside.example/page.html", true);
		tapModuleLink(mall, fetch(home), "封面");
		assertNull(shadowOf(mall).getNextStartedActivity());

		final List<Boolean> allowed = new ArrayList<Boolean>();
		shadowOf(webView(mall)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://outside.example/",
				(origin, allow, retain) -> allowed.add(allow));
		assertTrue(allowed.isEmpty());
		// Refusing in the dialog gives a single false answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the answer", () -> allowed.size() == 1);
		assertEquals("[false]", allowed.toString());
	}

	@Test
	public void whenTheShortLinkIsRefusedTheProductPageIsShared() throws Exception {
		HomeUI mall = openMall();
		String goods = server.base() + "/mall/mobile/index.php?act=goods&goods_id=1";
		loaded(mall, goods, true);
		// Makes the short-link service reply with result false.
		server.route("/shorturl/create", r -> Reply.text(200, "{\"result\":false,\"data\":\"error\"}"));
		try {
			mall.findViewById(R.id.iv_title_bar_right).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.share).performClick();
			waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog
					&& ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.copy_qrcode_rl).performClick();
			// With no short link available, the copy action puts the full goods URL on the
			// clipboard.
			assertEquals(goods, ((ClipboardManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		} finally {
			// Stops the server with the refusing route and starts a fresh one, even when the test
			// fails.
			server.stop();
			AppTestSupport.startServer();
		}
	}

	@Test
	public void theCloseButtonLeavesTheMall() throws Exception {
		HomeUI mall = openMall();
		// No page has been reported loaded yet, and a click still finishes the screen.
		mall.findViewById(R.id.btn_webview_close).performClick();
		assertTrue(mall.isFinishing());
	}
}
