/*
 * Shows a list of property records for fee payment, one row per PropertyModel, and passes taps on
 * each row's buttons to click listeners that the owning screen assigns to the public fields. Each
 * of the four action views gets its listener plus a tag holding the row position as a string, so
 * one shared listener can parse the tag and call getItem to find the record. setData swaps the
 * whole list and refreshes. The listeners should be set before rows are drawn, because getView
 * copies whichever listener is present when it binds a row.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.PropertyModel;
import com.dralezo.qinlaile.activity.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PropertyPaymentAdapter extends BaseAdapter{
	
	private List<PropertyModel> mData = new ArrayList<PropertyModel>();
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Public so the owning screen can assign them; a null value leaves the matching view without a
	 * click handler.
	 */
	public OnClickListener paymentListener;
	public OnClickListener delectListener;
	public OnClickListener alterLintener;
	public OnClickListener recordListener;
	
	public PropertyPaymentAdapter(List<PropertyModel> mDatas, Context context){
		mData = mDatas;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show up on the next
	 * refresh.
	 */
	public void setData(List<PropertyModel> data){
		mData=data;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is never reused, so no listener or
		// tag carries over from another position.
		convertView = mInflater.inflate(R.layout.propertypayment_item, parent, false);
		
		//记录
		TextView recordText = (TextView)convertView.findViewById(R.id.record);
		recordText.setOnClickListener(recordListener);
		recordText.setTag(position+"");
		
		//立即缴费
		TextView topaymentText = (TextView)convertView.findViewById(R.id.topayment);
		topaymentText.setOnClickListener(paymentListener);
		topaymentText.setTag(position+"");
		
		//删除
		TextView delText = (TextView)convertView.findViewById(R.id.delect);
		delText.setOnClickListener(delectListener);
		delText.setTag(position+"");
		
		//修改用户信息
		TextView alterText = (TextView)convertView.findViewById(R.id.alter_home_name);
		alterText.setOnClickListener(alterLintener);
		alterText.setTag(position+"");
		
		TextView query_name = (TextView)convertView.findViewById(R.id.query_name);
		TextView phone = (TextView)convertView.findViewById(R.id.phone);
		TextView address = (TextView)convertView.findViewById(R.id.address);
		TextView area = (TextView)convertView.findViewById(R.id.area);
		TextView payment = (TextView)convertView.findViewById(R.id.payment);
		TextView home_name = (TextView)convertView.findViewById(R.id.home_name);
		TextView paytime = (TextView)convertView.findViewById(R.id.payment);
		
		PropertyModel mode = mData.get(position);
		// The paid-until text is written only when end_time holds a value; null, the text "null"
		// or an empty string leaves the layout's own text in place. Otherwise end_time must parse
		// as a long, or Long.valueOf throws NumberFormatException.
		if(mode.end_time!=null &&!"null".equals(mode.end_time)&&!"".equals(mode.end_time)){
			paytime.setText("已缴纳至"+DateUtil.longToDateTime(Long.valueOf(mode.end_time), "yyyy-MM-dd"));
		}
		query_name.setText(mode.name);
		phone.setText(mode.phoneNum);
		address.setText(mode.address);
		// Area is shown with a square-metre sign, so 89.5 becomes "89.5㎡".
		area.setText(mode.acreage+"㎡");
		home_name.setText(mode.nickname);
		
		return convertView;
	}

}
