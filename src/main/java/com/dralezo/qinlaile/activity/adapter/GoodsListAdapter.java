/*
 * Binds goods rows that show name, price per unit, quantity and picture, with add and remove
 * buttons and a section title on items flagged isFrist. The owner sets the three click listeners
 * before the list first draws, then reads the tapped row from the String position tag on each
 * button. Public flags change rendering: isEdit off gives a read-only quantity line, isSubmit
 * recolours the price, and isChangeImage, cleared by noti, limits picture reloads.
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
import com.dralezo.qinlaile.activity.bean.GoodsModel;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
	private List<GoodsModel> goodsModels;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;

	public boolean isChangeImage = true;
	public boolean isEdit = true;
	public boolean isSubmit = false;
	/**
	 * These are attached only when a row view is first inflated, so they must be set before the
	 * list draws; recycled rows keep the listeners they were built with.
	 */
	public View.OnClickListener delClickListener;
	public View.OnClickListener addClickListener;
	public View.OnClickListener imgClickListener;
	private View view;

	public GoodsListAdapter(Activity activity) {
		this.activity = activity;

	}

	public GoodsListAdapter(Activity activity,List<GoodsModel> goodsModels) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		this.goodsModels = goodsModels;
		
		
	}
	@Override
	public int getCount() {

		// goodsModels must be non-null here. Both branches yield size(), so an empty list gives
		// zero rows.
		return goodsModels.size() == 0 ? 0 : goodsModels.size();
	}

	public void setData(List<GoodsModel> goodsModels) {
		// A null or empty list is ignored, and the old rows stay on screen.
		if (goodsModels != null && goodsModels.size() != 0) {
			this.goodsModels = goodsModels;
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {

		return goodsModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goodlist_item, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.goodName = (TextView) convertView.findViewById(R.id.goodName);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.goods_number = (TextView) convertView.findViewById(R.id.goods_number);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.store_img = (ImageView) convertView.findViewById(R.id.store_img);
			viewHolder.delect_goods_icon = (ImageView) convertView.findViewById(R.id.delect_goods_icon);
			viewHolder.add_goods_icon = (ImageView) convertView.findViewById(R.id.add_goods_icon);
			viewHolder.unitText = (TextView) convertView.findViewById(R.id.unit);
			viewHolder.delect_goods_icon.setOnClickListener(delClickListener);
			viewHolder.add_goods_icon.setOnClickListener(addClickListener);
			viewHolder.store_img.setOnClickListener(imgClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Tags are refreshed on every bind because a recycled row may now sit at another position;
		// the listeners parse this String to find the item.
		viewHolder.delect_goods_icon.setTag(position + "");
		viewHolder.add_goods_icon.setTag(position + "");
		viewHolder.store_img.setTag(position + "");
		
		GoodsModel goodsModel = goodsModels.get(position);
		
		// The delete icon and count appear only once num is above zero. The isEdit branch below
		// runs later and may hide them again.
		if(goodsModel.num > 0) {
			viewHolder.delect_goods_icon.setVisibility(View.VISIBLE);
			viewHolder.goods_number.setVisibility(View.VISIBLE);
		}else {
			viewHolder.delect_goods_icon.setVisibility(View.GONE);
			viewHolder.goods_number.setVisibility(View.GONE);
		}

		viewHolder.goodName.setText(goodsModel.product_name);
		// A price of 12.5 and a unit of kg show as ￥12.5 and /kg.
		viewHolder.price.setText("￥" + goodsModel.price);
		viewHolder.unitText.setText("/" + goodsModel.unit);

		// A row that shows another item's picture, or none yet, loads this one's even when
		// isChangeImage is false.
		if (isChangeImage || viewHolder.shown != goodsModel) {
			// store_img's own tag was just set to this same string, and findViewWithTag checks the
			// view itself first, so img is store_img.
			ImageView img = (ImageView) viewHolder.store_img.findViewWithTag(position + "");
			MyApplication.getInstance().mImageLoader.display(img, "http://www.shop.example/" +  goodsModel.pic, false);
			viewHolder.shown = goodsModel;

		}
		// Only the true case sets a colour; with isSubmit false the price keeps whatever colour
		// the row already had.
		if(isSubmit){
			viewHolder.price.setTextColor(activity.getResources().getColor(R.color.light_black));
		}

		viewHolder.goods_number.setText( goodsModel.num + "");
		if(!isEdit) {
			viewHolder.add_goods_icon.setVisibility(View.GONE);
			viewHolder.delect_goods_icon.setVisibility(View.GONE);
			// In read-only form, a num of 3 shows as X3 in place of the plain 3 set just above.
			viewHolder.goods_number.setText("X" + goodsModel.num);
		} else{
			// The section title is shown only for items flagged isFrist, and only in edit mode.
			if(goodsModel.isFrist) {
				viewHolder.type.setVisibility(View.VISIBLE);
				viewHolder.type.setText(goodsModel.titleName);
			}else {
				viewHolder.type.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView goodName;
		public TextView type;
		public TextView price;
		public TextView goods_number;
		public ImageView store_img;
		public ImageView add_goods_icon;
		public ImageView delect_goods_icon;
		public TextView unitText;
		/**
		 * Holds the last item whose picture this row loaded, compared by reference in getView.
		 */
		public GoodsModel shown;


	}
	/**
	 * notifyDataSetChanged only schedules the rebuild. The rows are redrawn after this returns and
	 * already see isChangeImage as false, so the rows that keep their item do not reload images.
	 */
	public void noti() {
		notifyDataSetChanged();
		isChangeImage = false;
	}
}
