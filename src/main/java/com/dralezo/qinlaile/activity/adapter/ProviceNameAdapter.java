/*
 * Lists province names in homeworkleft rows for a picker. The list is fixed at construction and
 * getItemId is the position, so callers can map a clicked position straight back to its list
 * entry.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;

import java.util.List;

/**
 * One row per ProvinceModel name; a row's position is its index in the given list.
 */
public class ProviceNameAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ProvinceModel> list;

	public ProviceNameAdapter(Context context, List<ProvinceModel> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields an empty picker.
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
		// Only a missing row is inflated; a recycled row just gets its text replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.homeworkleft, parent, false);
		}
		((TextView) convertView.findViewById(R.id.homework_name)).setText(list.get(position).getName());
		return convertView;
	}
}
