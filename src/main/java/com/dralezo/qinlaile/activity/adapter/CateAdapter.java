/*
 * Binds a list of second-level categories into rows of the homeworkleft layout, one name per row.
 * setData replaces the list and asks the list view to rebind. The public onClickListener is read
 * afresh in each getView, so rows bound before it is set carry no listener until they are drawn
 * again.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.SecondCategory;

import java.util.List;

/**
 * Second-level category names. Each name carries its row index as tag and the current
 * onClickListener, which callers assign after setAdapter.
 */
public class CateAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Null until setData is called. getCount reports 0 then, but getItem and getView need it set.
	 */
	private List<SecondCategory> list;

	public View.OnClickListener onClickListener;

	public CateAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<SecondCategory> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.homeworkleft, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.homework_name);
		name.setText(list.get(position).name);
		// The tag is the row index, so one shared listener can look the category up with getItem.
		name.setTag(position);
		name.setOnClickListener(onClickListener);
		return convertView;
	}
}
