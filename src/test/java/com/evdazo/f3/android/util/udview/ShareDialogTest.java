/*
 * Checks two share dialogs against the stub server, each with a bare Activity as host. setUp
 * starts the server, loads client parameters and logs in before each test. Tests tap tiles by
 * label through the ShareSheetTest helpers and read the last WeChat request from
 * WXAPIFactory.lastReq. Each dialog's listener calls are recorded in told, so the tests can assert
 * which point types were awarded and in what order.
 */
package com.evdazo.f3.android.util.udview;

import static com.evdazo.f3.android.AppTestSupport.waitFor;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.answerOfWeChat;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.shownQrCode;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tap;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.tiles;
import static com.evdazo.f3.android.corea.ui.ShareSheetTest.weibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.evdazo.f3.android.AppTestSupport;
import com.evdazo.f3.android.corea.manager.GetClientParams;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690597.android.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The share dialogs of the browser and mall (ShareDialog) and of the InfoA and PicA readers
 * (ShareDialogNew), each in a host screen that forwards what its hosts forward.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

	private Context app;
	private Activity host;
	/**
	 * Every listener call appends here. The expected strings check both the calls and their order.
	 */
	private final List<String> told = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		new GetClientParams(app).run();
		AppTestSupport.login();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theBrowserDialogSharesToWeChatHandsWeiboAndQqToItsHostAndCopiesTheDefaultLink() throws Exception {
		// With an empty QQ key, the expected tiles below include no QQ tile.
		new PreferencesManager(app).savePreference(PreferencesManager.KEY_QQ_KEY, "");
		ShareDialog dialog = new ShareDialog(host, R.style.MaterialDialogStyle, "5", "3", "0", "2");
		dialog.setUpdateListen(new ShareDialog.UpdatePointListen() {
			@Override
			public void OnUpdatePointListen(int pointType, String shareText) {
				told.add(pointType + " " + shareText);
			}
		});
		dialog.setShareData("秋季新品", "本季新品抢先看", "http://localhost/p?id=3", "", ShareDialog.SHARE_PRODUCT_TYPE, 1);
		dialog.show();
		GridView gv = (GridView) dialog.findViewById(R.id.share_gv);
		assertEquals("[微信好友+3积分, 朋友圈, 新浪微博+5积分, 短信]", tiles(gv).toString());

		// Tapping WeChat closes the dialog and sends a session request with the title, a fixed
		// product description and the link. answerOfWeChat then plays WeChat's reply, which sets
		// the saved share status.
		tap(gv, "微信好友");
		assertFalse(dialog.isShowing());
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("秋季新品", req.message.title);
		assertEquals("我在F3客户端上看到一件不错的商品，快来看看吧（更多精彩尽在App）", req.message.description);
		assertEquals("http://localhost/p?id=3", req.message.mediaObject.webpageUrl);
		answerOfWeChat(host);
		assertTrue(new PreferencesManager(app).getWeiXinShareStatue());

		// Weibo is not started by this dialog. It is passed to the host's listener as point type 5
		// together with the composed text.
		tap(gv, "新浪微博");
		assertEquals("[5 我在F3客户端看到“秋季新品”，快来看看吧：http://localhost/p?id=3]", told.toString());

		tap(gv, "短信");
		assertEquals("秋季新品http://localhost/p?id=3", shadowOf(host).getNextStartedActivity().getStringExtra("sms_body"));

		// With the URL type and null data, copying and the QR code both use the download link.
		// show() comes before each click so that the dialog is up for it.
		dialog.setShareData(null, null, null, "", ShareDialog.SHARE_URL_TYPE, 1);
		dialog.show();
		dialog.findViewById(R.id.copy_qrcode_rl).performClick();
		assertEquals("http://download.example/d/690597",
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		dialog.show();
		dialog.findViewById(R.id.share_qrcode_rl).performClick();
		assertEquals("http://download.example/d/690597", shownQrCode());
		dialog.show();
		dialog.findViewById(R.id.share_closed_iv).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theReaderDialogReadsThePointsAndAwardsFinishedMomentsWeiboAndQqShares() throws Exception {
		final ShareDialogNew dialog = new ShareDialogNew(host, new ShareDialogNew.OnShareListener() {
			@Override
			public void onShareSuccess(int pointType) {
				told.add("" + pointType);
			}
		});
		dialog.setShareData("春日花园", "园区开放日", null, null);
		dialog.show();
		final GridView gv = (GridView) dialog.findViewById(R.id.share_gv);
		// Points arrive asynchronously, and the tiles gain their points suffix once they have
		// loaded.
		waitFor("the points", () -> tiles(gv).get(0).endsWith("积分"));
		assertEquals("[微信好友+3积分, 朋友圈+5积分, 新浪微博+5积分, QQ好友+2积分, 短信]", tiles(gv).toString());

		// Moments: WeChat reports it done; the host, on the sticky broadcast, awards type 7.
		tap(gv, "朋友圈");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		assertEquals("http://download.example/d/690597", WXAPIFactory.lastReq.message.mediaObject.webpageUrl);
		answerOfWeChat(host);
		assertTrue(new PreferencesManager(app).getWeiXinCircleShareStatue());
		// Calling shareGetPoint(7) stands in for the host. Once the points are awarded, the
		// Moments tile loses its suffix.
		dialog.shareGetPoint(7);
		waitFor("the Moments share done", () -> tiles(gv).get(1).equals("朋友圈"));

		tap(gv, "新浪微博");
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals("春日花园http://download.example/d/690597", started.getStringExtra("shareParame"));
		// The dialog is handed the result directly. The true return shows it claimed this request
		// code.
		assertTrue(dialog.onActivityResult(108, weibo(started, true), null));
		waitFor("the Weibo share done", () -> tiles(gv).get(2).equals("新浪微博"));

		tap(gv, "QQ好友");
		Intent qq = shadowOf(host).getNextStartedActivity();
		assertEquals("春日花园", qq.getStringExtra("title"));
		// A cancelled QQ answer awards nothing, so told still holds only 7 and 5. An OK answer
		// then awards type 10 and clears the QQ tile's suffix.
		dialog.onActivityResult(10103, Activity.RESULT_CANCELED, null);
		assertEquals("[7, 5]", told.toString());
		dialog.onActivityResult(10103, Activity.RESULT_OK, new Intent());
		waitFor("the QQ share done", () -> tiles(gv).get(3).equals("QQ好友"));
		assertEquals("[7, 5, 10]", told.toString());
	}
}
