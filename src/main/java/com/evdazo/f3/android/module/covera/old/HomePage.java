/*
 * Shows a full-screen slideshow of the images listed in a cached server reply, then closes when
 * the user taps the enter button, presses Back or swipes left. getData fills listImg and the first
 * bitmap from the cache synchronously, so initUIResource can choose a default image and decide
 * whether to play. The network reply only passes each FileUrl to ImageLoader.getUrlImg. A
 * background thread counts ticks that drive the progress bar through the handler, and at the end
 * of each round it loads the next bitmap and posts a fade-out/fade-in swap. The volatile isPause
 * and isStop flags carry pause and stop requests from the UI thread into that loop.
 */
package com.evdazo.f3.android.module.covera.old;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePage extends UI implements  GestureDetector.OnGestureListener {
	/**
	 * Started once in initUIResource and interrupted in onDestroy, which ends it at its next
	 * sleep.
	 */
	Thread autoPlayerThread;
	TextView tvTitle,tvDescription;
	LayoutInflater inflater;
	ImageView img;
	/**
	 * Index into listImg of the entry on screen; it stays -1 until getNextBitmap first advances it
	 * to 0.
	 */
	int currentIndex = -1;
	/**
	 * currentBitmap is what the view shows once a fade ends, and nextBitmap is the last bitmap
	 * getNextBitmap loaded; after a swap both refer to the same object.
	 */
	Bitmap currentBitmap = null,nextBitmap=null;
	List<JSONObject> listImg = new ArrayList<JSONObject>();
	/**
	 * Written on the UI thread by taps, lifecycle calls and exitCover, and read by the auto-play
	 * thread, so they are volatile.
	 */
	volatile boolean isPause=false,isStop=false;
	ProgressBar progress;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// On KitKat and later, sticky immersive flags hide the bars; older releases fall back to
		// no-title and full-screen window flags, which are requested before super.onCreate because
		// window features must be set before any content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
	}

	public void initUIResource() {
		setContentView(R.layout.module_covera_home_old);
		super.initUIResource();
		tvTitle=(TextView)findViewById(R.id.cover_txt_title);
		tvDescription=(TextView)findViewById(R.id.cover_txt_description);
		
		inflater = LayoutInflater.from(this);
		img = (ImageView) findViewById(R.id.cover_img);
		detector = new GestureDetector (this);
		progress=(ProgressBar)findViewById(R.id.cover_probar);
		// Must run before the default-image check and the thread start, because it fills listImg
		// and may set currentBitmap from the cache.
		getData();
		if(currentBitmap==null)
			currentBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.module_covera_default_img);
		img.setImageBitmap(currentBitmap);
		
		findViewById(R.id.cover_enter).setOnClickListener(this);
		findViewById(R.id.cover_share).setOnClickListener(this);

		autoPlayerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// An interrupt from onDestroy lands in one of the sleeps and ends run through the
				// empty catch.
				try {
					// The size is checked once, when the thread starts, so with zero or one cached
					// item the thread returns at once and the slide never changes.
					if (listImg.size() > 1) {
						int i = 0;
						// Each tick sleeps 3 ms, so a slide lasts about 1000 × 3 ms ≈ 3 s plus
						// loading time; i is also the progress value sent to the handler.
						while (i < 1000) {// 根据此次循环来实现自动播放
							if (isStop)
								break;
							// While paused, the counter and the progress bar hold at the same tick
							// and carry on from there.
							if (isPause) {
								Thread.sleep(3);
								continue;
							}
							// At tick 999 the round restarts: i becomes 0, message 0 is sent, and
							// i is 1 for the next tick. When getNextBitmap returns null, no swap
							// is posted.
							if (i == 999) {
								i = 0;
								if (getNextBitmap() != null) {
									currentBitmap = nextBitmap;
									// The view can only be animated on the UI thread, so the swap
									// is posted; the new bitmap and text are applied in the
									// fade-out listener.
									handler.post(new Runnable() {
										public void run() {
											try {
												img.startAnimation(getOutAnimation());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							} else {
								Thread.sleep(3);
							}
							handler.sendEmptyMessage(i);
							i++;
						}
					}
				} catch (InterruptedException e) {
				}
			}
		});
		autoPlayerThread.start();
	}
	    
	
	@Override
	protected void onPause() {
		LogManager.d("onPause");
		// Freezes the slideshow while the activity is hidden; onResume clears the flag.
		isPause=true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		// The immersive flags are applied again on every resume so that full-screen mode returns
		// when the user comes back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		LogManager.d("onResume");
		isPause=false;
		super.onResume();
	}

	private void getData() {
		// The same parameters (ECID, user id, IMEI) are used for both the cache lookup and the
		// POST, so both address the same request.
		ContentValues cv = new ContentValues();
		cv.put("ECID", "690597");
		cv.put("Msisdn", Constants.userId);
		cv.put("IMEI", Constants.imei);
		String url = null;
		url = Constants.getModuleInterfaceServer(this) + Constants.COVERA_INTERFACE_GETCOVERMESSAGE;
		LogManager.logSysConnect(url, true, "cover response");
		try {
			// The cached reply is read synchronously. If it is empty or missing, listImg stays
			// empty and the default drawable is shown.
			String cache = ResponseJsonClient.getCache(url, cv);
			if (!StringUtil.isNullOrEmpty(cache)) {
				setItem(new JSONObject(cache));
				if (getNextBitmap() != null) {//取下一个启动图
					currentBitmap = nextBitmap;
					tvTitle.setText(listImg.get(currentIndex).optString("Title"));
					tvDescription.setText(listImg.get(currentIndex).optString("Description"));
				}
			}
			// With fewer than two items there is nothing to cycle, so the progress bar is hidden;
			// this also applies when there is no cache, unless an exception above skips this line.
			if(listImg.size()<2)
				progress.setVisibility(View.GONE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The live reply changes neither listImg nor the views; it only hands every FileUrl under
		// "info" to ImageLoader.getUrlImg on a new thread, away from the callback.
		ResponseJsonClient.post(url, cv, true, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// 处理线上json解析的问题
				try {
					LogManager.d("onSuccess:" + response.toString());
					LogManager.logSysConnect(response.toString(), true, "cover url response");
					// getJSONArray throws when "info" is absent; the catch logs it and
					// super.onSuccess still runs.
					final JSONArray jsonData = response.getJSONArray("info");
					new Thread(new Runnable() {
						public void run() {
							try {
								if (jsonData != null && jsonData.length() > 0) {
									for (int i = 0; i < jsonData.length(); i++) {
										ImageLoader.getUrlImg(jsonData.getJSONObject(i).getString("FileUrl"));
									}
								}
							} catch (Exception e) {
								LogManager.logEx(e);
							}
						}
					}).start();
				} catch (Exception e) {
					LogManager.logEx(e);
				}
				super.onSuccess(response);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onCache(String content) {
				super.onCache(content);
			}

		});
	}

	/**
	 * Replaces listImg only when "info" exists and is non-empty, otherwise the previous list
	 * stays. A malformed element stops the copy partway and leaves a partial list.
	 */
	private void setItem(JSONObject json) {
		try {
			JSONArray jsonData = null;
			if (json != null && json.has("info")) {
				jsonData = json.getJSONArray("info");
			}
			if (jsonData != null && jsonData.length() > 0) {
				listImg.clear();
				for (int i = 0; i < jsonData.length(); i++) {
					listImg.add(jsonData.getJSONObject(i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try{
		// For share, playback pauses and the local path is the image cache folder plus the MD5 of
		// FileUrl. When nothing was loaded, currentIndex is still -1, the get throws, and the
		// catch absorbs it.
		switch (v.getId()) {
		case R.id.cover_enter:
			exitCover();
			break;
		case R.id.cover_img:
			isPause=!isPause;
			break;
		case R.id.cover_share://分享
			isPause=true;
			String imgPath = listImg.get(currentIndex).getString("FileUrl");
			imgPath = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(imgPath);
			Engine.shareImg(this, "图片分享", imgPath);
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void exitCover(){
		// The isStop guard makes repeated Back presses and swipe callbacks finish only once, and
		// it also ends the play loop; overridePendingTransition(0, 0) turns off the exit
		// transition.
		if (!isStop) {
			isStop = true;
			finish();
			overridePendingTransition(0, 0);
		}
	}
	//设置淡出动画
	private Animation getOutAnimation() {
		// Fades to 30% opacity over 300 ms and holds there. At the end it shows currentBitmap with
		// the title and description at currentIndex, then starts the 1000 ms fade back in.
		Animation an = new AlphaAnimation(1.0f, 0.3f);
		an.setDuration(300);
		an.setFillAfter(true);
		an.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				img.setImageBitmap(currentBitmap);
				tvTitle.setText(listImg.get(currentIndex).optString("Title"));
				tvDescription.setText(listImg.get(currentIndex).optString("Description"));
				img.startAnimation(getInAnimation());
			}
		});
		return an;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed (the method returns true) and sent to exitCover; every other key goes
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCover();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Runs on the main thread; msg.what carries the tick, from 0 to 999, as the progress value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progress.setProgress(msg.what);
			super.handleMessage(msg);
		};
	};

	/**
	 * Advances currentIndex round-robin and tries each entry at most once, skipping images that
	 * fail to load. If none load, nextBitmap keeps its previous value, so callers can receive a stale
	 * bitmap rather than null once any image has loaded.
	 */
	private Bitmap getNextBitmap() {
		try {
			if (listImg != null && listImg.size() > 0) {
				for (int i=0;i<listImg.size();i++) {
					currentIndex++;
					if (currentIndex >= listImg.size())
						currentIndex = 0;
					// getString throws when an entry has no "FileUrl", which ends the search
					// through the catch and leaves nextBitmap with its last value.
					String url = listImg.get(currentIndex).getString("FileUrl");
					nextBitmap = ImageLoader.loadImage(url);//本地无缓存的情况下需要
					LogManager.logSysConnect(url, true, "cache url");
					if(nextBitmap!=null)
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nextBitmap;
	}

	//设置淡入动画
	private Animation getInAnimation() {
		// Fades from 30% back to full opacity over 1000 ms and holds.
		Animation an = new AlphaAnimation(0.3f, 1.0f);
		an.setDuration(1000);
		an.setFillAfter(true);
		return an;
	}

	@Override
	protected void onDestroy() {
		try {//停止自动播放，清理内存
			if (autoPlayerThread != null)
				autoPlayerThread.interrupt();
			// The bitmaps are recycled after the interrupt. nextBitmap and currentBitmap are often
			// the same object.
			if (nextBitmap != null)
				nextBitmap.recycle();
			if (currentBitmap != null)
				currentBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
    private GestureDetector detector;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes through the detector, which calls the gesture callbacks
		// below.
		return  detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap toggles pause, which freezes or resumes the tick loop.
		isPause=!isPause;
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean result=false;
		// e1 is the down event, so a difference above 30 px means the finger moved left by more
		// than 30 px. Scroll fires repeatedly during a drag, and exitCover's guard keeps the exit
		// to a single finish.
		if (e1.getX() -e2.getX() > 30){
			exitCover();
			result=true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The same left-swipe test as onScroll; the method returns false in both cases.
		if (e1.getX() -e2.getX() > 30){
			exitCover();
		}
		return false;
	}
}
