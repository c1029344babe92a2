/*
 * Tests the share sheet used by ShareFragmentActivity and by ShareUI against the stub server, with
 * client parameters fetched and a user logged in during setUp. Static helpers read the tiles as
 * shown, tap a tile by name, decode the QR dialog's bitmap with ZXing, and replay the WeChat and
 * Weibo replies through WXEntryActivity and SinaShareCallBackUI. WebViewUITest reuses tiles, tap
 * and weibo. The tests check the tile list and its point labels, copying the link and showing it
 * as a QR code, the SMS intent, and that only finished WeChat, Weibo and QQ shares raise the
 * server's point balance, with a repeated share of the same kind earning nothing.
 */
package com.evdazo.f3.android.corea.ui;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.share.sinaweibo.SinaShareCallBackUI;
import com.evdazo.f3.android.util.share.weixin.WXEntryActivity;
import com.evdazo.f3.android.util.udview.ShowQrcodeDialog;
import com.evdazo.f3.ec690597.android.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The share sheet of ShareFragmentActivity (news and circle screens) and ShareUI (the mall), with
 * the WeChat, Weibo and QQ stand-ins and the user centre's share points.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

	private Context app;
	/**
	 * Point types handed to onShareSuccess, in call order; the point test compares its contents
	 * after each share.
	 */
	private final List<Integer> finished = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		// The server must be up before GetClientParams and login run, since both read from it and
		// the sheet later needs their results.
		AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		new GetClientParams(app).run();
		AppTestSupport.login();
	}

	/** The tiles as the sheet shows them: name, and "+N积分" while the share earns points. */
	public static List<String> tiles(GridView gv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			// getView is called with no convertView, so each item is built fresh from the adapter
			// even when the grid has never been laid out.
			View item = gv.getAdapter().getView(i, null, gv);
			TextView point = (TextView) item.findViewById(R.id.share_point_tv);
			// A hidden point label adds nothing, so a tile whose share has already paid reads as
			// its bare name.
			names.add(((TextView) item.findViewById(R.id.share_name_tv)).getText()
					+ (point.getVisibility() == View.VISIBLE ? point.getText().toString() : ""));
		}
		return names;
	}

	/** Taps the tile whose name starts so. */
	public static void tap(GridView gv, String name) {
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			View item = gv.getAdapter().getView(i, null, gv);
			if (((TextView) item.findViewById(R.id.share_name_tv)).getText().toString().startsWith(name)) {
				// The tap goes to the item's share_iv view, not through the grid's item click; the
				// first tile whose name starts with the text wins.
				item.findViewById(R.id.share_iv).performClick();
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** The text of the QR code the last dialog shows. */
	public static String shownQrCode() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShowQrcodeDialog && dialog.isShowing());
		// The dialog's content frame holds the QR image as its first child.
		ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// getPixels fills the array row by row with the width as stride, which is the layout
		// RGBLuminanceSource expects for a width by height image.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	/** Lets the stand-in WeChat's answer reach the app, as the system would. */
	public static void answerOfWeChat(Activity host) {
		// The app's WeChat call leaves an intent for the app's own WXEntryActivity as the host's
		// next started activity; building that activity from it delivers WeChat's reply to the
		// app.
		Intent answer = shadowOf(host).getNextStartedActivity();
		assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
	}

	/** Runs SinaShareCallBackUI as the host started it, with the stand-in Weibo's answer; its result. */
	public static int weibo(Intent started, boolean send) {
		assertEquals(SinaShareCallBackUI.class.getName(), started.getComponent().getClassName());
		ActivityController<SinaShareCallBackUI> sina = Robolectric.buildActivity(SinaShareCallBackUI.class, started).setup();
		// The Weibo request shows up as the next activity SinaShareCallBackUI starts. Handing it
		// back through newIntent counts as a sent post, while a back press counts as a cancel;
		// either way the activity must finish, and its result code is returned for the caller to
		// pass to the host.
		Intent answer = shadowOf(sina.get()).getNextStartedActivity();
		if (send) {
			sina.newIntent(answer);
		} else {
			sina.get().onBackPressed();
		}
		assertTrue(sina.get().isFinishing());
		return shadowOf(sina.get()).getResultCode();
	}

	private int serverPoints() {
		// Reads the first user's point balance straight from the server's data, so awards are
		// checked where they are stored.
		return StubServer.get().data().getAsJsonObject("personalcentre").getAsJsonArray("users").get(0)
				.getAsJsonObject().get("Point").getAsInt();
	}

	@Test
	public void theSheetShowsTheKeyedTilesWithPointsAndCopiesSmsesAndShowsTheLinkAsQr() throws Exception {
		final ShareFragmentActivity act = Robolectric.buildActivity(ShareFragmentActivity.class).setup().get();
		// A null link makes the sheet fall back to the app's download link, as the clipboard and
		// QR checks below show.
		act.setShareData("春日花园", "园区开放日", null, null);
		act.shareDialog.show();
		final GridView gv = (GridView) act.shareDialog.findViewById(R.id.share_gv);
		// The point labels appear only after a server reply, so the test polls until the first
		// tile carries one.
		waitFor("the points", () -> tiles(gv).get(0).endsWith("积分"));
		assertEquals("[微信好友+3积分, 朋友圈+5积分, 新浪微博+5积分, QQ好友+2积分, 短信]", tiles(gv).toString());

		// No link: the sheet shares the app's default link.
		act.shareDialog.findViewById(R.id.copy_qrcode_rl).performClick();
		assertEquals("http://download.example/d/690597",
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		act.shareDialog.findViewById(R.id.share_qrcode_rl).performClick();
		// Asking for the QR code closes the sheet before the QR dialog shows.
		assertFalse(act.shareDialog.isShowing());
		assertEquals("http://download.example/d/690597", shownQrCode());

		act.setShareData("春日花园", "园区开放日", "http://localhost/a?id=1", null);
		act.shareDialog.show();
		tap(gv, "短信");
		assertFalse(act.shareDialog.isShowing());
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the title followed directly by the link, with no separator.
		assertEquals("春日花园http://localhost/a?id=1", sms.getStringExtra("sms_body"));

		act.shareDialog.show();
		act.shareDialog.findViewById(R.id.share_closed_iv).performClick();
		assertFalse(act.shareDialog.isShowing());
	}

	@Test
	public void finishedWeChatWeiboAndQqSharesEarnTheirPointsOnceADay() throws Exception {
		final ShareFragmentActivity act = Robolectric.buildActivity(ShareFragmentActivity.class).setup().get();
		act.shareDialog.setOnShareListener(new NewShareDialog.OnShareListener() {
			@Override
			public void onShareSuccess(int pointType) {
				finished.add(pointType);
			}
		});
		act.setShareData("春日花园", "园区开放日", "http://localhost/a?id=1", null);
		final GridView gv = (GridView) act.shareDialog.findViewById(R.id.share_gv);
		waitFor("the points", () -> tiles(gv).get(0).endsWith("积分"));
		int points = serverPoints();

		// WeChat chat: WeChat reports it done; the host, on the sticky broadcast, awards type 6.
		tap(gv, "微信好友");
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("春日花园", req.message.title);
		assertEquals("http://localhost/a?id=1", req.message.mediaObject.webpageUrl);
		answerOfWeChat(act);
		PreferencesManager manager = new PreferencesManager(app);
		// WeChat's reply sets only the chat-share flag and leaves a sticky weixin_share broadcast.
		// registerReceiver with a null receiver returns the current sticky intent, so a non-null
		// result proves it was sent. The test then calls shareGetPoint(6) itself, as the host does
		// on that broadcast.
		assertTrue(manager.getWeiXinShareStatue());
		assertFalse(manager.getWeiXinCircleShareStatue());
		assertTrue(app.registerReceiver(null, new IntentFilter("weixin_share")) != null);
		act.shareGetPoint(6);
		waitFor("the chat share done", () -> tiles(gv).get(0).equals("微信好友"));
		// Once the chat award lands, the first tile loses its +3 label and the balance rises by 3.
		assertEquals(points + 3, serverPoints());

		// Weibo: a cancelled post earns nothing, a sent one 5.
		tap(gv, "新浪微博");
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals("园区开放日http://localhost/a?id=1", started.getStringExtra("shareParame"));
		// The result reaches the host as onActivityResult would deliver it; a cancelled post adds
		// nothing, so finished still holds only the chat award 6.
		shadowOf(act).receiveResult(started, weibo(started, false), null);
		assertEquals("[6]", finished.toString());
		tap(gv, "新浪微博");
		started = shadowOf(act).getNextStartedActivity();
		shadowOf(act).receiveResult(started, weibo(started, true), null);
		// The posted text is the description followed by the link, the same text passed to the
		// Weibo activity as shareParame.
		assertEquals("园区开放日http://localhost/a?id=1", WeiboShareSDK.lastRequest.multiMessage.textObject.text);
		waitFor("the Weibo share done", () -> tiles(gv).get(2).equals("新浪微博"));

		// QQ: a cancel earns nothing, a completed share 2.
		tap(gv, "QQ好友");
		Intent qq = shadowOf(act).getNextStartedActivity();
		assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
		assertEquals("http://localhost/a?id=1", qq.getStringExtra("targetUrl"));
		// After the QQ cancel, finished holds 6 and 5, the chat and Weibo awards, so nothing was
		// added for QQ.
		shadowOf(act).receiveResult(qq, Activity.RESULT_CANCELED, null);
		assertEquals("[6, 5]", finished.toString());
		tap(gv, "QQ好友");
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		waitFor("the QQ share done", () -> tiles(gv).get(3).equals("QQ好友"));
		// 3 for the chat, 5 for Weibo and 2 for QQ make 10 points in all.
		assertEquals(points + 3 + 5 + 2, serverPoints());

		// A second chat share today earns nothing.
		act.shareGetPoint(6);
		waitFor("the refused award", () -> finished.size() == 4);
		Thread.sleep(300);
		waitFor("the refresh", () -> true);
		assertEquals(points + 10, serverPoints());
		// Only 朋友圈, never shared in this test, keeps its point label.
		assertEquals("[微信好友, 朋友圈+5积分, 新浪微博, QQ好友, 短信]", tiles(gv).toString());
	}

	@Test
	public void theMallSheetOffersMoreTellsWeChatWhichShareAndShowsDoneShares() throws Exception {
		final ShareUI act = Robolectric.buildActivity(ShareUI.class).setup().get();
		// ShareUI fetches its point labels only through this explicit getPoint call.
		act.getPoint();
		act.setShareData("春季新品", "本季新品", "http://localhost/mall?id=2", "");
		act.shareDialog.show();
		final GridView gv = (GridView) act.shareDialog.findViewById(R.id.share_gv);
		waitFor("the points", () -> tiles(gv).get(0).endsWith("积分"));
		// ShareUI shows the same five tiles plus 更多.
		assertEquals("[微信好友+3积分, 朋友圈+5积分, 新浪微博+5积分, QQ好友+2积分, 短信, 更多]", tiles(gv).toString());

		tap(gv, "更多");
		// 更多 opens the system chooser around a text intent carrying the app's download line, not
		// the product link given to setShareData.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("这个App不错哦：F3客户端|下载App:http://download.example/d/690597",
				text.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		tap(gv, "朋友圈");
		// A Moments share goes out with WXSceneTimeline and sets only the circle flag, the reverse
		// of the chat case.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		answerOfWeChat(act);
		PreferencesManager manager = new PreferencesManager(app);
		assertTrue(manager.getWeiXinCircleShareStatue());
		assertFalse(manager.getWeiXinShareStatue());

		tap(gv, "QQ好友");
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		waitFor("the QQ share done", () -> tiles(gv).get(3).equals("QQ好友"));

		act.shareDialog.show();
		act.shareDialog.findViewById(R.id.copy_qrcode_rl).performClick();
		// Unlike the null-link case, the sheet copies and encodes the product link that was given
		// to setShareData.
		assertEquals("http://localhost/mall?id=2",
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		act.shareDialog.findViewById(R.id.share_qrcode_rl).performClick();
		assertFalse(act.shareDialog.isShowing());
		assertEquals("http://localhost/mall?id=2", shownQrCode());
		act.shareDialog.show();
		act.shareDialog.findViewById(R.id.share_closed_iv).performClick();
		assertFalse(act.shareDialog.isShowing());
	}
}
