/*
 * Shows one news item fetched from the server as a generated HTML page in a web view and shares it
 * through a ShareDialogNew. onCreate registers a broadcast receiver, finds the views and builds
 * preferences, then starts the load in getNewsContent, and creates the share dialog last. The
 * server callback stores the beans in contents and renders each through getHtml; the share button
 * copies the first bean into the dialog. Share results come back through two paths: a broadcast
 * whose preference flags trigger shareGetPoint, and onActivityResult. onDestroy unregisters the
 * receiver and releases the dialog, so both must have been set up in onCreate.
 */
package com.evdazo.f3.android.module.infoa;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.CustomWebViewClient;
import com.evdazo.f3.android.util.udview.ShareDialogNew;
import com.evdazo.f3.android.util.udview.TTWebView;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailUINew extends UI {
	
	public Handler mHandler = null;
	private final static int SHOW_PROGROSS_BAR = 1;
	private final static int HIDE_PROGROSS_BAR = 2;
	
	private View mProgressBar;
	/**
	 * Created in onCreate and used by the share button, the broadcast receiver, onActivityResult
	 * and onDestroy.
	 */
	private ShareDialogNew mShareDialog;//分享对话框
	
	private int msgId;
	private String imgPath = "";
	private String imageUrl = "";
	
	private List<NewsContentBean> contents = null;
	PreferencesManager preferences = null; //配置
	TTWebView webView;
	private View btnExit;
	static String style =
			"body{font-family:arial,sans-serif;margin: 0; padding: 0;word-wrap: break-word;}"+
			"p{margin-top:0;margin-bottom:5pt}"+
			"#title_section{padding-top:6pt; repeat-x scroll center bottom;-webkit-background-size:480px 1px;}" +
			"#title{color:#5A5D60;font-weight:bold;text-align:center;font-size:14pt;padding:0 10;}" +
			"#subtitle{color:#3F4144;font-size:8pt;text-align:center;padding-top:3pt;padding-bottom:3pt}" +
			"hr{display: block;" +
			"position: relative;" +
			"padding:0;" +
			"margin: 0px auto;" +
			"width: 90%;" +
			"clear: both;" +
			"border: none;" +
			"border-top: 1px solid #AAA;" +
			"border-bottom: 1px solid #FFF;" +
			"font-size: 1px;" +
			"line-height: 0;" +
			"overflow: visible;}" +
			"#body_section{padding-left:8pt;padding-right:8pt;padding-top:3pt;padding-bottom:10px;color:#333;font-size:12pt;line-height:16.5pt;}"+
			"body.night #body_section{color:#3F4144;}" + 
			"#body_section.font_large{font-size:14pt;line-height:19pt;}" +
			"#body_section.font_small{font-size:10pt;line-height:13.5pt;}" +
			".photo{position:relative;float:right;width:95px;height:95px;margin:5 0 5 5;clear:right;background-size: 100%;background-image: url('file:///android_asset/module_news_detail_pic.png');background-repeat: no-repeat;}"+
			".photo_box{width:90px;height:90px;margin-top:2px;margin-left:2px;overflow:hidden;display:block;border:none;}"+
			"*{-webkit-touch-callout: none; -webkit-tap-highlight-color: rgba(0,0,0,0.15); /*-webkit-user-select: none; }"+
			
			"@media screen and (-webkit-device-pixel-ratio: 2) {" +
				"#title_section {repeat-x scroll center bottom;}" +
				"body.night #title_section {repeat-x scroll center bottom;}" +
			"    .image {max-width: 110px;max-height:110px}" + 
			
			"* html .image {width: expression(this.width > 110 ? 110 : true);" +
			"height: expression(this.hetght> 110 ? 110 : true);}"
			;
	
	/* *****   新闻内容的生命周期       ****** */// 创建
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_infoa_detail);
		
		tbGetButtonRight().setText("分享");
		tbGetButtonRight().setOnClickListener(this);
		// Registered before the views are found; onDestroy performs the matching unregister.
		registerBroadcastReceiver();
		
		webView = (TTWebView) findViewById(R.id.webView);
		
		btnExit = findViewById(R.id.btn_exit);
		
		mProgressBar = findViewById(R.id.mProgressBar);

		preferences = new PreferencesManager(NewsDetailUINew.this);
		
		getNewsContent();
		
		// Its listener only writes a debug log line; point awards happen in the receiver and in
		// onActivityResult.
		mShareDialog = new ShareDialogNew(NewsDetailUINew.this, new ShareDialogNew.OnShareListener() {
			@Override
			public void onShareSuccess(int type) {
				Log.d("NewsDetailUINew", "创建分享对话框成功");
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_top_right:
			showShareDialog();
			break;
		default:
			break;
		}
	}

	private void showShareDialog()
	{
		// Does nothing until the server has returned at least one bean; only the first bean's
		// title, content and share URL are shared, with an empty string as the fourth argument.
		if(contents!=null && !contents.isEmpty()){
			String title = contents.get(0).getTitle();
			String content = contents.get(0).getContent();
			String url = contents.get(0).getShareUrl();
			
			if (mShareDialog != null)
			{
				mShareDialog.setShareData(title, content, url, "");
				mShareDialog.show();
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private void getNewsContent(){
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
								
				switch (msg.what) {
					case SHOW_PROGROSS_BAR:
						mProgressBar.setVisibility(View.VISIBLE);
						break;
					case HIDE_PROGROSS_BAR:
						mProgressBar.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
				
		 };
		 
		 try{
				Intent intent = getIntent();
				// Defaults to 0 when the extra is missing; the value goes to the server task as
				// the message id.
				msgId = intent.getIntExtra("msgID", 0);
				imageUrl = intent.getStringExtra("imageUrl");
				
			 	// A missing preference reads as 2, the only value for which getHtml embeds
			 	// pictures.
			 	int isAllowPic = preferences.getInt("PACKAGETYPE_PREFERENCE", 2);
				
				// Paired with the HIDE message at the end of the callback, which runs on both the
				// success and failure paths.
				mHandler.sendEmptyMessage(SHOW_PROGROSS_BAR);
				
					new GetNewsContentFromServerTask().execute(new CallBack() {
						@Override
						public void doCallBack(Object object) {
							// A null result casts without error, so contents is null after a
							// failed load.
							contents = (List<NewsContentBean>)object;
							if (object != null) {
								if (contents != null && contents.size() > 0) {
									
									// Every bean reloads the same webView, so with several beans
									// the last one rendered is the page that stays visible.
									for(NewsContentBean news:contents ){
											getHtml(news,isAllowPic);
									}
									
								} else {
									showMessage(getString(R.string.global_request_nodata));
								}
							}else {
								// Warns only when the network is unavailable; a null result while
								// online shows nothing.
								if (!NetUtils.isNetworkAvailable(NewsDetailUINew.this)) {
									EasyToast.showShort(R.string.global_failed_network);
								}
							}
							mHandler.sendEmptyMessage(HIDE_PROGROSS_BAR);
						}
					}, NewsDetailUINew.this,msgId);
				} catch (Exception e) {
		 			e.printStackTrace();
				}
		}

	private void showMessage(String str) {
		Toast.makeText(NewsDetailUINew.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Assembles one bean's page from the shared style, the encoded title and add time, optional
	 * picture spans, and the body from StringUtil.getHtmlString. Pictures are added only when
	 * isAllowPic is 2 and the bean has image files; each span links the original URL around a
	 * thumbnail taken from the file URL. String.valueOf turns a null title or time into the text
	 * "null" before encoding. Exceptions are printed, and nothing is loaded.
	 */
	public void getHtml(NewsContentBean bean,int isAllowPic){
		try{
			List<String> picUrls = new ArrayList<String>();
			String image = "";
			
			
			List<NewsContentBean.ImageFile> imgfile = bean.getImagefile();
			if(isAllowPic == 2 && imgfile !=null && imgfile.size()>0){
				for(int i=0;i<imgfile.size();i++){
		        	String fileurl = imgfile.get(i).getFileUrl();
		        	String originalurl = imgfile.get(i).getOriginalUrl();
		        	
		        	image += "<span class='photo'><a href ='"+TextUtils.htmlEncode(String.valueOf(originalurl))+"'><img class='photo_box' src='"+TextUtils.htmlEncode(String.valueOf(fileurl))+"'/></a></span>";
				
				}
			}
			
			
				
			String html = "<html>"+
			"<head>" +
				"<style type='text/css'>" + 
				style+
				"</style></head><body><div id='title_section'><div id='title'>"+
				TextUtils.htmlEncode(String.valueOf(bean.getTitle()))+"</div><div id='subtitle'>"+
				TextUtils.htmlEncode(String.valueOf(bean.getAddTime()))+
				"</div></div><hr/><div id='body_section'>"+
			image+
			StringUtil.getHtmlString(bean.getContent())+
			"</div>"+
			"\t</body>"+
				"</html>";
			
			// Empty base and history URLs with UTF-8 encoding; a new CustomWebViewClient is
			// attached after every load.
			webView.loadDataWithBaseURL("",html, "text/html", "UTF-8","");
			webView.setWebViewClient(new CustomWebViewClient(this));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces the getHtml page without picture spans and loads it the same way.
	 */
	private void NoImage(NewsContentBean bean){
		try{
			
			String html = "<html>"+
					"<head>" +
						"<style type='text/css'>" + 
						style+
						"</style></head><body><div id='title_section'><div id='title'>"+
						TextUtils.htmlEncode(String.valueOf(bean.getTitle()))+"</div><div id='subtitle'>"+
						TextUtils.htmlEncode(String.valueOf(bean.getAddTime()))+
						"</div></div><hr/><div id='body_section'>"+
					StringUtil.getHtmlString(bean.getContent())+"</p>"+
					"</div>"+
					"\t</body>"+
						"</html>";
			
			webView.loadDataWithBaseURL("",html, "text/html", "UTF-8","");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The action this activity listens for; a sender must use the same string for onReceive to
	 * act.
	 */
	private String ACTION_NAME = "weixin_share";
	/**
	 * Registers at runtime, so the receiver only works while this activity is alive between
	 * onCreate and onDestroy.
	 */
	public void registerBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NAME);
		// 注册广播
		registerReceiver(WeiXinShareReceiver, intentFilter);
	}
	
	//广播接收动作
	private BroadcastReceiver WeiXinShareReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			LogManager.d("UI---->WeiXinShareReceiver action: " + action);
			// Removing the sticky broadcast stops the same intent from being delivered again to
			// receivers that register later.
			if (action.equals(ACTION_NAME))
			{
				// 移除粘性广播
				removeStickyBroadcast(intent);
				
				// Each flag is checked and cleared on its own, so if both are set shareGetPoint
				// runs with 6 and then with 7. Clearing a flag stops a repeated broadcast from
				// awarding it twice.
				if (preferences != null) {
					if (preferences.getWeiXinShareStatue()) {
						mShareDialog.shareGetPoint(6);
						preferences.setWeiXinShareStatue(false);
					}
					if (preferences.getWeiXinCircleShareStatue()) {
						mShareDialog.shareGetPoint(7);
						preferences.setWeiXinCircleShareStatue(false);
					}
				}
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//QQ回调
		if (requestCode == 10103)
		{
			Tencent.handleResultData(data, mShareDialog.qqShareListener);
		} 
		else if (requestCode == ShareDialogNew.REQUEST_SHARE_SINA && resultCode == RESULT_OK)
		{
			mShareDialog.shareGetPoint(5);
		}
		// The superclass gets every result after the checks above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	protected void onDestroy(){ 
		// Undoes the registration from onCreate before the dialog is released.
		if (WeiXinShareReceiver != null) {
			unregisterReceiver(WeiXinShareReceiver);
		}
		
		mShareDialog.release();
		super.onDestroy(); 
	} 
}
