/*
 * Shows GoodsModel entries as goodlist_item rows with name, price, quantity and a product picture.
 * The add and remove icons receive addClickListener and delClickListener, public fields the caller
 * sets; they are attached only when a row is first inflated. Each icon is tagged with its row's
 * GoodsModel so those listeners can tell which item was tapped. isChangeImage lets the caller skip
 * reloading pictures on a rebind.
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

public class ShoppingCarGoodsListAdapter extends BaseAdapter {
	/**
	 * When false, getView leaves store_img untouched, so a recycled row keeps whatever picture it
	 * last showed.
	 */
	public boolean isChangeImage = true;
	private LayoutInflater mInflater;
	private View view;
	private List<GoodsModel> goodsModels;
	private Context context;
	private Activity activity;

	public View.OnClickListener addClickListener, delClickListener;

	public ShoppingCarGoodsListAdapter(Activity activity,
			List<GoodsModel> goodsModels) {
		super();
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.mInflater = LayoutInflater.from(context);
		this.goodsModels = goodsModels;
	}

	@Override
	public int getCount() {
		// Returns the list size; an empty list gives 0 rows.
		return goodsModels.size() == 0 ? 0 : goodsModels.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goodlist_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.goodName = (TextView) convertView
					.findViewById(R.id.goodName);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.goods_number = (TextView) convertView
					.findViewById(R.id.goods_number);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.store_img = (ImageView) convertView
					.findViewById(R.id.store_img);
			viewHolder.delect_goods_icon = (ImageView) convertView
					.findViewById(R.id.delect_goods_icon);
			viewHolder.add_goods_icon = (ImageView) convertView
					.findViewById(R.id.add_goods_icon);
			// Assigned only at inflation, so a listener set after a row exists is not picked up by
			// that row; set both before the list is first shown.
			viewHolder.delect_goods_icon.setOnClickListener(delClickListener);
			viewHolder.add_goods_icon.setOnClickListener(addClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GoodsModel goodsModel = goodsModels.get(position);
		viewHolder.goodName.setText(goodsModel.product_name);
		// The price is joined to the yuan sign, e.g. 12.5 shows as "￥12.5".
		viewHolder.price.setText("￥" + goodsModel.price);

		if (isChangeImage) {
			MyApplication.getInstance().mImageLoader.display(viewHolder.store_img,
					"http://www.app-server.example/" + goodsModel.pic, false);

		}
		viewHolder.goods_number.setText(goodsModel.num + "");
		// Retagged on every bind so a recycled row's icons point at the model now shown, not the
		// one from its earlier position.
		viewHolder.delect_goods_icon.setTag(goodsModel);
		viewHolder.add_goods_icon.setTag(goodsModel);
		return convertView;
	}

	private class ViewHolder {
		public TextView goodName, price, goods_number, type;
		public ImageView store_img, delect_goods_icon, add_goods_icon;
	}

}
