/*
 * Binds a list of goods categories to rows that show the category name, a count badge and a
 * background marking the selected category. The owner sets onClickListener and reads the tapped
 * row's position from the Integer tag on the name view. setData swaps in a whole new list and asks
 * the list view to redraw.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.GoodTypeModel;

import java.util.List;

public class GoodsClasslyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * May be null, in which case getCount reports zero rows and getView is never asked to read it.
	 */
	private List<GoodTypeModel> list;

	/**
	 * Reassigned to the name view on every bind, so a new listener takes effect for each row drawn
	 * after the change.
	 */
	public View.OnClickListener onClickListener;
	private Activity activity;
	private Context context;

	public GoodsClasslyAdapter(Context context,List<GoodTypeModel> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goodsclassly_item, parent,false);
			holder = new ViewHolder();
			holder.mClasslyName = (TextView) convertView.findViewById(R.id.goodsclassly_name);
			holder.goodsNum = (TextView) convertView.findViewById(R.id.goodsclassly_goodsnumber);
			holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.goodsclassly_Rela);
			holder.mCircleImageView = (ImageView) convertView.findViewById(R.id.goodsclassly_circleImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodTypeModel goodTypeModel = list.get(position);


		// The badge layout shows only for a positive checkNum. Both branches set visibility so a
		// recycled row never keeps the badge of another category.
		if(goodTypeModel.checkNum > 0) {
			holder.mRelativeLayout.setVisibility(View.VISIBLE);
		}else {
			holder.mRelativeLayout.setVisibility(View.GONE);
		}

		if(goodTypeModel.isChecked) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.really_white));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
		}
		holder.mClasslyName.setOnClickListener(onClickListener);
		// The Integer position tag lets the one shared click listener tell which category was
		// tapped.
		holder.mClasslyName.setTag(position);
		holder.goodsNum.setText(goodTypeModel.checkNum + "");
		holder.mClasslyName.setText(goodTypeModel.name);
		return convertView;
	}

	public void setData(List<GoodTypeModel> goodsClasslyList) {
		this.list = goodsClasslyList;
		notifyDataSetChanged();
	}

	private class ViewHolder {

		private TextView mClasslyName;
		private ImageView mCircleImageView;
		private TextView goodsNum;
		private RelativeLayout mRelativeLayout;
	}
}
