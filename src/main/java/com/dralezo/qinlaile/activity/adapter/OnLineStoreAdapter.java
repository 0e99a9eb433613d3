/*
 * Shows one row per store from a JSON array of store objects, filling name, score, sales, delivery
 * fee, minimum order, distance, logo and a five-star bar. The owner supplies the array through the
 * constructor or setData and assigns onClickListener. getView binds each row from the object at
 * its position. Each object travels on the logo and content views as a tag, so one shared listener
 * can tell which store was tapped. getItem and getItemId carry no data.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnLineStoreAdapter extends BaseAdapter {
	
	/**
	 * Never null after construction or setData: a null argument is replaced by an empty array, so
	 * getCount returns 0 instead of failing.
	 */
	private JSONArray data;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	
	/**
	 * Read on every getView call, so it must be assigned before rows are bound; rows bound while
	 * it is null get no click handling on the logo or content area.
	 */
	public View.OnClickListener onClickListener;
	
	public OnLineStoreAdapter(Context context, JSONArray data){
		mInflater = LayoutInflater.from(context);
		if(data == null){
			this.data = new JSONArray();
		}else{
			this.data = data;
		}
		
	}
	
	@Override
	public int getCount() {
		return (data == null) ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		// Always null; the row's JSON object is reached through the view tags set in getView.
		return null;
	}
	
	/**
	 * Replaces the whole array (null becomes empty) and asks the list to redraw every visible row
	 * from the new data.
	 */
	public void setData(JSONArray data){
		if(data == null){
			this.data = new JSONArray();
		}else{
			this.data = data;
		}
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		ViewHolder viewHolder;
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
		
		try {
			if(data != null || data.length() > 0){
				// Any missing key or wrong type throws JSONException, which is caught below;
				// binding stops at that field and the row is still returned.
				JSONObject json = data.getJSONObject(position);
				
				viewHolder.name.setText(json.getString("company_name"));
				viewHolder.store_img.setTag(json);
				viewHolder.store_img.setOnClickListener(onClickListener);
				viewHolder.content_layout.setTag(json);
				viewHolder.content_layout.setOnClickListener(onClickListener);
				viewHolder.evaluate.setText(json.getString("score") + "分");
				viewHolder.distance.setText(json.getString("distance"));
				viewHolder.count.setText("(总销量"+ json.getString("monthSellNum")+"份)");
				// When the value is "1", a free-shipping threshold applies. A threshold of "0.00"
				// shows the fee as 0. Otherwise the fee is shown with the threshold appended, e.g.
				// fee 5 and threshold 30 give "5（满30免）".
				String is_set_free_shipping = json.getString("is_set_free_shipping");
				if("1".equals(is_set_free_shipping)){
					String free_shipping_money = json.getString("free_shipping_money");
					if ("0.00".equals(free_shipping_money)) {
						viewHolder.peisong_price.setText("0");
					} else {
						viewHolder.peisong_price.setText(json.getString("delivery_fee") + "（满" + free_shipping_money + "免）");
					}
				}else{
					viewHolder.peisong_price.setText(json.getString("delivery_fee"));
				}
				viewHolder.qisong_price.setText(json.getString("lowest_price"));
				MyApplication.getInstance().mImageLoader.display(viewHolder.store_img, "http://www.shop.example/" + json.getString("logo"), false);
				
				// Integer division maps a 0–100 percentage to 0–5 lit stars, e.g. 73 / 20 = 3
				// lights the first three. Any quotient above 5 matches no case and leaves the
				// stars as they were.
				int score = json.getInt("percent") / 20;
				switch (score) {
				// A quotient of 0 still lights the first star, the same as 1.
				case 0:
					viewHolder.start1.setSelected(true);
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
				
			}
			
		} catch (JSONException e) {
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views; the instance lives in the row view's tag.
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
