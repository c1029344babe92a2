package com.evdazo.f3.android.util.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdazo.f3.android.util.PreferencesManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares a link to WeChat with the saved WeChat key: scene 0 is a chat, 1 is Moments. WeChat's
 * answer arrives at WXEntryActivity, which calls the callback of the last share on success.
 */
public class WeiXinManager {

	public enum ShareType {
		LINK
	}

	public interface WeiXinShareCallBack {
		void onSuccess();
	}

	static WeiXinShareCallBack sCallBack;

	public WeiXinManager() {
	}

	public WeiXinManager(WeiXinShareCallBack callBack) {
		sCallBack = callBack;
	}

	public void share2Weixin(Context context, String title, String desc, String url, Bitmap bitmap,
			ShareType type, int scene) {
		String appId = new PreferencesManager(context).getWeixinKey();
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		ByteArrayOutputStream thumb = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(bitmap, 120, 120, true).compress(Bitmap.CompressFormat.PNG, 100, thumb);
		msg.thumbData = thumb.toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type.name().toLowerCase() + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
