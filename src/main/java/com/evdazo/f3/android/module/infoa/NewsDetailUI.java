/*
 * Loads one news item from the server and shows it as a generated HTML page in a web view, with a
 * title-bar share button. onCreate finds the views and creates the PreferencesManager before
 * getNewsContent runs, because that method reads the picture setting from it. getNewsContent shows
 * the progress bar through mHandler and starts GetNewsContentFromServerTask. The task's callback
 * stores the result in contents and passes each bean to getHtml, which renders it into webView.
 * The share button reads the first entry of contents, so it has no effect until the callback has
 * stored a non-empty list.
 */
package com.evdazo.f3.android.module.infoa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.ShareMenu;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.CustomWebViewClient;
import com.evdazo.f3.android.util.udview.TTWebView;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailUI extends UI {
	
	/**
	 * Created in getNewsContent on the thread that runs onCreate, so handleMessage changes the
	 * progress bar's visibility on that thread.
	 */
	public Handler mHandler = null;
	private final static int SHOW_PROGROSS_BAR = 1;
	private final static int HIDE_PROGROSS_BAR = 2;
	
	private View mProgressBar;
	
	private int msgId;
	private String imgPath = "";
	private String imageUrl = "";
	
	/**
	 * Stays null until the server callback, which may set it to null or an empty list;
	 * showShareMenu checks for both.
	 */
	private List<NewsContentBean> contents = null;
	PreferencesManager preferences = null; //配置
	TTWebView webView;
	private View btnExit;
	/**
	 * Inlined into every page that getHtml and NoImage build; the ids title_section, title,
	 * subtitle and body_section and the classes photo and photo_box match the markup those methods
	 * write.
	 */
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
		
		webView = (TTWebView) findViewById(R.id.webView);
		
		btnExit = findViewById(R.id.btn_exit);
		
		mProgressBar = findViewById(R.id.mProgressBar);

		// Must exist before getNewsContent, which reads the picture preference from it.
		preferences = new PreferencesManager(NewsDetailUI.this);
		
		getNewsContent();
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The right title-bar button, which onCreate wired to this listener.
		case R.id.btn_top_right:
			showShareMenu();
			break;
		default:
			break;
		}
	}

	private void showShareMenu(){
		// Shares only the first bean's title, content and share URL, so nothing happens before
		// content arrives or when the list is empty.
		if(contents!=null && !contents.isEmpty()){
			ShareMenu shareMenu = new ShareMenu(NewsDetailUI.this,
					contents.get(0).getTitle(),contents.get(0).getContent(),contents.get(0).getShareUrl(),"","新闻",1);
			shareMenu.showShareMenu();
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
				// The message id defaults to 0 when the extra is missing and is passed to the
				// server task.
				msgId = intent.getIntExtra("msgID", 0);
				imageUrl = intent.getStringExtra("imageUrl");
				
			 	// Defaults to 2 when the preference is absent; getHtml adds pictures only when the
			 	// value is exactly 2, so a stored 1 renders text only.
			 	int isAllowPic = preferences.getInt("PACKAGETYPE_PREFERENCE", 2);
				
				// The callback sends HIDE_PROGROSS_BAR after both its success and failure
				// branches, which closes this show.
				mHandler.sendEmptyMessage(SHOW_PROGROSS_BAR);
				
					new GetNewsContentFromServerTask().execute(new CallBack() {
						@Override
						public void doCallBack(Object object) {
							// The cast runs before the null check and is safe on null, so a failed
							// load leaves contents null.
							contents = (List<NewsContentBean>)object;
							if (object != null) {
								if (contents != null && contents.size() > 0) {
									
									// Each getHtml call loads a whole page into the same webView,
									// so a later bean's page replaces an earlier one.
									for(NewsContentBean news:contents ){
										getHtml(news,isAllowPic);
									}

								} else {
									showMessage(getString(R.string.global_request_nodata));
								}
							}else {
								// A null result shows a toast only when the network is down;
								// otherwise the failure is silent.
								if (!NetUtils.isNetworkAvailable(NewsDetailUI.this)) {
									EasyToast.showShort(R.string.global_failed_network);
								}
							}
							mHandler.sendEmptyMessage(HIDE_PROGROSS_BAR);
						}
					}, NewsDetailUI.this,msgId);
				} catch (Exception e) {
		 			e.printStackTrace();
				}
		}

	private void showMessage(String str) {
		Toast.makeText(NewsDetailUI.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a full HTML page for one bean and loads it into webView. Title and add time pass
	 * through String.valueOf before htmlEncode, so a null shows as the text "null"; the body goes
	 * through StringUtil.getHtmlString. When pictures are allowed, each image file adds a
	 * right-floated span whose link points to the original URL and whose thumbnail uses the file
	 * URL; two image files give two spans ahead of the body text. Any exception is printed, and no
	 * page is loaded.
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
			
			// Loads with an empty base URL and history URL as UTF-8 HTML; a new
			// CustomWebViewClient is then attached on each call.
			webView.loadDataWithBaseURL("",html, "text/html", "UTF-8","");
			webView.setWebViewClient(new CustomWebViewClient(this));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same page as getHtml without any picture markup and loads it with the same
	 * arguments.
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
}
