/*
 * Tests WebViewUI on the stub server's pages without running them. The helpers play the WebView's
 * part by feeding page-start and page-finish events, link taps and bridge calls to the browser's
 * own clients, while fetch reads the real page HTML to find which links and upload arguments to
 * use. The tests cover the parameters added for users who are logged in and users who are not, the
 * title-bar menu, sharing with a short or a long link, the location prompt, login and phone
 * binding asked for by a page, photo upload from the album or the camera with the page's callback,
 * and the page's file input. open keeps the activity controller in browser so tearDown can end it
 * after each test.
 */
package com.evdazo.f3.android.corea.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tap;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tiles;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.weibo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.corea.personalcentre.BindUserPhoneUI;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.util.async_http.AsyncHttpClient;
import com.evdazo.f3.android.util.udview.ShareDialog;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * The in-app browser (WebViewUI) on the stand-in server's pages: browsing and its menu, login and
 * phone binding asked by a page, the photo upload a page asks for, and the page's file input.
 * The WebView does not run pages here: the tests tell the browser what a WebView would (page
 * loaded, link tapped, the page's JavaScript calling the bridge).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewUITest {

	private StubServer server;
	private Context app;
	/**
	 * Set by open and torn down after each test.
	 */
	private ActivityController<WebViewUI> browser;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (browser != null) {
			browser.pause().stop().destroy(); // leaves no loading dialog spinning into the next test
		}
	}

	/** Opens a link in the browser as the app does (Engine.viewUrl). */
	private WebViewUI open(String url, String title) {
		// Engine.viewUrl builds the browser intent from a plain host activity, and WebViewUI is
		// then built from exactly that intent, so it gets the extras the app sends.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Engine.viewUrl(host, url, title);
		browser = Robolectric.buildActivity(WebViewUI.class, shadowOf(host).getNextStartedActivity()).setup();
		return browser.get();
	}

	private static WebView webView(Activity ui) {
		return (WebView) ui.findViewById(R.id.tt_view_webview);
	}

	private static String loadedUrl(Activity ui) {
		return shadowOf(webView(ui)).getLastLoadedUrl();
	}

	/** What the WebView tells its client when the page at url has loaded. */
	private static void loaded(Activity ui, String url) {
		WebView wv = webView(ui);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The page goes into history before the callbacks run, so the browser's page-finished
		// logic sees it as the current entry.
		shadowOf(wv).pushEntryToHistory(url);
		client.onPageStarted(wv, url, null);
		client.onPageFinished(wv, url);
		if (wv.copyBackForwardList().getSize() == 0) { // a WebView's clearHistory keeps the current page
			shadowOf(wv).pushEntryToHistory(url);
		}
	}

	/** The user taps a link of the page; true when the browser handled it itself. */
	private static boolean tapLink(Activity ui, String url) {
		WebView wv = webView(ui);
		// shouldOverrideUrlLoading returns true when WebViewUI loads or handles the URL itself
		// instead of leaving it to the WebView.
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/** Fetches a page of the stand-in server as the WebView would. */
	private static String fetch(String url) throws Exception {
		// execute writes the HTTP status into the one-element array, which this helper discards.
		return AsyncHttpClient.execute("GET", url, null, new int[1], 10000);
	}

	/** The page's link whose address contains the text. */
	private static String link(String page, String contains) {
		// The first href containing the text wins; if none does, the test fails and the message
		// shows the whole page.
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			if (m.group(1).contains(contains)) {
				return m.group(1);
			}
		}
		throw new AssertionError("no link to " + contains + " in " + page);
	}

	/** The argument of the page's F3JSBridge.invoke("uploadLocalFile", ...) call. */
	private static String uploadArgs(String page) {
		// The lazy match stops at the first '})', capturing the object literal the script passes
		// to JSON.stringify.
		Matcher m = Pattern.compile("JSON\\.stringify\\((\\{.*?\\})\\)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** The page's script calls the bridge; a WebView does so on its own JavaBridge thread. */
	private static void pageAsksForUpload(Activity ui, final String args) throws Exception {
		final WebViewUI.WebViewJSInvoke bridge = (WebViewUI.WebViewJSInvoke) shadowOf(webView(ui)).getJavascriptInterface("F3JSBridge");
		// The bridge is called from a separate thread that is joined before the wait. The dialog
		// appears only once the browser has moved the work onto the main thread, which is why it
		// is awaited.
		Thread javaBridge = new Thread(new Runnable() {
			@Override
			public void run() {
				// onUploaded is the callback name that later comes back in the javascript: URL
				// checked by pageCallback.
				bridge.invoke("uploadLocalFile", args, "onUploaded");
			}
		});
		javaBridge.start();
		javaBridge.join();
		waitFor("the photo dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogCompleteInfoSetHeader
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	/** Logs in through the LoginUI the browser opened; hands its result back to the browser. */
	private static void logInFromPage(WebViewUI ui, String phone) throws Exception {
		// The browser must ask for the login with request code 1001 and the isFromWebView flag;
		// the result is later delivered against that same intent.
		ShadowActivity.IntentForResult asked = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(LoginUI.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1001, asked.requestCode);
		assertTrue(asked.intent.getBooleanExtra("isFromWebView", false));
		final LoginUI login = Robolectric.buildActivity(LoginUI.class, asked.intent).setup().get();
		// A null phone means the user backs out of the login instead of submitting it.
		if (phone == null) {
			login.onBackPressed();
		} else {
			((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
			((EditText) login.findViewById(R.id.et_login_password)).setText("abc123");
			login.findViewById(R.id.btn_login).performClick();
			waitFor("the login", () -> login.isFinishing());
		}
		// The browser's onActivityResult receives LoginUI's real result code and data.
		shadowOf(ui).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private static View menuItem(WebViewUI ui, int id) {
		// Each call taps the title bar's right button again and searches the latest popup, so
		// every menu action starts from a freshly opened menu.
		ui.findViewById(R.id.iv_title_bar_right).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private int points() {
		// The first user's point balance, read straight from the server's data.
		return server.data().getAsJsonObject("personalcentre").getAsJsonArray("users").get(0).getAsJsonObject()
				.get("Point").getAsInt();
	}

	@Test
	public void browsesAPageWithTheAppsParametersAndItsMenuRefreshesGoesHomeOpensTheBrowserAndShares() throws Exception {
		new GetClientParams(app).run();
		AppTestSupport.login();
		final WebViewUI ui = open(server.base() + "/wap/index.php", "活动中心");
		// For a logged-in user the browser appends userId, islogin=1, ecid and msisdn after '?&'.
		String first = server.base() + "/wap/index.php?&userId=10001&islogin=1&ecid=690597&msisdn=13800000001";
		assertEquals(first, loadedUrl(ui));
		assertEquals("活动中心", ((TextView) ui.findViewById(R.id.tv_title)).getText().toString());
		loaded(ui, first);
		// The close button stays hidden on the first page and appears once a second page has
		// loaded.
		assertEquals(View.GONE, ui.findViewById(R.id.btn_webview_close).getVisibility());

		String upload = link(fetch(first), "upload.php");
		// A link to another server page is loaded by the browser itself, so the tap reports true
		// and the link becomes the last loaded URL.
		assertTrue(tapLink(ui, upload));
		assertEquals(upload, loadedUrl(ui));
		loaded(ui, upload);
		assertEquals(View.VISIBLE, ui.findViewById(R.id.btn_webview_close).getVisibility());

		menuItem(ui, R.id.tv_openbybrowser).performClick();
		Intent browser = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The system browser receives the current page with platformType=3 added.
		assertEquals(server.base() + "/wap/upload.php?&userId=10001&&platformType=3", browser.getDataString());

		// Share: the page's short link, from the short-link service.
		View share = menuItem(ui, R.id.share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.copy_qrcode_rl).performClick();
		String shortLink = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		// The server records each short link it issues: exactly one exists, its key is the path
		// after /s/, and it points to the page with isShare=1 added.
		JsonObject links = server.data().getAsJsonObject("web").getAsJsonObject("shortLinks");
		assertEquals(1, links.size());
		assertEquals(server.base() + "/s/" + links.keySet().iterator().next(), shortLink);
		assertEquals(server.base() + "/wap/upload.php?&userId=10001&&platformType=3&isShare=1",
				links.entrySet().iterator().next().getValue().getAsString());

		// Weibo and QQ shares, when done, earn their points.
		sheet.show();
		GridView gv = (GridView) sheet.findViewById(R.id.share_gv);
		// Re-showing the sheet reuses the same dialog, so its grid still shows all five tiles with
		// their labels.
		assertEquals("[微信好友+3积分, 朋友圈+5积分, 新浪微博+5积分, QQ好友+2积分, 短信]", tiles(gv).toString());
		tap(gv, "新浪微博");
		Intent sina = shadowOf(ui).getNextStartedActivityForResult().intent;
		shadowOf(ui).receiveResult(sina, weibo(sina, true), null);
		// The targets 105 and then 107 follow from +5 for Weibo and +2 for QQ, which puts the
		// user's balance at 100 before these shares.
		waitFor("the Weibo points", () -> points() == 105);
		sheet.show();
		tap(gv, "QQ好友");
		Intent qq = shadowOf(ui).getNextStartedActivityForResult().intent;
		// QQ receives the short link, not the long page URL.
		assertEquals(shortLink, qq.getStringExtra("targetUrl"));
		shadowOf(ui).receiveResult(qq, Activity.RESULT_OK, new Intent());
		waitFor("the QQ points", () -> points() == 107);

		menuItem(ui, R.id.tv_refresh).performClick();
		// Refresh loads the first page's URL with its parameters, while home loads the bare URL
		// that was given to open.
		assertEquals(first, loadedUrl(ui));
		menuItem(ui, R.id.tv_home).performClick();
		assertEquals(server.base() + "/wap/index.php", loadedUrl(ui));

		// Back goes back through the pages, then leaves.
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView(ui)).getGoBackInvocations());
		assertFalse(ui.isFinishing());
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void whenTheShortLinkServiceIsDownThePageIsSharedWithItsLongLink() throws Exception {
		AppTestSupport.login();
		WebViewUI ui = open(server.base() + "/wap/index.php", "活动中心");
		loaded(ui, loadedUrl(ui));
		// With the server stopped, the short-link request fails and the sheet falls back to the
		// page's long URL; the finally block brings the server back however the block ends.
		server.stop();
		try {
			menuItem(ui, R.id.share).performClick();
			waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog
					&& ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.copy_qrcode_rl).performClick();
			assertEquals(loadedUrl(ui),
					((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		} finally {
			AppTestSupport.startServer();
		}
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
		WebViewUI ui = open(server.base() + "/wap/index.php", "活动中心");
		final List<Boolean> allowed = new ArrayList<Boolean>();
		// The prompt opens a dialog and calls back only after the user chooses, so the list is
		// still empty right after this call.
		shadowOf(webView(ui)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://outside.example/",
				(origin, allow, retain) -> allowed.add(allow));
		assertTrue(allowed.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the answer", () -> allowed.size() == 1);
		assertEquals("[true]", allowed.toString());
	}

	@Test
	public void aLoginLinkOnAPageReachedByALinkReloadsItWithTheUsersIds() throws Exception {
		WebViewUI ui = open(server.base() + "/wap/index.php", "活动中心");
		// With no login the same parameters go out empty and islogin is 2.
		String first = server.base() + "/wap/index.php?&userId=&islogin=2&ecid=690597&msisdn=";
		assertEquals(first, loadedUrl(ui));
		loaded(ui, first);
		String upload = link(fetch(first), "upload.php");
		tapLink(ui, upload);
		loaded(ui, upload);
		// The page's login link is caught by the browser, which opens LoginUI for a result instead
		// of loading the link.
		assertTrue(tapLink(ui, link(fetch(upload), "terminal_login!login.action")));
		logInFromPage(ui, "13800000001");

		// After the login the browser reloads the page it was on, not the login link, with the new
		// user's id and phone.
		String reloaded = server.base() + "/wap/upload.php?&userId=10001&msisdn=13800000001";
		assertEquals(reloaded, loadedUrl(ui));
		assertTrue(fetch(reloaded).contains("uploadLocalFile"));
	}

	@Test
	public void backingOutOfTheLoginGoesBackAPage() throws Exception {
		WebViewUI ui = open(server.base() + "/wap/index.php", "活动中心");
		loaded(ui, loadedUrl(ui));
		String upload = link(fetch(loadedUrl(ui)), "upload.php");
		tapLink(ui, upload);
		loaded(ui, upload);
		tapLink(ui, link(fetch(upload), "terminal_login!login.action"));
		logInFromPage(ui, null);

		// Backing out of a login started from a page takes the WebView back one page instead of
		// closing the browser.
		assertEquals(1, shadowOf(webView(ui)).getGoBackInvocations());
		assertFalse(ui.isFinishing());
	}

	@Test
	public void aPageNeedingAPhoneNumberLeadsToBindingItAndReloadsOnceBound() throws Exception {
		WebViewUI ui = open(server.base() + "/app/big_turntable!enter.action", "幸运大转盘");
		// This path is sent clientType=5 and two module-type parameters, with the user fields
		// empty before login.
		String first = server.base() + "/app/big_turntable!enter.action?&clientType=5&userId=&msisdn=&module_type=0&moduletype=0";
		assertEquals(first, loadedUrl(ui));
		loaded(ui, first);
		tapLink(ui, link(fetch(first), "terminal_login!login.action"));
		// Logging in with this account is followed by the binding dialog rather than a reload.
		logInFromPage(ui, "02088880002");

		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof BindUserPhoneDialog && ask.isShowing());
		ask.findViewById(R.id.tv_bind_comfirm).performClick();
		assertFalse(ask.isShowing());
		Intent opened = shadowOf(ui).getNextStartedActivity();
		assertEquals(BindUserPhoneUI.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("opertype_extras"));
		final BindUserPhoneUI bind = Robolectric.buildActivity(BindUserPhoneUI.class, opened).setup().get();
		assertEquals("绑定手机号码", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
		EditText phone = (EditText) bind.findViewById(R.id.et_bind_phone);
		phone.setText("13800000001");
		bind.findViewById(R.id.btn_bind_phone).performClick();
		// 13800000001 already belongs to user 10001, so the server refuses to bind it and the
		// binding screen stays open.
		waitFor("the refusal", () -> "该手机号码已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());

		phone.setText("13900000002");
		bind.findViewById(R.id.btn_bind_phone).performClick();
		waitFor("the binding", () -> bind.isFinishing());
		final String bound = server.base() + "/app/big_turntable!enter.action?&clientType=5&userId=10002&msisdn=13900000002&module_type=0&moduletype=0";
		// After a successful binding, the browser reloads the page for user 10002 with the newly
		// bound number; the reload arrives later, hence the wait.
		waitFor("the reload", () -> bound.equals(loadedUrl(ui)));
		assertTrue(fetch(bound).contains("今天还可以抽奖"));
	}

	@Test
	public void aPagesUploadCallOffersTheAlbumWhosePictureIsScaledToTheAskedWidthAndUploaded() throws Exception {
		AppTestSupport.login();
		WebViewUI ui = open(server.base() + "/wap/upload.php", "上传照片");
		loaded(ui, loadedUrl(ui));
		// The arguments come from the page's own script, so the token and asked width are the ones
		// the server issued.
		String args = uploadArgs(fetch(loadedUrl(ui)));
		pageAsksForUpload(ui, args);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_header_picture).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent album = shadowOf(ui).getNextStartedActivity();
		assertEquals(UploadLocalFile.class.getName(), album.getComponent().getClassName());
		assertEquals(args, album.getStringExtra("data"));
		// A 790x300 picture scaled to the asked width of 395 keeps its ratio: 300 * 395 / 790 =
		// 150.
		UploadLocalFile upload = pickFromAlbum(album, galleryPicture(790, 300));

		String reply = pageCallback(webView(ui));
		// The callback's argument is a quoted JavaScript string; dropping the outer quote on each
		// end leaves the JSON object.
		JsonObject stored = JsonParser.parseString(reply.substring(1, reply.length() - 1)).getAsJsonObject();
		assertEquals(395, stored.get("width").getAsInt());
		assertEquals(150, stored.get("height").getAsInt());
		// The stored picture's URL answers with HTTP 200, so the file really was saved.
		assertEquals(200, status(stored.get("url").getAsString()));
		assertTrue(upload.isFinishing());
	}

	@Test
	public void aPhotoTakenForThePageIsUploaded() throws Exception {
		AppTestSupport.login();
		WebViewUI ui = open(server.base() + "/wap/upload.php", "上传照片");
		loaded(ui, loadedUrl(ui));
		pageAsksForUpload(ui, uploadArgs(fetch(loadedUrl(ui))));
		// Taking a photo needs mounted external storage, so the state is set before the tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo_icon).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's answer carries a 320x240 bitmap in its data extra; the stored width stays
		// 320.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		shadowOf(ui).receiveResult(camera.intent, Activity.RESULT_OK, photo);

		String reply = pageCallback(webView(ui));
		// Here the reply is a JSON string literal that holds the JSON, so it is parsed twice
		// instead of having its quotes stripped as in the album test.
		JsonObject stored = JsonParser.parseString(JsonParser.parseString(reply).getAsString()).getAsJsonObject();
		assertEquals(320, stored.get("width").getAsInt());
		assertEquals(1, server.data().getAsJsonObject("web").getAsJsonObject("uploads").size());
	}

	@Test
	public void aRefusedUploadIsToldToThePage() throws Exception {
		AppTestSupport.login();
		WebViewUI ui = open(server.base() + "/wap/upload.php", "上传照片");
		loaded(ui, loadedUrl(ui));
		// Replacing the page's token with "expired" makes the server refuse the upload, so the
		// page is told upload_error and nothing is stored.
		String args = uploadArgs(fetch(loadedUrl(ui))).replaceAll("\"token\":\"\\w+\"", "\"token\":\"expired\"");
		pageAsksForUpload(ui, args);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_header_picture).performClick();
		pickFromAlbum(shadowOf(ui).getNextStartedActivity(), galleryPicture(300, 200));

		assertEquals("'upload_error'", pageCallback(webView(ui)));
		assertEquals(0, server.data().getAsJsonObject("web").getAsJsonObject("uploads").size());
	}

	@Test
	public void thePagesFileInputOpensThePickerAndGetsTheChosenFile() throws Exception {
		AppTestSupport.login();
		WebViewUI ui = open(server.base() + "/wap/upload.php", "上传照片");
		loaded(ui, loadedUrl(ui));
		assertTrue(fetch(loadedUrl(ui)).contains("<input type=\"file\""));
		// Two rounds run through the page's file input: the first picks an image and the callback
		// gets a one-element array, the second is cancelled and the callback gets null. Each round
		// opens a fresh chooser, so the browser must accept a new request after the earlier one
		// has been answered.
		final Uri[][] chosen = new Uri[2][];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			// Returning true tells the WebView the app has taken the request and will call the
			// callback.
			assertTrue(shadowOf(webView(ui)).getWebChromeClient().onShowFileChooser(webView(ui), new ValueCallback<Uri[]>() {
				@Override
				public void onReceiveValue(Uri[] value) {
					chosen[n] = value;
				}
			}, null));
			ShadowActivity.IntentForResult picker = shadowOf(ui).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
			assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			if (n == 0) {
				shadowOf(ui).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/120")));
			} else {
				shadowOf(ui).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
			}
		}
		assertArrayEquals(new Uri[] { Uri.parse("content://media/external/images/media/120") }, chosen[0]);
		assertNull(chosen[1]);
	}

	/** Runs UploadLocalFile as the browser opened it and answers its picker with the picture. */
	private static UploadLocalFile pickFromAlbum(Intent opened, Uri picture) {
		// On setup UploadLocalFile asks an image picker for a result; answering it with the
		// picture's uri starts the upload.
		UploadLocalFile upload = Robolectric.buildActivity(UploadLocalFile.class, opened).setup().get();
		Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		return upload;
	}

	/** A picture in the gallery: a file and the media-store row the picker's uri points at. */
	private static Uri galleryPicture(int width, int height) throws Exception {
		// The width appears in both the file name and the uri's last segment, which is how Gallery
		// finds the path again.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + width + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.paths.put(width, file.getAbsolutePath());
		return Uri.parse("content://media/external/images/media/" + width);
	}

	/** The device's media store, as far as the picker's answer needs it: a picture's _data path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so galleryPicture can fill it without a provider instance; keyed by width, so
		 * two pictures of the same width share one entry.
		 */
		static final Map<Integer, String> paths = new HashMap<Integer, String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The uri's last segment is parsed as the width key; a width never registered gives a
			// row whose path is null.
			cursor.addRow(new Object[] { paths.get(Integer.valueOf(uri.getLastPathSegment())) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	private static String unescapeJs(String s) {
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** What the browser handed to the page's callback, the JavaScript string literal unescaped. */
	private static String pageCallback(final WebView page) throws Exception {
		// String.valueOf turns a missing last URL into the text "null", so the check does not fail
		// before the first load.
		waitFor("the page's callback", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onUploaded("));
		String js = shadowOf(page).getLastLoadedUrl();
		// Keeps what lies between the first '(' and the last character, which is the closing
		// parenthesis of the onUploaded call.
		return unescapeJs(js.substring(js.indexOf('(') + 1, js.length() - 1));
	}

	private static int status(String url) throws Exception {
		// execute fills the status array; the response body is ignored.
		int[] status = new int[1];
		AsyncHttpClient.execute("GET", url, null, status, 10000);
		return status[0];
	}
}
