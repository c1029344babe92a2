/*
 * Adapts a list of image URLs to square ImageViews created in code, with no layout file. The image
 * loader fills each view from its URL. A null list shows as an empty grid.
 */
package com.evdazo.f3.android.module.snsc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a topic as a grid of square thumbnails.
 */
public class GridIvAdapter extends BaseAdapter {

	private Context context;
	private List<String> urls;

	public GridIvAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, because a URL has no numeric id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			// 96 dp in pixels: on a screen with density 2.0 this is 192 px, and the cast drops any
			// fraction.
			int size = (int) (96 * context.getResources().getDisplayMetrics().density);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// A recycled view is reloaded with this position's URL, which replaces the picture it
		// showed before.
		ImageLoader.getInstance().displayImage(getItem(position), iv);
		return iv;
	}
}
