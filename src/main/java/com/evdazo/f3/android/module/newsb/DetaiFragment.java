/*
 * One article page of the reader, built by newInstance from an article id and module type.
 * onCreateView inflates the page and applies the stored font size. It then either starts the fetch
 * or, when detail is already set from an earlier view, shows it again without a request. The fetch
 * runs in a BaseTask whose callback fills detail and the views. A receiver registered in onCreate
 * and unregistered in onDestroy re-applies the font size whenever the reader broadcasts a new one.
 */
package com.evdazo.f3.android.module.newsb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdazo.f3.android.corea.listener.CallBack;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.NetUtils;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.async_http.BaseTask;
import com.evdazo.f3.ec690597.android.R;

import org.json.JSONObject;

/**
 * One page of the NewsB reader: fetches its article and shows it in the module's font size
 * (2 normal, 3 larger, 4 largest), which the reader's "change_font_size" broadcast changes.
 */
public class DetaiFragment extends Fragment {
	private String articleId;
	private int moduleType;
	private DetailBean detail;
	private TextView tvTitle, tvTime, tvContent;
	private View mProgressBar;

	public static DetaiFragment newInstance(int position, String articleId, int moduleType) {
		DetaiFragment fragment = new DetaiFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("articleId", articleId);
		args.putInt("module_type", moduleType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// articleId must be decimal digits, because onCreateView passes it to Integer.parseInt,
		// which throws otherwise.
		articleId = getArguments().getString("articleId");
		moduleType = getArguments().getInt("module_type");
		getActivity().registerReceiver(fontSizeReceiver, new IntentFilter(DetailUINew.CHANGE_FONT_SIZE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.module_newsb_detail_item, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvContent = (TextView) view.findViewById(R.id.tv_content);
		mProgressBar = view.findViewById(R.id.mProgressBar);
		// The size is read from the key "NewsB_<moduleType>_fontsize" and defaults to 2. This call
		// must come after tvTitle and tvContent are bound.
		resetFontSize(new PreferencesManager(getActivity()).getInt("NewsB_" + moduleType + "_fontsize", 2));
		// detail is a field and outlives the view, so a recreated view reuses it.
		if (detail == null) {
			getNewsContent(Integer.parseInt(articleId));
		} else {
			show();
		}
		return view;
	}

	public void getNewsContent(final int msgId) {
		mProgressBar.setVisibility(View.VISIBLE);
		new BaseTask<JSONObject>() {
			@Override
			public JSONObject doWork(Object... params) throws Exception {
				JSONObject request = new JSONObject();
				request.put("ecid", "690597");
				request.put("articleid", msgId);
				return new Response().execute(Constants.getNewsB.GET_NEWSB_CONTENT_PATH + "?ModuleType="
						+ moduleType, request);
			}
		}.execute(new CallBack() {
			@Override
			public void doCallBack(Object result) {
				// The reply can arrive after the fragment is detached. In that case the views and
				// toasts are skipped.
				if (getActivity() == null) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				JSONObject reply = (JSONObject) result;
				// A null reply means the request failed. A toast appears only when there is no
				// network connection.
				if (reply == null) {
					if (!NetUtils.isNetworkAvailable(getActivity())) {
						EasyToast.showShort(R.string.global_failed_network);
					}
				} else if (!reply.optBoolean("result")) {
					EasyToast.showShort(R.string.global_request_nodata);
				} else {
					detail = new DetailBean(reply);
					show();
				}
			}
		});
	}

	private void show() {
		tvTitle.setText(detail.getTitle());
		tvTime.setText(detail.getAddTime());
		// The body is HTML and is rendered through Html.fromHtml.
		tvContent.setText(Html.fromHtml(detail.getContent()));
	}

	public void resetFontSize(int fontSize) {
		// Sizes map as 4 to 22sp, 3 to 19sp and anything else to 16sp. The title is always 4sp
		// larger, so size 3 gives a 19sp body and a 23sp title.
		int sp = fontSize == 4 ? 22 : fontSize == 3 ? 19 : 16;
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp + 4);
	}

	public DetailBean getDetail() {
		return detail;
	}

	private BroadcastReceiver fontSizeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive before onCreateView binds the views. tvTitle is bound
			// together with tvContent, so this one check covers both.
			if (tvContent != null) {
				resetFontSize(intent.getIntExtra("fontSize", 2));
			}
		}
	};

	@Override
	public void onDestroy() {
		// This balances the registerReceiver in onCreate; without it the activity would keep the
		// receiver.
		getActivity().unregisterReceiver(fontSizeReceiver);
		super.onDestroy();
	}
}
