/*
 * Lists every image path in the device's media store, newest first, in a grid of 100 dp tiles, and
 * lets the user check several. Each tap checks the total against the pictures already in
 * Bimp.tempSelectBitmap and unchecks the tap that pushes it past nine. The top-right button
 * appends each checked path to Bimp.tempSelectBitmap, notifies NotifyCallBackManager's listeners,
 * and closes the screen.
 */
package com.evdazo.f3.android.module.snsc.ui;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evdazo.f3.android.corea.listener.NotifyCallBackManager;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.snsc.adapter.Bimp;
import com.evdazo.f3.android.module.snsc.entity.LocalImageEntity;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.ScreenUtils;
import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's albums for a topic (extra isTopic) into Bimp.tempSelectBitmap,
 * nine at most in all, and tells NotifyCallBackManager.
 */
public class AlbumPhotosActivity extends UI implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	private List<String> mPaths = new ArrayList<String>();

	@Override
	public void initUIResource() {
		setContentView(R.layout.module_snsc_album_photos);
		super.initUIResource();
		tbSetBarTitleText(getString(R.string.sns_album_title));
		tbSetButtonRightText(getString(R.string.sns_album_done));
		tbGetButtonRight().setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gv_album);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void initUIData() {
		// Only the DATA column, the file path, is read. Ordering by DATE_ADDED descending puts the
		// newest pictures first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested.
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		final int size = ScreenUtils.dip2px(this, 100);
		// A resource id of 0 works here because getView builds its own ImageView and never
		// inflates a layout.
		mGridView.setAdapter(new ArrayAdapter<String>(this, 0, mPaths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled tile is reused as it is. Only a new tile gets its size, crop, padding
				// and background.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(getContext());
					iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setPadding(6, 6, 6, 6);
					iv.setBackgroundResource(R.drawable.module_snsc_album_item);
				}
				ImageLoader.getInstance().displayImage("file://" + getItem(position), iv);
				return iv;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The checked count already includes the tap being handled. For example, with 7 pictures
		// already chosen, checking a third tile gives 3 + 7 = 10 > 9, so that tile is unchecked
		// again and a toast is shown.
		if (mGridView.getCheckedItemCount() + Bimp.tempSelectBitmap.size() > 9) {
			mGridView.setItemChecked(position, false);
			EasyToast.showShort(R.string.sns_album_max);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_right) {
			// Positions are walked in grid order, so pictures are added newest first, not in the
			// order they were tapped.
			SparseBooleanArray checked = mGridView.getCheckedItemPositions();
			for (int i = 0; i < mPaths.size(); i++) {
				if (checked.get(i)) {
					LocalImageEntity image = new LocalImageEntity();
					image.setImagePath(mPaths.get(i));
					image.setThumbnailPath(mPaths.get(i));
					Bimp.tempSelectBitmap.add(image);
				}
			}
			// Listeners are told only after every checked picture has been added.
			NotifyCallBackManager.notifyAllListeners();
			finish();
		}
		// super.onClick still runs for every view, the done button included, after finish().
		super.onClick(v);
	}
}
