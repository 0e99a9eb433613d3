/*
 * Shows one property per row, listing phone, name, address and floor area from the PropertyModel
 * at each position.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.PropertyModel;

import java.util.ArrayList;
import java.util.List;

public class PropertyAdapter extends BaseAdapter {
	private Context  context;
	
	private LayoutInflater mInflater;
	private List<PropertyModel> mData = new ArrayList<PropertyModel>();
	
	public PropertyAdapter(List<PropertyModel> Data,Context context) {
		// The given list is stored as is; getCount and getView index it directly.
		mData = Data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public PropertyModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so no state carries
		// over between rows.
		View view = mInflater.inflate(R.layout.myproperty_item, parent, false);

		TextView phoneText = (TextView) view.findViewById(R.id.item_phone);
		TextView nameText = (TextView) view.findViewById(R.id.item_name);
		TextView addressText = (TextView) view.findViewById(R.id.address);
		TextView areaText = (TextView) view.findViewById(R.id.area);

		PropertyModel mode = mData.get(position);
		phoneText.setText(mode.phoneNum);
		nameText.setText(mode.name);
		addressText.setText(mode.address);
		// The area value is shown as given with a "㎡" suffix, e.g. 89 becomes "89㎡".
		areaText.setText(mode.acreage+"㎡");
		return view;
	}
}
