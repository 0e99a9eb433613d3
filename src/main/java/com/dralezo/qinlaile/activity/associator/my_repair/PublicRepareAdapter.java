/*
 * Binds repair records to rows of the my_repair_item layout for a ListView. Rows are recycled
 * through a ViewHolder kept as the view's tag, so child views are looked up only when a row is
 * first inflated. setData swaps in the caller's list by reference, and addData appends to
 * whichever list is current; each then calls notifyDataSetChanged. Each bind sets the type name,
 * the status name and its colour, the formatted add time, the address, the description and an
 * image loaded through the application's shared loader.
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

public class PublicRepareAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 until data arrives.
	 */
	private List<MyRepair> mList = new ArrayList<MyRepair>();
	private ListView listview;
	private XUtilsImageLoader mImageLoader;

	public PublicRepareAdapter(Context context){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}
	
	public PublicRepareAdapter(Context context, List<MyRepair> list) {
		this.context = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;

	}
	public void setData(List<MyRepair> list) {
		// Keeps the caller's list itself, not a copy, so the caller's later changes show up on the
		// next redraw.
		this.mList = list;
		notifyDataSetChanged();
	}

	public void addData(List<MyRepair> list) {
		// Appends into the current list, which after setData is the caller's own list.
		this.mList.addAll(list);
		notifyDataSetChanged();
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
		// The id is just the position, so it changes when rows shift.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.my_repair_item, parent, false);
			holder.repairType = (TextView) convertView.findViewById(R.id.repair_item_typename);
			holder.replyNameText = (TextView) convertView
					.findViewById(R.id.repair_item_statuname);
			holder.addTimeText = (TextView) convertView
					.findViewById(R.id.repair_item_time);
			holder.locationText = (TextView) convertView
					.findViewById(R.id.repair_item_location);
			holder.descText = (TextView) convertView
					.findViewById(R.id.repair_item_desc);
			holder.img = (ImageView) convertView.findViewById(R.id.repair_item_img);
			holder.rela = (RelativeLayout) convertView.findViewById(R.id.location_relati);
			// The location and phone rows are hidden once at inflation and never shown here, so
			// recycled rows stay hidden.
			holder.rela.setVisibility(View.GONE);
			holder.phoneRela = (RelativeLayout) convertView.findViewById(R.id.phone_relati);
			holder.phoneRela.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.replyNameText.setTag("replyName"+position);
		
		final MyRepair rep = mList.get(position);
		
		// findViewWithTag checks the view itself first, so with the tag just set this returns
		// replyNameText.
		TextView text = (TextView) holder.replyNameText.findViewWithTag("replyName"+position);
		// Status "0" gets my_red and any other value gets light_color. The colour is set on every
		// bind so a recycled row never keeps the previous row's colour.
		if("0".equals(rep.getRepairStatus())){
			text.setTextColor(context.getResources().getColor(R.color.my_red));
		}else{
			text.setTextColor(context.getResources().getColor(R.color.light_color));
		}
		holder.repairType.setText(rep.getRepairTypeName());
		holder.replyNameText.setText(rep.getRepairStatusName());
		// The add time must parse as a long, or Long.valueOf throws NumberFormatException and this
		// row cannot be bound.
		String time = DateUtil.longToDateTime(Long.valueOf(rep.getRepairAddtime()),"yyyy-MM-dd HH:mm:ss");
		holder.addTimeText.setText(time);
		holder.locationText.setText(rep.getRepairAdress());
		holder.descText.setText(rep.getRepairDes());
		// The image path is appended to a fixed base address.
		mImageLoader.display(holder.img, "http://www.estate-service.example/"+rep.getRepairImg(),false);
		return convertView;
	}
	class ViewHolder {

		private TextView repairType;
		private TextView replyNameText;
		private TextView addTimeText;
		private TextView locationText;
		private RelativeLayout rela;
		private RelativeLayout phoneRela;
		
		private ImageView img;
		private TextView descText;
	}
	
}
