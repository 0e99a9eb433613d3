/*
 * Binds a selectable list of named categories. The row marked isChecked gets a white background
 * and text in rgb(100, 200, 74), and the others get the gray background with dark text. The owner
 * sets onClickListener and reads the tapped row from the Integer position tag on the name view.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.HomeWorkLeft;

import java.util.List;

public class HomeWorkLeftAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HomeWorkLeft> list;

	public View.OnClickListener onClickListener;
	private Activity activity;
	private Context context;

	public HomeWorkLeftAdapter(Context context, List<HomeWorkLeft> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void setData(List<HomeWorkLeft> homeworkleft) {
		// A null or empty list is ignored, and the current rows remain.
		if (homeworkleft != null && homeworkleft.size() != 0) {
			this.list = homeworkleft;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list, which the constructor may leave, reports zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.homeworkleft, parent,false);
			holder = new ViewHolder();
			holder.mClasslyName = (TextView) convertView.findViewById(R.id.homework_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeWorkLeft homeworkleft = list.get(position);

		// Both branches set background and text colour, so a recycled row never keeps the selected
		// look of another item.
		if(homeworkleft.isChecked) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.really_white));
			holder.mClasslyName.setTextColor(Color.rgb(100, 200, 74));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
			holder.mClasslyName.setTextColor(Color.rgb(51, 51, 51));
		}
		// The listener and tag are set on every bind, so a recycled row reports its current
		// position.
		holder.mClasslyName.setOnClickListener(onClickListener);
		holder.mClasslyName.setTag(position);
		holder.mClasslyName.setText(homeworkleft.name);

		return convertView;

	}

	private class ViewHolder {

		private TextView mClasslyName;
	}
}
