/*
 * Adapts a list of MyRepair beans to rows of the my_repair_item layout for AllRepairFragment's
 * list. setData swaps in the caller's list object and addData appends to the current list; both
 * skip an empty list and otherwise notify the view. getView reuses rows through a ViewHolder and
 * shows or hides the address and phone rows by repair type. It also colours the status by type and
 * status code, formats the add time and loads the image.
 */
package com.dralezo.qinlaile.activity.associator.my_repair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.MyRepair;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyRepairAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 before setData. setData replaces this reference rather than
	 * copying the list, so later changes the caller makes to its list appear here on the next
	 * notify.
	 */
	private List<MyRepair> mList = new ArrayList<MyRepair>();
	private Context context;
	private XUtilsImageLoader mImageLoader;
	private ListView listview;

	public MyRepairAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}

	public MyRepairAdapter(Context context, List<MyRepair> list) {
		this.context = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}

	public void setData(List<MyRepair> list) {
		// An empty list is ignored, which keeps the previous rows and sends no notification.
		if (list.size() != 0) {
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	public void addData(List<MyRepair> list) {
		if (list.size() != 0) {
			// Appends into whatever list is current, which after setData is the caller's own list.
			this.mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public MyRepair getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout once and caches its child views in a holder stored as the
		// row's tag; a recycled row takes the holder back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_repair_item, parent,
					false);
			holder.repairType = (TextView) convertView
					.findViewById(R.id.repair_item_typename);
			holder.replyNameText = (TextView) convertView
					.findViewById(R.id.repair_item_statuname);
			holder.addTimeText = (TextView) convertView
					.findViewById(R.id.repair_item_time);
			holder.locationText = (TextView) convertView
					.findViewById(R.id.repair_item_location);
			holder.descText = (TextView) convertView
					.findViewById(R.id.repair_item_desc);
			holder.img = (ImageView) convertView
					.findViewById(R.id.repair_item_img);
			holder.rela = (RelativeLayout) convertView
					.findViewById(R.id.location_relati);
			holder.phoneRela = (RelativeLayout) convertView
					.findViewById(R.id.phone_relati);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.repair_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each tag is set on the holder's own view, and a view matches its own tag first, so the
		// findViewWithTag calls below return that same view.
		holder.rela.setTag("rel" + position);
		holder.phoneRela.setTag("phonerel" + position);
		holder.replyNameText.setTag("replyName" + position);
		// 获取数据
		MyRepair rep = mList.get(position);
		// 判断报修类型，隐藏地址和电话
		if ("1".equals(rep.getRepairtype())) {
			RelativeLayout rel = (RelativeLayout) holder.rela
					.findViewWithTag("rel" + position);
			rel.setVisibility(View.GONE);
			// 如果是公共报修隐藏电话
			RelativeLayout phonerel = (RelativeLayout) holder.phoneRela
					.findViewWithTag("phonerel" + position);
			phonerel.setVisibility(View.GONE);
			TextView text = (TextView) holder.replyNameText
					.findViewWithTag("replyName" + position);
			// 判断状态的颜色
			if ("0".equals(rep.getRepairStatus())) {
				text.setTextColor(context.getResources().getColor(
						R.color.my_red));
			} else {
				text.setTextColor(context.getResources().getColor(
						R.color.light_color));
			}
		} else {
			// 如果是个人报修显示信息
			RelativeLayout rel = (RelativeLayout) holder.rela
					.findViewWithTag("rel" + position);
			rel.setVisibility(View.VISIBLE);
			TextView text = (TextView) holder.replyNameText
					.findViewWithTag("replyName" + position);
			// 如果是个人报修显示电话
			RelativeLayout phonerel = (RelativeLayout) holder.phoneRela
					.findViewWithTag("phonerel" + position);
			phonerel.setVisibility(View.VISIBLE);
			// 判断状态的颜色
			if ("0".equals(rep.getRepairStatus())
					|| "1".equals(rep.getRepairStatus())) {
				text.setTextColor(context.getResources().getColor(
						R.color.my_red));
			} else {
				text.setTextColor(context.getResources().getColor(
						R.color.light_color));
			}
		}
		// 设置数据
		holder.repairType.setText(rep.getRepairTypeName());
		holder.replyNameText.setText(rep.getRepairStatusName());
		// 转换时间
		String addTime = rep.getRepairAddtime();
		// 先转换成整型
		String time = DateUtil.longToDateTime(Long.valueOf(addTime),
				"yyyy-MM-dd HH:mm:ss");
		holder.addTimeText.setText(time);
		holder.locationText.setText(rep.getRepairAdress());
		holder.descText.setText(rep.getRepairDes());
		holder.phoneText.setText(rep.getRepairTel());
		// The bean's stored image path is appended to a fixed host prefix to form the full URL.
		mImageLoader.display(holder.img,
				"http://www.repair-host.example/" + rep.getRepairImg(), false);
		return convertView;
	}

	class ViewHolder {
		TextView addTimeText;
		TextView replyNameText;
		TextView locationText;
		TextView descText;
		TextView phoneText;
		TextView repairType;
		ImageView img;
		RelativeLayout rela;
		RelativeLayout phoneRela;
	}
}
