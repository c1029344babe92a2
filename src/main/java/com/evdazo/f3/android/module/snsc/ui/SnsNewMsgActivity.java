/*
 * Loads the items about the user in one circle, with cid and uid taken from the intent extras.
 * Each row shows the sender's photo and name, a like text or the comment, and the topic's text.
 * After a successful load, a second request marks those items read, and its outcome is ignored.
 * Tapping a row opens the topic details screen for that item's mid.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.snsc.entity.SnsNewMsgEntity;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.ec690597.android.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments and likes about the user in a circle, newest first; once shown they count as
 * read. Tapping one opens its topic.
 */
public class SnsNewMsgActivity extends UI implements AdapterView.OnItemClickListener {

	private List<SnsNewMsgEntity> list = new ArrayList<SnsNewMsgEntity>();
	private BaseAdapter adapter;
	private int cid;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_snsc_new_msg);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		tbSetBarTitleText(getString(R.string.sns_about_me));
		// A missing extra becomes -1 and is sent as it is.
		cid = getIntent().getIntExtra("cid", -1);
		uid = getIntent().getIntExtra("uid", -1);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public SnsNewMsgEntity getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(SnsNewMsgActivity.this)
							.inflate(R.layout.module_snsc_new_msg_item, parent, false);
				}
				SnsNewMsgEntity msg = getItem(position);
				ImageLoader.getInstance().displayImage(msg.headphoto,
						(ImageView) convertView.findViewById(R.id.iv_new_msg_photo), ImageLoaderOptions.headerImageOptions());
				((TextView) convertView.findViewById(R.id.tv_new_msg_name)).setText(msg.uname);
				((TextView) convertView.findViewById(R.id.tv_new_msg_content))
						.setText(msg.type == 2 ? getString(R.string.sns_about_me_like) : msg.comments);
				((TextView) convertView.findViewById(R.id.tv_new_msg_topic)).setText(msg.mcontent);
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.lv_new_msg);
		listView.setAdapter(adapter);
		// The empty view shows until a reply fills the list, and stays if the list comes back
		// empty.
		listView.setEmptyView(findViewById(R.id.tv_new_msg_empty));
		listView.setOnItemClickListener(this);
	}

	/**
	 * The same body {ecid, cid, uid} serves both the fetch and the mark-read call.
	 */
	private String json() {
		Map<String, String> map = new HashMap<String, String>();
		// ecid is a fixed value sent with each request from this screen.
		map.put("ecid", "690597");
		map.put("cid", String.valueOf(cid));
		map.put("uid", String.valueOf(uid));
		return new Gson().toJson(map);
	}

	@Override
	public void initUIData() {
		HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageAboutMe", json(),
				new HttpManager.ResultCallback<Response<List<SnsNewMsgEntity>>>() {
					@Override
					public void onBefore(Request request) {
						showLoading();
					}

					@Override
					public void onAfter() {
						hideLoading();
					}

					@Override
					public void onError(Request request, Exception e) {
						// A network error shows the generic failure toast. An unsuccessful reply
						// leaves both the list and the read state as they were.
						EasyToast.showShort(R.string.global_failed_network);
					}

					@Override
					public void onResponse(Response<List<SnsNewMsgEntity>> response) {
						if (response.isSuccess() && response.getData() != null) {
							// The list field is replaced rather than filled. The adapter reads the
							// field on every call, so notifyDataSetChanged picks up the new list.
							list = response.getData();
							adapter.notifyDataSetChanged();
							// Marking read runs only after a successful load, so items count as
							// read only once they could be shown.
							HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "MessageCommentsIsRead", json(),
									new HttpManager.ResultCallback<Response>() {
										@Override
										public void onError(Request request, Exception e) {
										}

										@Override
										public void onResponse(Response response) {
										}
									});
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the current list, which matches the adapter's rows.
		SnsNewMsgEntity msg = list.get(position);
		Intent intent = new Intent(this, SnsTopicDetailsActivityNew_New.class);
		intent.putExtra("isFromSnsNewMegActivity", true);
		intent.putExtra("view_type", 1);
		// cid is passed as a string here, while uid stays an int.
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("mid", msg.mid);
		intent.putExtra("uid", uid);
		// moduleType is passed on unchanged from the base screen.
		intent.putExtra("module_type", moduleType);
		startActivity(intent);
	}
}
