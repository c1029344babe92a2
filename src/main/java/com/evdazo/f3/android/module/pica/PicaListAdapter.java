/*
 * Shows picture list entries in two-column-width cells: each row gets an image scaled to half the
 * screen width, a title, a time and a favourites count. Rows are reused through a ViewHolder
 * stored as the view tag, and the image is loaded through the shared ImageFetcher. A tap opens
 * DetailUINew with the entry's fields and the list position as intent extras.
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

public class PicaListAdapter extends BaseAdapter{
	
	/**
	 * Starts empty, so getCount is 0 until setmPicaLists supplies a list.
	 */
	private List<PicaListBean> mPicaLists = new ArrayList<PicaListBean>();
	private Context mContext;
	private ImageFetcher mImageFetcher;
	private int screenWidth;
	private LayoutInflater inflater;
	private int moduleType;

	public PicaListAdapter( Context pContext,ImageFetcher mImageFetcher,int moduleType,int screenWidth ){
		mContext = pContext;
		this.mImageFetcher = mImageFetcher;
		this.moduleType = moduleType;
		this.screenWidth = screenWidth;
		inflater = LayoutInflater.from(mContext);
	}

	public List<PicaListBean> getmPicaLists() {
		return mPicaLists;
	}

	/**
	 * Swaps the reference without notifying the view; callers must call notifyDataSetChanged for
	 * the list to redraw.
	 */
	public void setmPicaLists(List<PicaListBean> mPicaLists) {
		this.mPicaLists = mPicaLists;
	}

	@Override
	public int getCount() {
		return mPicaLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicaLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		final PicaListBean bean = mPicaLists.get(position);
		ViewHolder holder = null;
		
		// A new row inflates the layout and caches its child views in a ViewHolder tag; a recycled
		// row reuses that tag, so findViewById runs once for each row view.
		if( convertView==null ) {
			holder = new ViewHolder();  
			convertView = inflater.inflate(R.layout.module_pica_home_item, null);
			
			holder.ivPic = (ScaleImageView)convertView.findViewById(R.id.iv_pic);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tvCollectCount = (TextView)convertView.findViewById(R.id.tv_collect_count);
			convertView.setTag(holder);
			
        }else {  
        	holder = (ViewHolder)convertView.getTag(); 
        }  
		
		holder = (ViewHolder)convertView.getTag(); 
		
		
		try {
			
			// Scales the image height by target width over source width: screen 1080 gives 540, so
			// an 800 x 600 image shows 405 px high. A zero width gives a float infinity rather
			// than an exception.
			float realImgSize = screenWidth / 2 * 1.0f;
			float getImgSize = bean.getImgWidth() * 1.0f;
			float ratio =  realImgSize/ getImgSize;
			int getImgHight = bean.getImgHeight() ;
			int newImgHight = (int) ( ratio*getImgHight) ;
			
			// The width set here is half the screen plus 20, while the height above was scaled to
			// exactly half the screen width.
			holder.ivPic.setImageWidth(screenWidth / 2+20);
			holder.ivPic.setImageHeight(newImgHight);
			
			String title = bean.getTitle();
			// A title stored as the literal text "null" shows as empty, as an empty one does.
			if (!StringUtil.isNullOrEmpty(title) && !"null".equals(title)) {
				holder.tvTitle.setText(bean.getTitle());
			} else {
				holder.tvTitle.setText("");
			}
			
			String time = bean.getAddTime();
			if (!StringUtil.isNullOrEmpty(time)) {
				holder.tvTime.setText(time);
			} else {
				holder.tvTime.setText("");
			}
			
			int collectCount = bean.getFavoritesCount();
			// Concatenating with "" turns the int count into text; passing the int itself would be
			// read as a string resource id.
			holder.tvCollectCount.setText(""+collectCount);
			
			// The image is loaded into the reused view on every bind, so a recycled row receives
			// this entry's picture.
			mImageFetcher.loadImage(bean.getImgUrl(), holder.ivPic);

			// A new listener is set on each bind, replacing the one from the entry the row last
			// showed.
			convertView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,DetailUINew.class);
					intent.putExtra("moduleType",moduleType);
					intent.putExtra("categoryId",bean.getCategoryId());
					intent.putExtra("categoryName", bean.getCategoryName());
					// Sends the list position with the other extras; the listener captures the
					// parameter, so it must stay effectively final.
					intent.putExtra("position", position);
					intent.putExtra("msgId",bean.getMsgId());
					intent.putExtra("time", bean.getAddTime());
					intent.putExtra("imgHeight",bean.getImgHeight());
					intent.putExtra("imgUrl", bean.getImgUrl());
					// Passes the simple class name of the starting context as an extra.
					intent.putExtra("className", mContext.getClass().getSimpleName());
					mContext.startActivity(intent);
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		return convertView;
	}
	
	/**
	 * Multiplies by the display density and truncates toward zero: 10 dip at density 1.5 gives 15
	 * pixels.
	 */
	public int  dipToPixels(int dip) {
		float SCALE = mContext.getResources().getDisplayMetrics().density;
		return (int) (dip * SCALE );
	}

	/**
	 * Holds a row's child views so a recycled row can be rebound without looking them up again.
	 */
	class ViewHolder{
		ScaleImageView ivPic;
		TextView tvTitle;
		TextView tvTime;
		TextView tvCollectCount;
	}
}
