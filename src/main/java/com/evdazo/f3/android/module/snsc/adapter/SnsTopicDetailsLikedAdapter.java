/*
 * Lists the users who liked a topic, keeping the likes in one in-memory list bound to a shared
 * user-row layout. addList appends a page, insertData puts a new like at index 0 and removeData
 * drops a user's likes, and each then calls notifyDataSetChanged. getView fills the avatar, the
 * name and a friendly time parsed from the string addtime.
 */
package com.evdazo.f3.android.module.snsc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsLikedEntity.MsgThumbUpListEntity;
import com.evdazo.f3.android.util.DateTimeUtil;
import com.evdazo.f3.android.util.imageutils.ImageLoaderOptions;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Who liked a topic, newest first.
 */
public class SnsTopicDetailsLikedAdapter extends BaseAdapter {

	/**
	 * Used only to inflate rows.
	 */
	private Context context;
	/**
	 * Row position equals list index; order follows how entries were added.
	 */
	private List<MsgThumbUpListEntity> list = new ArrayList<MsgThumbUpListEntity>();

	public SnsTopicDetailsLikedAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends after the current rows and keeps duplicates.
	 */
	public void addList(List<MsgThumbUpListEntity> likes) {
		list.addAll(likes);
		notifyDataSetChanged();
	}

	/** A like just made, at the top. */
	public void insertData(MsgThumbUpListEntity like) {
		// Index 0 shifts every existing row down by one.
		list.add(0, like);
		notifyDataSetChanged();
	}

	/** Takes back the like of uid. */
	public void removeData(String uid) {
		// The loop walks backwards so that removing index i does not shift entries it has yet to
		// visit. It removes every like of uid, so [u1, u2, u1] becomes [u2]. uid must not be null,
		// because uid.equals would throw.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (uid.equals(list.get(i).getUid())) {
				list.remove(i);
			}
		}
		// The view is notified even when nothing was removed.
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<MsgThumbUpListEntity> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MsgThumbUpListEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts after an insert or a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.module_snsc_topic_details_user_item, parent,
					false);
		}
		// addtime is a string: Long.valueOf("60") times 1000 gives 60000 ms, and a non-numeric
		// value throws NumberFormatException.
		MsgThumbUpListEntity like = getItem(position);
		ImageLoader.getInstance().displayImage(like.getHeadphoto(),
				(ImageView) convertView.findViewById(R.id.iv_user_head), ImageLoaderOptions.headerImageOptions());
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(like.getUname());
		((TextView) convertView.findViewById(R.id.tv_user_time))
				.setText(DateTimeUtil.getFriendlyDate(Long.valueOf(like.getAddtime()) * 1000));
		return convertView;
	}
}
