/*
 * Shows a list of picture addresses full screen, one per page, with an "n/total" label kept in
 * step with the pager. onCreate reads the list and the start position from the launching intent
 * and stores the list in urls. It then attaches an adapter that builds a tap-to-close image view
 * for each page and fills it through the application's shared image loader. The adapter and the
 * label both read urls, so the list must be set before the adapter is attached.
 */
package com.dralezo.qinlaile.activity.util.ImageScaleUtil;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图
 * Pages through the pictures in extra "image_urls", starting at extra "image_index". A tap on a
 * picture closes the screen.
 */
public class ImagePagerActivity extends Activity {

	private ViewPager mPager;
	private TextView indicator;
	private List<String> urls;

	/**
	 * getSerializableExtra returns a plain Serializable, so the cast to a list of strings cannot
	 * be checked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		urls = (List<String>) getIntent().getSerializableExtra("image_urls");
		// A missing extra becomes an empty list, so getCount returns 0 instead of failing.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("image_index", 0);
		mPager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.image_indicator);
		mPager.setAdapter(new ImageAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// An out-of-range index is ignored and the pager stays on page 0.
		if (index >= 0 && index < urls.size()) {
			mPager.setCurrentItem(index);
		}
		// The label is also filled here because no page change fires when the pager stays on page
		// 0; with 3 urls and index 1 the label reads "2/3".
		showIndicator(mPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// With no pictures the label keeps the text it was laid out with.
		if (urls.size() > 0) {
			indicator.setText((position + 1) + "/" + urls.size());
		}
	}

	private class ImageAdapter extends PagerAdapter {
		private XUtilsImageLoader mImageLoader = MyApplication.getInstance().mImageLoader;

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mImageLoader.display(image, urls.get(position), false);
			// The returned view is the page key that isViewFromObject compares against.
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
