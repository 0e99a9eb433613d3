/*
 * Lists the user's delivery addresses and highlights the one whose is_default is "1" with a green
 * background and white text, while the others get a white background and dark text. While binding
 * rows, it also saves the default address in preferences under "default_address", using
 * noDefaultYet to save "null" until a default row has been bound. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.ReceiptAddress;
import com.dralezo.qinlaile.activity.util.SHPUtils;

import java.util.ArrayList;
import java.util.List;

public class ReceiptAddressAdapter extends BaseAdapter{
	
	private List<ReceiptAddress> mData = new ArrayList<ReceiptAddress>();
	private LayoutInflater mInflater;
	private View view;
	private Context context;
	private Activity activity;
	/**
	 * Starts true and becomes false once a default row is bound. setData resets it for the new
	 * list.
	 */
	private boolean noDefaultYet = true;
	
	/**
	 * mData starts as an empty list, so no rows show until setData supplies one.
	 */
	public ReceiptAddressAdapter(Activity activity){
		this.activity = activity;
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}
	
	public void setData(List<ReceiptAddress> mData) {
		this.mData = mData;
		// Reset so the new list is judged only on its own rows, not on a default found in the
		// previous list.
		noDefaultYet = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ReceiptAddress getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.address_item, parent, false);
			holder.NameText = (TextView) convertView.findViewById(R.id.address_item_name);
			holder.locationText = (TextView) convertView.findViewById(R.id.address_item_location);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.address_item_root);
			holder.phoneText = (TextView) convertView.findViewById(R.id.address_item_phone);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ReceiptAddress address = mData.get(position);
		
		// Putting the literal first means a null is_default does not throw; it simply counts as
		// not default.
		if("1".equals(address.getIs_default())){
			// 更改背景为绿色
			holder.root.setBackgroundColor(activity.getResources().getColor(R.color.green));
			// 字改为白色
			holder.NameText.setTextColor(activity.getResources().getColor(R.color.really_white));
			holder.locationText.setTextColor(activity.getResources().getColor(R.color.really_white));
			holder.phoneText.setTextColor(activity.getResources().getColor(R.color.really_white));
			
			// Cleared before the check below, so the default row saves its own address and not
			// "null". If position 2 is the default, binding rows 0 and 1 saves "null" each time,
			// row 2 saves its address, and later binds leave it in place.
			noDefaultYet = false;
			
			// 保存默认地址
			SHPUtils.saveParame(activity, "default_address", address.getAllAddress());
			
		}else{
			// 其他的收货地址恢复背景
			holder.root.setBackgroundColor(activity.getResources().getColor(R.color.really_white));
			// These resets are needed because a recycled row that once showed the default would
			// otherwise keep its green background and white text.
			holder.NameText.setTextColor(activity.getResources().getColor(R.color.deep_black));
			holder.locationText.setTextColor(activity.getResources().getColor(R.color.deep_black));
			holder.phoneText.setTextColor(activity.getResources().getColor(R.color.deep_black));
		}
		// 无默认地址时
		if(noDefaultYet){
			// Until a default row of this list has been bound, every bind saves the text "null".
			SHPUtils.saveParame(activity, "default_address", "null");
		}
		
		holder.locationText.setText(address.getAllAddress());
		holder.NameText.setText(address.getReceiptName());
		holder.phoneText.setText(address.getPhoneNum());
		return convertView;
	}
	
	class ViewHolder {
		public TextView NameText;
		public TextView locationText;
		public TextView phoneText;
		public RelativeLayout root;
	}
}
