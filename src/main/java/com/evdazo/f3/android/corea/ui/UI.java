package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690597.android.R;

/**
 * Base of the app's screens: onCreate calls initUIResource() and then initUIData(). The title
 * bar (title_bar, btn_exit, tv_title, btn_top_right, iv_title_bar_right) is looked up when it is
 * first used, so subclasses may set their layout before super.onCreate or in initUIResource.
 */
public class UI extends Activity implements View.OnClickListener {

	/** The module instance this screen shows, from the "module_type" extra. */
	protected int moduleType;

	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleType = getIntent().getIntExtra("module_type", 0);
		// initUIResource runs before initUIData, so views are bound before data fills them.
		initUIResource();
		initUIData();
	}

	/** Binds the views; subclasses set their layout before calling it. */
	public void initUIResource() {
		View exit = findViewById(R.id.btn_exit);
		if (exit != null) {
			exit.setOnClickListener(this);
		}
	}

	/** Loads the screen's data; called after initUIResource. */
	public void initUIData() {
	}

	public void refreshActivity() {
		initUIData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_exit) {
			finish();
		}
	}

	/** True when the screen was opened as a first-level screen of the shell. */
	public boolean isFirstLevel() {
		// A missing extra counts as first level.
		return getIntent().getIntExtra("activity_level", 1) == 1;
	}

	public View getTitleBar() {
		return findViewById(R.id.title_bar);
	}

	public void tbSetBarTitleText(String title) {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		if (tv != null) {
			tv.setText(title);
		}
	}

	public View tbGetButtonLeft() {
		return findViewById(R.id.btn_exit);
	}

	public void tbShowButtonLeft(boolean show) {
		View left = tbGetButtonLeft();
		if (left != null) {
			left.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public Button tbGetButtonRight() {
		return (Button) findViewById(R.id.btn_top_right);
	}

	public void tbSetButtonRightText(String text) {
		Button right = tbGetButtonRight();
		if (right != null) {
			right.setText(text);
			right.setVisibility(View.VISIBLE);
		}
	}

	public void tbSetButtonRightImg(int normalRes, int pressedRes) {
		Button right = tbGetButtonRight();
		if (right != null) {
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed },
					getResources().getDrawable(pressedRes));
			// The empty state set matches every state, so it has to come after the pressed one.
			drawable.addState(new int[] {}, getResources().getDrawable(normalRes));
			right.setText("");
			right.setBackgroundDrawable(drawable);
			right.setVisibility(View.VISIBLE);
		}
	}

	public ProgressDialog onCreateDialogByResId(int strRes, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(strRes));
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public void showLoading() {
		// Built once and then reused across calls.
		if (loadingDialog == null) {
			loadingDialog = onCreateDialogByResId(R.string.global_loading, true);
		}
		// A finishing activity must not show a dialog, and a dialog already showing is not shown
		// twice.
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showMsg(String msg) {
		showShortToast(msg);
	}

	/** True when a user is logged in; otherwise opens LoginUI and returns false. */
	public boolean isLogin(Activity activity) {
		// An empty or null user id means nobody is logged in.
		if (!TextUtils.isEmpty(new PreferencesManager(activity).getUserNewId())) {
			return true;
		}
		activity.startActivity(new Intent(activity, LoginUI.class));
		return false;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive its window.
		hideLoading();
		super.onDestroy();
	}

	/** Asks the user before a page in a web view gets the location. */
	protected void askGeolocation(final String origin, final GeolocationPermissions.Callback callback) {
		// Not cancelable, so the callback always gets an answer.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(origin + " 请求获取您的位置")
				.setCancelable(false)
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The last argument false means the answer is not remembered, so the page
						// asks again next time.
						callback.invoke(origin, true, false);
					}
				}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				}).show();
	}
}
