/*
 * Binds MyOrder rows to the order_item layout for the order list fragments. The fragments call
 * setData after each load, and from then on this adapter holds the caller's list itself, so later
 * changes to that list appear after notifyDataSetChanged. getView reuses row views through a
 * ViewHolder stored as each view's tag and colours the status text by order status.
 */
package com.dralezo.qinlaile.activity.associator.server_order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.MyOrder;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyOrderOneAdapter extends BaseAdapter {
	private List<MyOrder> mList = new ArrayList<MyOrder>();
	private ListView listview;
	private LayoutInflater mInflater;
	private Context context;
	private XUtilsImageLoader mImageLoader;

	public MyOrderOneAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;

	}

	public MyOrderOneAdapter(Context context, List<MyOrder> list) {
		this.context = context;
		// Keeps the given list itself rather than a copy.
		mList = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;

	}

	/**
	 * An empty list is ignored and the current one is kept. A non-empty list is stored by
	 * reference, not copied.
	 */
	public void setData(List<MyOrder> list) {
		if (list.size() != 0) {
			mList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to whatever list is held. When that is a caller's list, the caller sees the new
	 * items too. An empty argument does nothing.
	 */
	public void addData(List<MyOrder> list) {
		if (list.size() != 0) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MyOrder getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A null convertView means a new row: inflate it and cache its text views in a holder. A
		// recycled row reuses the holder it already carries.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item, parent, false);
			holder.orderTypeName = (TextView) convertView
					.findViewById(R.id.order_item_typename);
			holder.statuNameText = (TextView) convertView
					.findViewById(R.id.order_item_statuname);
			holder.addTimeText = (TextView) convertView
					.findViewById(R.id.order_item_booktime);
			holder.locationText = (TextView) convertView
					.findViewById(R.id.order_item_location);
			holder.workerNameText = (TextView) convertView
					.findViewById(R.id.order_item_workname);
			holder.workerTelText = (TextView) convertView
					.findViewById(R.id.order_item_workertel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is reset on every bind so the lookups below match. findViewWithTag checks the
		// view's own tag first, so it returns statuNameText itself.
		holder.statuNameText.setTag("statuName" + position);

		final MyOrder rep = mList.get(position);

		holder.orderTypeName.setText(rep.getOrderTypeName());
		holder.statuNameText.setText(rep.getOrderStatusName());
		// booking_time must be a numeric string. Long.valueOf throws NumberFormatException for
		// anything else, such as an empty value.
		String time = DateUtil.longToDateTime(
				Long.valueOf(rep.getOrderBookimgtime()), "yyyy-MM-dd HH:mm:ss");
		holder.addTimeText.setText(time);
		holder.locationText.setText(rep.getOrderAdress());
		// These two views are filled from the order's realname and tel fields.
		holder.workerNameText.setText(rep.getUserName());
		holder.workerTelText.setText(rep.getUserPhone());

		// 状态为0、1、8时字体为红色，其他为浅色
		if ("0".equals(rep.getOrderStatus()) || "1".equals(rep.getOrderStatus())
				|| "8".equals(rep.getOrderStatus())) {
			TextView statuName = (TextView) holder.statuNameText.findViewWithTag("statuName" + position);
			statuName.setTextColor(context.getResources().getColor(R.color.my_red));
		}else {
			TextView statuName = (TextView) holder.statuNameText.findViewWithTag("statuName" + position);
			statuName.setTextColor(context.getResources().getColor(R.color.light_color));
		}


		return convertView;
	}

	class ViewHolder {
		TextView orderTypeName;
		TextView statuNameText;
		TextView addTimeText;
		TextView locationText;
		TextView workerNameText;
		TextView workerTelText;
	}

}
