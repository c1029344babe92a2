package com.evdazo.f3.android.util.share.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdazo.f3.android.util.PreferencesManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Takes WeChat's answer (the manifest names it .wxapi.WXEntryActivity). A completed share sets the
 * chat or Moments flag, as setCurWeChatType recorded (-1 chat, 0 Moments), and sends the sticky
 * "weixin_share" broadcast on which the share hosts award the points.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, new PreferencesManager(this).getWeixinKey()).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			return;
		}
		PreferencesManager manager = new PreferencesManager(this);
		if (manager.getCurWeChatType() == 0) {
			manager.setWeiXinCircleShareStatue(true);
		} else {
			manager.setWeiXinShareStatue(true);
		}
		sendStickyBroadcast(new Intent("weixin_share"));
		if (WeiXinManager.sCallBack != null) {
			WeiXinManager.sCallBack.onSuccess();
		}
	}
}
