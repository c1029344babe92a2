/*
 * Shows a list of image URLs from the launching intent as swipeable full-screen pages, starting at
 * the intent's "position" and closing on any tap. The pager adapter creates one ImageView per page
 * on demand and hands it to the shared ImageLoader. Both the page-change listener and the setup at
 * the end write an "n/total" counter into the index label. The urls field is filled once in
 * onCreate, and the adapter and the listener then read it.
 */
package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.f3.ec690597.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one page each, starting at the given one (Engine.viewImage opens
 * it with the extras "urls" and "position"). A tap on a picture closes it.
 */
public class ViewImageUI extends Activity {

	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_view_image);
		urls = getIntent().getStringArrayListExtra("urls");
		// A missing extra becomes an empty list, so the pager has no pages instead of failing on
		// null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		final TextView index = (TextView) findViewById(R.id.tv_view_image_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_view_image);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page's view itself as its key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ViewImageUI.this);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The page position indexes urls directly: page 2 loads urls.get(2).
				ImageLoader.getInstance().displayImage(urls.get(position), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index.setText((position + 1) + "/" + urls.size());
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		pager.setCurrentItem(position);
		// The label is set by hand here because onPageSelected is not called when the starting
		// page is 0. For example, position 2 with five urls shows "3/5".
		index.setText((position + 1) + "/" + urls.size());
	}
}
