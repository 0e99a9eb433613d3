/*
 * Shows one payment record per row: success or failure status, amount with a currency sign, months
 * paid, end date and creation time. Each PropertyModel field is formatted into the record_item
 * layout.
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
import com.dralezo.qinlaile.activity.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PaymentRecordAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor argument, so the initial empty list is only a default before
	 * construction finishes.
	 */
	private List<PropertyModel> mData = new ArrayList<PropertyModel>();

	public PaymentRecordAdapter(List<PropertyModel> list, Context context) {
		mData = list;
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
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no earlier row's
		// state carries over.
		View view = mInflater.inflate(R.layout.record_item, parent, false);

		TextView statusText = (TextView) view.findViewById(R.id.payment_status);
		TextView priceText = (TextView) view.findViewById(R.id.payment_price);
		TextView mouthText = (TextView) view.findViewById(R.id.payment_month);
		TextView stopText = (TextView) view.findViewById(R.id.stop);
		TextView timeText = (TextView) view.findViewById(R.id.time);

		PropertyModel mode = mData.get(position);
		String statusStr = "缴费成功";
		// Only the value "0" counts as failure; any other value, null included, shows success.
		if ("0".equals(mode.pay_status)) {
			statusStr = "缴费失败";
		}
		statusText.setText(statusStr);
		priceText.setText("￥" + mode.price);
		
		// Skips both the empty string and the literal text "null". Any other non-numeric value
		// makes Long.valueOf throw NumberFormatException.
		if(!"null".equals(mode.end_time)&&!"".equals(mode.end_time)){
			stopText.setText(DateUtil.longToDateTime(Long.valueOf(mode.end_time),"yyyy-MM-dd"));
		}

		mouthText.setText(mode.paid_month);
		
		if(!"null".equals(mode.create_time)&&!"".equals(mode.create_time)){
			timeText.setText(DateUtil.longToDateTime(Long.valueOf(mode.create_time),"yyyy-MM-dd  HH:mm:ss"));
		}
		return view;
	}
}
