/*
 * Supplies the rows of a news list for NewsListUI from its own copy of NewsListBean items. getView
 * reuses row views through ViewHolder, sets title and summary, and colours them by read state. It
 * loads an icon through ImageLoader only for icon type 1. Tapping a row opens NewsDetailUINew with
 * the item's ids and icon URL; on the first tap it also marks the item read, refreshes the list
 * and has NewsListUI store the change.
 */
package com.evdazo.f3.android.module.infoa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	static class ViewHolder {
		ImageView newsIcon;
		TextView newsTitle;
		TextView newsContent;
	}

	/**
	 * The adapter's own list: setNewsList copies into it, while getNewsList returns this same
	 * instance, so callers that edit the result change what the adapter shows.
	 */
	private List<NewsListBean> newsList = new ArrayList<NewsListBean>();
	private LayoutInflater inflater;
	private NewsListUI context;
	private DisplayImageOptions options;
	

	public NewsListAdapter(NewsListUI context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Empty URIs and failed loads both show the loading placeholder; images are cached in
		// memory and on disk, decoded as RGB_565 and scaled with EXACTLY.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.framework_img_loading_90_90)
		.showImageOnFail(R.drawable.framework_img_loading_90_90)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	}

	/**
	 * Replaces the contents without calling notifyDataSetChanged, so the caller must trigger the
	 * refresh; a null argument makes addAll throw.
	 */
	public void setNewsList(List<NewsListBean> newsList) {
		this.newsList.clear();
		this.newsList.addAll(newsList);
	}

	public List<NewsListBean> getNewsList() {
		return newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.module_infoa_newsitem, null);
			holder.newsIcon = (ImageView) convertView.findViewById(R.id.news_icon);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.newsContent = (TextView) convertView.findViewById(R.id.news_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row binds its own text, colour and click listener; only icon type 1 rows show
		// and load an icon.
		holder.newsIcon.setVisibility(newsList.get(position).getIconType() == 1 ? View.VISIBLE : View.GONE);
		holder.newsTitle.setText(newsList.get(position).getTitle());
		holder.newsContent.setText(newsList.get(position).getSummary());
		// Both branches set colours because a recycled row keeps whatever colours it showed last.
		if(newsList.get(position).isRead()){
			holder.newsTitle.setTextColor(Color.GRAY);
			holder.newsContent.setTextColor(Color.GRAY);
		}else {
			holder.newsTitle.setTextColor(Color.BLACK);
			holder.newsContent.setTextColor(context.getResources().getColor(R.color.text_dark));
		}
		// Built for every row, for example "?FileID=42" appended to GET_NEWS_GetFile_PATH, and
		// passed to the detail screen even when no icon is shown.
		final String imageUrl = Constants.GET_NEWS_GetFile_PATH + "?FileID="
				+ newsList.get(position).getIconFileID();
		if (newsList.get(position).getIconType() == 1) {
			loadImage(imageUrl, holder.newsIcon);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(),
						NewsDetailUINew.class);
				// The contentID extra carries the icon file id; the detail screen reads only msgID
				// and imageUrl.
				intent.putExtra("contentID", newsList.get(position)
						.getIconFileID());
				intent.putExtra("msgID", newsList.get(position).getMsgID());
				intent.putExtra("imageUrl", imageUrl);
				Engine.startSecondActivity(context, intent);
				// Runs only on a row's first tap: it sets the bean's flag, greys the tapped title
				// at once, rebinds all rows, then asks NewsListUI to record the read state for
				// this position.
				if(!newsList.get(position).isRead()){
					newsList.get(position).setRead(true);
					TextView title =(TextView) v.findViewById(R.id.news_title);
					title.setTextColor(Color.GRAY);
					notifyDataSetChanged();
					context.updateReadInDB(position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Uses the shared ImageLoader with this adapter's options.
	 */
	private void loadImage(String url,ImageView img){
		ImageLoader.getInstance().displayImage(url, img, options);
	}
}
