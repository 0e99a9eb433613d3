/*
 * Adapts MyRepair beans to my_repair_item rows. It uses the same data methods and row recycling as
 * MyRepairAdapter but has no branch on repair type. Every row shows statuses "0" and "1" in red,
 * fills the same text fields, formats the add time and loads the image. The visibility of the
 * address and phone rows is never set here.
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

public class PersonalRepairAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty. setData replaces this reference with the caller's list, and addData appends
	 * into whichever list is current.
	 */
	private List<MyRepair> mList = new ArrayList<MyRepair>();
	private Context context;
	private XUtilsImageLoader mImageLoader;
	private ListView listview;

	public PersonalRepairAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}

	public PersonalRepairAdapter(Context context, List<MyRepair> list) {
		this.context = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}

	public void setData(List<MyRepair> list) {
		// An empty list is ignored, which keeps the previous rows without a notification.
		if (list.size() != 0) {
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	public void addData(List<MyRepair> list) {
		if (list.size() != 0) {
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
		// A new row inflates the layout and caches its child views once; a recycled row reads the
		// holder back from its tag.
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
		// The tag is set on the status view itself, so the lookup below returns that same view.
		holder.replyNameText.setTag("replyName" + position);
		// 获取数据
		MyRepair rep = mList.get(position);
		TextView text = (TextView) holder.replyNameText
				.findViewWithTag("replyName" + position);
		// 判断状态的颜色
		if ("0".equals(rep.getRepairStatus())
				|| "1".equals(rep.getRepairStatus())) {
			text.setTextColor(context.getResources().getColor(R.color.my_red));
		} else {
			text.setTextColor(context.getResources().getColor(
					R.color.light_color));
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
		// The image URL is a fixed host prefix followed by the bean's stored path.
		mImageLoader.display(holder.img,
				"http://www.repair-host.example/" + rep.getRepairImg(), false);
		holder.phoneText.setText(rep.getRepairTel());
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
