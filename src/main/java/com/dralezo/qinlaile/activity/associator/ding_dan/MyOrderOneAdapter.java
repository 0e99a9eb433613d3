/*
 * Binds Orders to list rows that show the order serial number, a coloured status label and one
 * nested sub-row per product. The list is either owned here or replaced by the caller's list
 * through setData, and getView reads it for every row. Product sub-rows are rebuilt from scratch
 * on each bind, because a recycled row may still hold another order's products.
 */
package com.dralezo.qinlaile.activity.associator.ding_dan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.Orders;
import com.dralezo.qinlaile.activity.bean.Product;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyOrderOneAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setData or addData supplies rows.
	 */
	private List<Orders> mList = new ArrayList<Orders>();
	private XUtilsImageLoader mImageLoader;
	private Context context;
	private ListView listview;

	public MyOrderOneAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Images are shown through the application-wide loader held by MyApplication.
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}

	public MyOrderOneAdapter(Context context, List<Orders> list) {
		this.context = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = MyApplication.getInstance().mImageLoader;
	}

	public void setData(List<Orders> list) {
		// An empty list is ignored: the previous list stays and no redraw happens. A non-empty
		// list is kept by reference, not copied.
		if (list.size() != 0) {
			mList = list;
			notifyDataSetChanged();
		}
	}

	public void addData(List<Orders> list) {
		if (list.size() != 0) {
			// Appends into the current list, which is the caller's own list if setData was used,
			// so the caller sees these rows as well.
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	LayoutInflater mInflater;

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Orders getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child lookups are done once per inflated row and cached in the holder stored as the
		// row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.orders_item, parent,
					false);
			holder.orderId = (TextView) convertView
					.findViewById(R.id.orders_item_orderid);
			holder.statuNameText = (TextView) convertView
					.findViewById(R.id.orders_item_statuname);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.puduct_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tagging the container with its position and then looking it up by that tag gives back
		// the container itself, because findViewWithTag checks the view it is called on first.
		holder.container.setTag("container" + position);

		Orders order = mList.get(position);
		holder.orderId.setText("订单号 : " + order.getOrder_sn_id());
		holder.statuNameText.setText(order.getOrderStatuName());
		LinearLayout lin = (LinearLayout) holder.container
				.findViewWithTag("container" + position);
		// Removes sub-rows left from the order this recycled row showed before; without it
		// products would pile up across binds.
		lin.removeAllViews();
		List<Product> proList = order.getProductList();
		for (int i = 0; i < proList.size(); i++) {
			RelativeLayout rel = (RelativeLayout) mInflater.inflate(
					R.layout.product_item, null, false);
			// The holder's product fields are overwritten on each loop turn, so after the loop
			// they point only at the last product's views.
			holder.goodNameText = (TextView) rel.findViewById(R.id.goodsname);
			holder.goodsNumText = (TextView) rel.findViewById(R.id.goodnum);
			holder.goodsPriceText = (TextView) rel.findViewById(R.id.goodprice);
			holder.img = (ImageView) rel.findViewById(R.id.goodimg);

			Product pro = proList.get(i);
			holder.goodNameText.setText(pro.getProductName());
			holder.goodsNumText.setText("x " + pro.getProductNum());
			holder.goodsPriceText.setText("￥" + pro.getProductPrice());
			// The product's image path is appended to a fixed base address.
			mImageLoader.display(holder.img,
					"http://www.shop.example/" + pro.getProductImg(), false);
			lin.addView(rel);
		}
		// Status "1", "2" or "3" gets my_red, anything else, including null, gets light_color;
		// both branches set a colour because a recycled label keeps its old one.
		if ("1".equals(order.getOrderStatu()) || "2".equals(order.getOrderStatu()) || "3".equals(order.getOrderStatu())) {
			holder.statuNameText.setTextColor(context.getResources().getColor(R.color.my_red));
		} else {
			holder.statuNameText.setTextColor(context.getResources().getColor(R.color.light_color));

		}
		return convertView;
	}

	class ViewHolder {
		TextView orderId;
		LinearLayout container;
		ImageView img;
		TextView goodNameText;
		TextView goodsNumText;
		TextView goodsPriceText;
		TextView statuNameText;
	}

}
