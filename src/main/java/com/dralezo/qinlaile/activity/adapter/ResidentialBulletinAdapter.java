/*
 * Lists residential bulletins with a title, HTML-rendered content and a date, reusing rows through
 * a ViewHolder kept in the view's tag. The list comes only from setData, which swaps the reference
 * and refreshes.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.Residential_bulletin;
import com.dralezo.qinlaile.activity.util.DateUtil;

import java.util.List;

public class ResidentialBulletinAdapter extends BaseAdapter {
	
	/**
	 * Starts null, so setData must be called before the adapter is attached, or getCount throws.
	 */
	private List<Residential_bulletin> mData;
	private LayoutInflater mInflater;
	private View view;
	private Activity activity;
	private Context context;
	
	public ResidentialBulletinAdapter(Activity activity){
		this.activity = activity;
		context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}
	
	public void setData(List<Residential_bulletin> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Residential_bulletin getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.residential_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.resid_title);
			holder.content = (TextView) convertView.findViewById(R.id.resid_content);
			holder.time = (TextView) convertView.findViewById(R.id.resid_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Residential_bulletin resi = mData.get(position);
		holder.title.setText(resi.getTitle());
		// Html.fromHtml renders the markup in the content as styled text instead of showing the
		// tags.
		holder.content.setText(Html.fromHtml(resi.getContent()));
		// The time field must be a numeric string, because Long.valueOf throws
		// NumberFormatException otherwise; DateUtil then formats it as yyyy-MM-dd.
		holder.time.setText(DateUtil.longToDateTime(Long.valueOf(resi.getTime()), "yyyy-MM-dd"));
		return convertView;
	}
	
	class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView time;
	}
}
