/*
 * Binds MyOrder items to order_item rows of a ListView, reusing row views through a ViewHolder
 * kept as each row's tag. Data arrives through the second constructor, through setData, which
 * swaps in the caller's list object, or through addData, which appends to whichever list is
 * currently held.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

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
	/**
	 * Starts empty so getCount is 0 before any data arrives; setData replaces this reference with
	 * the caller's list instead of copying it.
	 */
	private List<MyOrder> mList=new ArrayList<>();
	private Context context;
	private ListView listview;
	private LayoutInflater mInflater;
	private XUtilsImageLoader mImageLoader;

	public MyOrderOneAdapter(Context context){
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		this.mImageLoader=MyApplication.getInstance().mImageLoader;
	}
	public MyOrderOneAdapter(Context context, List<MyOrder> list){
		this.context=context;
		this.mList=list;
		this.mInflater=LayoutInflater.from(context);
		this.mImageLoader=MyApplication.getInstance().mImageLoader;
	}
	/**
	 * 将数据进行修改或统一添加
	 * @param list
	 */
	public void setData(List<MyOrder> list){
		// An empty list is ignored and the old one kept, so a caller that clears a shared list
		// must call notifyDataSetChanged itself.
		if(list.size()!=0){
			this.mList=list;
			notifyDataSetChanged();
		}

	}
	/**
	 * 将数据进行追加
	 * @param list
	 */
	public void addData(List<MyOrder> list){
		// Appends into the list currently held, which after setData is the caller's own object.
		if(list.size()!=0){
			this.mList.addAll(list);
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
		// The id is the row position, not the order's id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item, parent, false);
			holder.orderTypeName=(TextView)convertView.findViewById(R.id.order_item_typename);
			holder.statuNameText=(TextView)convertView.findViewById(R.id.order_item_statuname);
			holder.addTimeText=(TextView)convertView.findViewById(R.id.order_item_booktime);
			holder.locationText=(TextView)convertView.findViewById(R.id.order_item_location);
			holder.workerNameText=(TextView)convertView.findViewById(R.id.order_item_workname);
			holder.workerTelText=(TextView)convertView.findViewById(R.id.order_item_workertel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag lets the lookups below find the status view; findViewWithTag also checks the
		// view itself, so it returns this same statuNameText.
		holder.statuNameText.setTag("statuName"+position);
		final MyOrder rep=mList.get(position);
		holder.orderTypeName.setText(rep.getOrderTypeName());
		holder.statuNameText.setText(rep.getOrderStatusName());
		// The booking time must be a numeric string; non-numeric text makes Long.valueOf throw
		// NumberFormatException.
		String time = DateUtil.longToDateTime(Long.valueOf(rep.getOrderBookimgtime()), "yyyy-MM-dd HH:mm:ss");
		holder.addTimeText.setText(time);
		holder.locationText.setText(rep.getOrderAdress());
		holder.workerNameText.setText(rep.getWorker_Name());
		holder.workerTelText.setText(rep.getOrderTel());
		// Status "0" or "1" is drawn in my_red, any other in light_color; both branches set a
		// colour so a reused row never keeps the previous row's.
		if("0".equals(rep.getOrderStatus())||"1".equals(rep.getOrderStatus())){
			TextView statuName=(TextView)holder.statuNameText.findViewWithTag("statuName"+position);
			statuName.setTextColor(context.getResources().getColor(R.color.my_red));
		}else{
			TextView statuName=(TextView)holder.statuNameText.findViewWithTag("statuName"+position);
			statuName.setTextColor(context.getResources().getColor(R.color.light_color));
		}
		return convertView;
	}
	/**
	 * Holds the six text views found once per newly inflated row.
	 */
	class ViewHolder{
		TextView statuNameText,addTimeText,locationText,workerNameText,workerTelText,orderTypeName ;
	}
}
