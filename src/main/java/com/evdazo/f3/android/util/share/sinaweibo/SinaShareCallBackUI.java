package com.evdazo.f3.android.util.share.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690597.android.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Posts the extra "shareParame" (text and link) to Weibo with the saved Weibo key and returns
 * RESULT_OK when Weibo reports the post sent, RESULT_CANCELED otherwise.
 */
public class SinaShareCallBackUI extends Activity implements IWeiboHandler.Response {

	/** WBConstants.ErrorCode.ERR_OK */
	private static final int ERR_OK = 0;

	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, new PreferencesManager(this).getWeiboKey());
		mWeiboShareAPI.registerApp();
		TextObject text = new TextObject();
		text.text = getIntent().getStringExtra("shareParame");
		ImageObject image = new ImageObject();
		image.setImageObject(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = text;
		message.imageObject = image;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		if (!mWeiboShareAPI.sendRequest(this, request)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		setResult(baseResp.errCode == ERR_OK ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
