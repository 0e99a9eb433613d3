/*
 * Shows the worker's view of an order. The MyOrder from the Intent is written row by row through
 * setRow, with times converted by toTime. The screen is read-only: it has no buttons and returns
 * no result.
 */
package com.dralezo.qinlaile.activity.associator.server_order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.MyOrder;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

/**
 * 服务订单详情
 * Shows the order (MyOrder) in extra "bean" to the worker: the customer's name and phone, the
 * address, time and payment.
 */
public class OrderDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_order_detail);
		InitTopView.initTop("订单详情", this);
		MyOrder order = (MyOrder) getIntent().getSerializableExtra("bean");
		// With no order, the layout stays as inflated.
		if (order == null) {
			return;
		}
		setRow(R.id.service_detail_type, order.getOrderTypeName());
		setRow(R.id.service_detail_status, order.getOrderStatusName());
		setRow(R.id.service_detail_sn, order.getOrder_sn_Id());
		setRow(R.id.service_detail_time, toTime(order.getOrderBookimgtime()));
		setRow(R.id.service_detail_address, order.getOrderAdress());
		setRow(R.id.service_detail_user, order.getUserName());
		setRow(R.id.service_detail_tel, order.getUserPhone());
		setRow(R.id.service_detail_desc, order.getOrderDes());
		setRow(R.id.service_detail_money, order.getPayPrice());
		setRow(R.id.service_detail_payway, order.getPay_way());
		setRow(R.id.service_detail_paytime, toTime(order.getPayTime()));
		setRow(R.id.service_detail_completetime, toTime(order.getComplateTime()));
	}

	private void setRow(int id, String value) {
		TextView text = (TextView) findViewById(id);
		// An empty value hides the label row. A present value only sets the text and leaves the
		// row's visibility as the layout declares it.
		if (isEmpty(value)) {
			((View) text.getParent()).setVisibility(View.GONE);
		} else {
			text.setText(value);
		}
	}

	/** 秒数转成时间，0或非数字时不显示 */
	private static String toTime(String seconds) {
		// Short-circuit order keeps non-digit text away from Long.valueOf. Empty, "null" and "0"
		// all become null, which setRow then hides.
		if (isEmpty(seconds) || !seconds.matches("\\d+") || Long.valueOf(seconds) == 0) {
			return null;
		}
		return DateUtil.longToDateTime(Long.valueOf(seconds), "yyyy-MM-dd HH:mm");
	}

	private static boolean isEmpty(String s) {
		return s == null || "".equals(s) || "null".equals(s);
	}
}
