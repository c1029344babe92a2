/*
 * Lists the users who shared a topic, using the same user-row layout as the liked list. addList
 * appends a fetched page, insertData puts a new share at index 0, and both call
 * notifyDataSetChanged. getView fills the avatar from userphoto, the name from username and a
 * friendly time from addtime times 1000.
 */
package com.evdazo.f3.android.module.snsc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.module.snsc.entity.SnsTopicShareInfoEntity;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Who shared a topic, newest first.
 */
public class SnsTopicDetailsShareAdapter extends BaseAdapter {

	/**
	 * Used only to inflate rows.
	 */
	private Context context;
	/**
	 * Row position equals list index; pages go at the end and new shares at the head.
	 */
	private List<SnsTopicShareInfoEntity> list = new ArrayList<SnsTopicShareInfoEntity>();

	public SnsTopicDetailsShareAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends without removing duplicates.
	 */
	public void addList(List<SnsTopicShareInfoEntity> shares) {
		list.addAll(shares);
		notifyDataSetChanged();
	}

	/** A share just made, at the top. */
	public void insertData(SnsTopicShareInfoEntity share) {
		// Index 0 shifts every existing row down by one.
		list.add(0, share);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it appear only after the
	 * next notify.
	 */
	public List<SnsTopicShareInfoEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SnsTopicShareInfoEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes after an insert at the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the avatar, name and time are set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_snsc_topic_details_user_item, parent,
					false);
		}
		// addtime is multiplied directly with no parsing step, unlike the liked list's string
		// addtime.
		SnsTopicShareInfoEntity share = getItem(position);
		ImageLoader.getInstance().displayImage(share.getUserphoto(),
				(ImageView) convertView.findViewById(R.id.iv_user_head), ImageLoaderOptions.headerImageOptions());
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(share.getUsername());
		((TextView) convertView.findViewById(R.id.tv_user_time))
				.setText(DateTimeUtil.getFriendlyDate(share.getAddtime() * 1000));
		return convertView;
	}
}
