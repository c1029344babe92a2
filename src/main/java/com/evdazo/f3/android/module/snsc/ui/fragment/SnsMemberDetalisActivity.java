package com.evdazo.f3.android.module.snsc.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.f3.android.corea.entity.Response;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.snsc.YYCircle;
import com.evdazo.f3.android.module.snsc.YYCircleListManager;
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
 * The circle centre: the circle's members, its admins marked. The members' nicknames are kept
 * for the topics posted in the circle.
 */
public class SnsMemberDetalisActivity extends UI {

	/** One member of a circle; role 2 is an admin. */
	public static class Member {
		int uid;
		String uname;
		String msisdn;
		String headphoto;
		int role;
	}

	private YYCircle circle;
	private List<Member> members = new ArrayList<Member>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the layout is already in place while the base class's setup
		// runs.
		setContentView(R.layout.module_snsc_member_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() {
		super.initUIResource();
		// The screen must be started with a YYCircle under "circle"; without it getName throws.
		circle = (YYCircle) getIntent().getSerializableExtra("circle");
		tbSetBarTitleText(circle.getName());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// The adapter reads the members field on each call, so replacing the list and
				// notifying is enough to show new data.
				return members.size();
			}

			@Override
			public Member getItem(int position) {
				return members.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every field, including the admin mark in both directions,
				// is set each time. This keeps a reused row from showing a previous member.
				if (convertView == null) {
					convertView = LayoutInflater.from(SnsMemberDetalisActivity.this)
							.inflate(R.layout.module_snsc_member_item, parent, false);
				}
				Member member = getItem(position);
				ImageLoader.getInstance().displayImage(member.headphoto,
						(ImageView) convertView.findViewById(R.id.iv_member_photo), ImageLoaderOptions.headerImageOptions());
				((TextView) convertView.findViewById(R.id.tv_member_name)).setText(member.uname);
				convertView.findViewById(R.id.tv_member_admin).setVisibility(member.role == 2 ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		((ListView) findViewById(R.id.lv_members)).setAdapter(adapter);
	}

	@Override
	public void initUIData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ecid", "690597");
		map.put("cid", String.valueOf(circle.getCid()));
		HttpManager.postAsync(Constants.SNSC_SERVER_DOMAIN + "GetCircleMembers", new Gson().toJson(map),
				new HttpManager.ResultCallback<Response<List<Member>>>() {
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
						EasyToast.showShort(R.string.global_failed_network);
					}

					@Override
					public void onResponse(Response<List<Member>> response) {
						// On a failed or empty reply the members shown before stay, and the
						// server's notice is shown.
						if (!response.isSuccess() || response.getData() == null) {
							EasyToast.showShort(response.getNotice());
							return;
						}
						members = response.getData();
						for (Member member : members) {
							// Each member's nickname and msisdn are stored per circle, so topics
							// in this circle can show names.
							YYCircleListManager.saveMember(SnsMemberDetalisActivity.this, circle.getCid(), member.uid,
									member.msisdn, member.uname);
						}
						// The title gets the member count, for example "Name(12)".
						tbSetBarTitleText(circle.getName() + "(" + members.size() + ")");
						adapter.notifyDataSetChanged();
					}
				});
	}
}
