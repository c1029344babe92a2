/*
 * Turns a list of saved DetailBean items into list cells that show a scaled image, a title and a
 * time, with the collect-count label hidden. Cells are reused through a ViewHolder kept as each
 * view's tag. Images are handed to the shared ImageFetcher, and tapping a cell opens DetailUINew
 * with that item's identifiers. setBeans swaps the list in, and the caller must then call
 * notifyDataSetChanged for the list to redraw.
 */
package com.evdazo.f3.android.module.pica;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.f3.android.module.pica.util.ImageFetcher;
import com.evdazo.f3.android.module.pica.util.ScaleImageView;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec690597.android.R;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Starts empty so getCount returns zero before setBeans is called; setBeans replaces this
	 * reference and does not copy the list.
	 */
	private List<DetailBean> beans = new ArrayList<DetailBean>();
	private ImageFetcher mImageFetcher;

	/**
	 * Passed unchanged into every detail Intent as the "moduleType" extra.
	 */
	int moduleType;
	/**
	 * Screen width in pixels, used to size each image cell.
	 */
	private int screenWidth;

	public CollectAdapter(Context context, int moduleType,
			ImageFetcher imageFetcher, int screenWidth) {
		this.mContext = context;
		this.moduleType = moduleType;
		this.mImageFetcher = imageFetcher;
		this.screenWidth = screenWidth;
		inflater = LayoutInflater.from(context);
	}

	public List<DetailBean> getBeans() {
		return beans;
	}

	/**
	 * Only swaps the list; CollectUI.getCollect follows this with notifyDataSetChanged.
	 */
	public void setBeans(List<DetailBean> beans) {
		this.beans = beans;
	}
	
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when the list contents change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A null convertView means there is no recycled cell, so one is inflated and its child
			// views are cached in a holder; otherwise the holder comes back from the tag and
			// findViewById runs only once per cell.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.module_pica_home_item,
						null);
				holder.ivPic = (ScaleImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.ivPicBg = (ScaleImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvCollectCount = (TextView) convertView
						.findViewById(R.id.tv_collect_count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//隐藏收藏标记
			holder.tvCollectCount.setVisibility(View.GONE);
			
			final DetailBean bean = beans.get(position);
			//设置图片的高度和宽度
			holder.ivPic.setImageWidth(screenWidth / 2 + 20);

			holder.ivPic.setImageHeight(bean.getImgHeight());

			//设置图片的标题
			String title = bean.getTitle();
			// A title that is empty, null or the literal text "null" shows as empty.
			if (!StringUtil.isNullOrEmpty(title) && !"null".equals(title)) {
					holder.tvTitle.setText(bean.getTitle());
			} else {
					holder.tvTitle.setText("");
			}
			//设置图片时间
			String time = bean.getAddTime();
			// An empty or null time is set to "" explicitly, so a recycled cell never keeps the
			// previous item's text.
			if (!StringUtil.isNullOrEmpty(time)) {
				holder.tvTime.setText(time);
			} else {
				holder.tvTime.setText("");
			}
			String url = bean.getImgUrl();
			mImageFetcher.loadImage(url, holder.ivPic);
			// A new listener is set on every bind, so the captured bean and position always match
			// the item now shown in a recycled cell.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, DetailUINew.class);
					intent.putExtra("moduleType", moduleType);
					intent.putExtra("categoryId", bean.getCategoryId());
					intent.putExtra("categoryName", bean.getCategoryName());
					intent.putExtra("position", position);
					intent.putExtra("msgId", bean.getMsgId());
					intent.putExtra("time", bean.getAddTime());
					intent.putExtra("imgHeight", bean.getImgHeight());
					intent.putExtra("imgUrl", bean.getImgUrl());
					// Tells the detail screen which screen opened it, using the simple class name
					// of the context.
					intent.putExtra("className", mContext.getClass()
							.getSimpleName());
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result, so 10 dp at density
	 * 1.5 gives 15.
	 */
	public int dipToPixels(int dip) {
		final float SCALE = mContext.getResources().getDisplayMetrics().density;
		return (int) (dip * SCALE);
	}

	/**
	 * Caches a cell's child views so recycled cells skip the lookups.
	 */
	class ViewHolder {
		ScaleImageView ivPic, ivPicBg;
		TextView tvTitle, tvTime,tvCollectCount;
	}

}
