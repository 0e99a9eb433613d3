/*
 * Binds news items to product_item rows, reusing that layout's goods-named views for title, source
 * and date. Each row keeps a ViewHolder in its tag, so recycled rows skip findViewById. setdata
 * swaps the list and triggers a rebind. The picture is loaded through the shared image loader of
 * MyApplication.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.NewsModule;
import com.dralezo.qinlaile.activity.util.DateUtil;

import java.util.List;

/**
 * News rows: cover picture, title, source and date. update_time holds epoch seconds.
 */
public class NewsAdapter extends BaseAdapter {
	private List<NewsModule> list;

	public NewsAdapter(List<NewsModule> list) {
		this.list = list;
	}

	public void setdata(List<NewsModule> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four views are cached once; a recycled row brings its
		// holder back through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.goodimg);
			holder.title = (TextView) convertView.findViewById(R.id.goodsname);
			holder.from = (TextView) convertView.findViewById(R.id.goodnum);
			holder.time = (TextView) convertView.findViewById(R.id.goodprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsModule mode = list.get(position);
		// cover_photo is a relative path appended to a fixed host prefix.
		MyApplication.getInstance().mImageLoader.display(holder.img, "http://www.homeservice.example/" + mode.cover_photo, false);
		holder.title.setText(mode.title);
		holder.from.setText(mode.news_from);
		// Long.valueOf requires update_time to be all decimal digits, for example "1500000000";
		// any other text makes it throw.
		holder.time.setText(DateUtil.longToDateTime(Long.valueOf(mode.update_time), "yyyy-MM-dd"));
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView title;
		TextView from;
		TextView time;
	}
}
