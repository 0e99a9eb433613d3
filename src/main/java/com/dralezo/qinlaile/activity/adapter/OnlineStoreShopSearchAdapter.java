/*
 * Shows store search results as list rows, using the same row layout as the JSON store list but
 * reading each row from a SearchShopModel. The owner passes the list in the constructor or
 * replaces it with setData, which redraws. getView fills text fields, the delivery-fee text, the
 * logo and a star bar from the model at that position. The model is set as the logo's tag, and the
 * content area's tag is the whole list.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.SearchShopModel;

import java.util.List;

public class OnlineStoreShopSearchAdapter extends BaseAdapter {
	
	/**
	 * May be null: getCount treats null as 0 rows. getItem and getView index it directly, so they
	 * are only called while it holds items.
	 */
	public List<SearchShopModel> data;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	
	public View.OnClickListener onClickListener;
	
	public OnlineStoreShopSearchAdapter(Context context, List<SearchShopModel> data){
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, then redraws. Later changes the caller
	 * makes to that list show only after another notifyDataSetChanged.
	 */
	public void setData(List<SearchShopModel> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Constant 0 for every row.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row gets its child views looked up once and cached in the tag. Recycled rows
		// reuse the cached holder.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.onlinestore_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);
			viewHolder.peisong_price = (TextView) convertView.findViewById(R.id.peisong_price);
			viewHolder.qisong_price = (TextView) convertView.findViewById(R.id.qisong_price);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
			viewHolder.store_img = (ImageView) convertView.findViewById(R.id.store_img);
			viewHolder.start1 = (ImageView) convertView.findViewById(R.id.start1);
			viewHolder.start2 = (ImageView) convertView.findViewById(R.id.start2);
			viewHolder.start3 = (ImageView) convertView.findViewById(R.id.start3);
			viewHolder.start4 = (ImageView) convertView.findViewById(R.id.start4);
			viewHolder.start5 = (ImageView) convertView.findViewById(R.id.start5);
			viewHolder.content_layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
			SearchShopModel ssm = data.get(position);
			viewHolder.name.setText(ssm.getCompany_name());
			viewHolder.store_img.setTag(ssm);
			viewHolder.content_layout.setTag(data);
			// The score is shown as text with a "分" suffix and is also parsed below to choose how
			// many stars to light.
			viewHolder.evaluate.setText(ssm.getScore() + "分");
			viewHolder.distance.setText(ssm.getDistance());
			viewHolder.count.setText("(月售"+ ssm.getSales()+"份)");
			viewHolder.qisong_price.setText(ssm.getLowest_price());
			// This first assignment is replaced in both branches of the free-shipping check that
			// follows.
			viewHolder.peisong_price.setText(ssm.getDelivery_fee());
			//是否设置满多少免配送费
			String is_set_free_shipping = ssm.getIs_set_free_shipping();
			if("1".equals(is_set_free_shipping)){
				String free_shipping_money = ssm.getFree_shipping_money();
				// A threshold of "0.00" shows the fee as 0. Any other threshold is appended, e.g.
				// fee 3 and threshold 20 give "3（满20免）".
				if ("0.00".equals(free_shipping_money)) {
					viewHolder.peisong_price.setText("0");
				} else {
					viewHolder.peisong_price.setText(ssm.getDelivery_fee() + "（满" + free_shipping_money + "免）");
				}
			}else{
				viewHolder.peisong_price.setText(ssm.getDelivery_fee());
			}
			MyApplication.getInstance().mImageLoader.display(viewHolder.store_img, "http://www.shop.example/" + ssm.getLogo(), false);
				
			// Integer.parseInt throws NumberFormatException for a score such as "4.5" or an empty
			// value, and nothing here catches it. Scores 0–5 light that many stars; any other
			// integer changes no star.
			int score = Integer.parseInt(ssm.getScore());
			switch (score) {
			case 0:
				viewHolder.start1.setSelected(false);
				viewHolder.start2.setSelected(false);
				viewHolder.start3.setSelected(false);
				viewHolder.start4.setSelected(false);
				viewHolder.start5.setSelected(false);
				break;
			case 1:
				viewHolder.start1.setSelected(true);
				viewHolder.start2.setSelected(false);
				viewHolder.start3.setSelected(false);
				viewHolder.start4.setSelected(false);
				viewHolder.start5.setSelected(false);
				break;
			case 2:
				viewHolder.start1.setSelected(true);
				viewHolder.start2.setSelected(true);
				viewHolder.start3.setSelected(false);
				viewHolder.start4.setSelected(false);
				viewHolder.start5.setSelected(false);
				break;
			case 3:
				viewHolder.start1.setSelected(true);
				viewHolder.start2.setSelected(true);
				viewHolder.start3.setSelected(true);
				viewHolder.start4.setSelected(false);
				viewHolder.start5.setSelected(false);
				break;
			case 4:
				viewHolder.start1.setSelected(true);
				viewHolder.start2.setSelected(true);
				viewHolder.start3.setSelected(true);
				viewHolder.start4.setSelected(true);
				viewHolder.start5.setSelected(false);
				break;
			case 5:
				viewHolder.start1.setSelected(true);
				viewHolder.start2.setSelected(true);
				viewHolder.start3.setSelected(true);
				viewHolder.start4.setSelected(true);
				viewHolder.start5.setSelected(true);
				break;
	
			default:
				break;
			}
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views, stored as the row view's tag.
	 */
	private class ViewHolder {
		
		public TextView name;
		public TextView evaluate;
		public TextView count;
		public TextView qisong_price;
		public TextView peisong_price;
		public TextView distance;
		public ImageView store_img;
		public ImageView start1;
		public ImageView start2;
		public ImageView start3;
		public ImageView start4;
		public ImageView start5;
		public RelativeLayout content_layout;
	}

}
