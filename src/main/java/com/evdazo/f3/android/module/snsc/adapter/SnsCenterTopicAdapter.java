package com.evdazo.f3.android.module.snsc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdazo.f3.android.corea.personalcentre.OutGetUserInfo;
import com.evdazo.f3.ec690597.android.R;

/**
 * The user centre's list: the user's topics, drawn and tagged as in the circle's topic list, or
 * (the info tab) one row with the user's profile.
 */
public class SnsCenterTopicAdapter extends SnsTopicAdapter {

	private Context context;
	private boolean showInfo;
	private OutGetUserInfo.OutGetUserInfoBean info;
	private String mobile;

	public SnsCenterTopicAdapter(Context context, int cid, boolean showMore) {
		// The context must be an Activity. The module type comes from its intent's "module_type"
		// extra, and is 0 when the extra is absent.
		super(context, cid, ((Activity) context).getIntent().getIntExtra("module_type", 0), showMore);
		this.context = context;
	}

	/** The profile of the info tab, with the number as it may be shown. */
	public void setContentData(OutGetUserInfo.OutGetUserInfoBean info, int viewType, String mobile) {
		this.info = info;
		this.mobile = mobile;
		notifyDataSetChanged();
	}

	/** true shows the profile, false the topics. */
	public void setmAdapterState(boolean showInfo) {
		this.showInfo = showInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The info tab shows no row until a profile has been set.
		return showInfo ? (info == null ? 0 : 1) : super.getCount();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep ListView from handing a topic row to the profile layout, or the
		// reverse.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return showInfo ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!showInfo) {
			return super.getView(position, convertView, parent);
		}
		// convertView is always a profile row here, because the view type is 1 while showInfo is
		// set.
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.module_snsc_user_info_item, parent, false);
		((TextView) v.findViewById(R.id.tv_info_name)).setText(info.getName());
		((TextView) v.findViewById(R.id.tv_info_sex)).setText(info.getSex() == 1 ? R.string.sns_user_male
				: info.getSex() == 2 ? R.string.sns_user_female : R.string.sns_user_unknown);
		((TextView) v.findViewById(R.id.tv_info_mobile)).setText(mobile);
		((TextView) v.findViewById(R.id.tv_info_signature)).setText(info.getSignature());
		return v;
	}
}
