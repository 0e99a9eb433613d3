/*
 * Binds a list of items, each with a picture loaded from a fixed host prefix plus its img path,
 * and a name. setData replaces the list only when the new one has entries. The owner's
 * onClickListener finds the tapped item through the Integer position tag on the name view.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.HomeWorkRight;

import java.util.List;

public class HomeWorkRightAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HomeWorkRight> list;

	public View.OnClickListener onClickListener;
	private Activity activity;
	private Context context;

	public HomeWorkRightAdapter(Context context, List<HomeWorkRight> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list from the constructor yields zero rows, so getView is not reached.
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

	public void setData(List<HomeWorkRight> homeworkright) {
		// Null or empty input leaves the current list in place.
		if (homeworkright != null && homeworkright.size() != 0) {
			this.list = homeworkright;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.homeworkright, parent,false);
			holder = new ViewHolder();
			holder.mHpic = (ImageView) convertView.findViewById(R.id.h_right_pic);
			holder.mHname = (TextView) convertView.findViewById(R.id.h_right_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeWorkRight homeworkright = list.get(position);
		// The picture is requested on each bind, so a recycled row is repointed at this item's img
		// path.
		MyApplication.getInstance().mImageLoader.display(holder.mHpic, "http://www.shop.example/"
				+ homeworkright.img, false);
		// Set per bind, so rows recycled to a new position carry the right index.
		holder.mHname.setOnClickListener(onClickListener);
		holder.mHname.setTag(position);

		holder.mHname.setText(homeworkright.name);
		return convertView;
	}

	private class ViewHolder {

		private TextView mHname;
		public ImageView mHpic;
	}
}
