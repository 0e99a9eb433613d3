/*
 * Binds product search results to product_item rows, with a ViewHolder cached in each row. The
 * list given to the constructor can be replaced later through setData, which also triggers a
 * rebind. Each row loads the product picture through the shared image loader of MyApplication and
 * builds its texts from the SearchProductModel getters.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.SearchProductModel;

import java.util.List;

/**
 * Product search results: picture, product and shop name, price and monthly sales.
 */
public class OnlineStoreProductSearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SearchProductModel> data;

	public OnlineStoreProductSearchAdapter(Context context, List<SearchProductModel> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public void setData(List<SearchProductModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The views are inflated and cached only for a fresh row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.product_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.goodimg);
			holder.name = (TextView) convertView.findViewById(R.id.goodsname);
			holder.sales = (TextView) convertView.findViewById(R.id.goodnum);
			holder.price = (TextView) convertView.findViewById(R.id.goodprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchProductModel spm = data.get(position);
		// images is a relative path appended to a fixed shop host prefix.
		MyApplication.getInstance().mImageLoader.display(holder.img, "http://www.shop.example/" + spm.getImages(), false);
		// Product and shop name share one line, so "Tea" and "Shop A" give "Tea - Shop A". A null
		// part prints as "null".
		holder.name.setText(spm.getProduct_name() + " - " + spm.getShop_name());
		// Sales and price are shown as the server strings wrapped in fixed text. They are not
		// parsed, so any value is accepted.
		holder.sales.setText("(月售" + spm.getSales() + "份)");
		holder.price.setText("￥" + spm.getPrice());
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
		TextView sales;
		TextView price;
	}
}
