/*
 * Fills a detail screen for one booking from the MyOrder passed in the Intent, one labelled row
 * per field. setRow hides the whole row whenever its value is empty. toTime turns second-count
 * fields into text, or into null so that those rows hide too. showComment chooses between the
 * score rows and the evaluate button. onClick opens the evaluation screen with the order id, and
 * onActivityResult reacts to its success code. The order field is read by showComment and onClick
 * after onCreate has set it.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.MyOrder;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

/**
 * 预约详情
 * Shows the booking (MyOrder) in extra "bean". A completed booking (status "2") without a score
 * offers MyOrderEvaluate; once that reports success (10002) the result is passed on so the list
 * reloads.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

	private static final int EVALUATE_CODE = 10002;

	private MyOrder order;
	/**
	 * Looked up before the null check, so the button is wired even when no order was passed.
	 */
	private View evaluateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_detail);
		InitTopView.initTop("预约详情", this);
		order = (MyOrder) getIntent().getSerializableExtra("bean");
		evaluateBtn = findViewById(R.id.booking_detail_evaluate);
		evaluateBtn.setOnClickListener(this);
		// With no order, every row keeps its layout state and nothing is bound.
		if (order == null) {
			return;
		}
		setRow(R.id.booking_detail_type, order.getOrderTypeName());
		setRow(R.id.booking_detail_status, order.getOrderStatusName());
		setRow(R.id.booking_detail_sn, order.getOrder_sn_Id());
		setRow(R.id.booking_detail_time, toTime(order.getOrderBookimgtime()));
		setRow(R.id.booking_detail_address, order.getOrderAdress());
		setRow(R.id.booking_detail_worker, order.getWorker_Name());
		setRow(R.id.booking_detail_tel, order.getOrderTel());
		setRow(R.id.booking_detail_desc, order.getOrderDes());
		setRow(R.id.booking_detail_money, order.getPayPrice());
		setRow(R.id.booking_detail_paytime, toTime(order.getPayTime()));
		setRow(R.id.booking_detail_completetime, toTime(order.getComplateTime()));
		showComment();
	}

	private boolean isRated() {
		// A score that is empty, the text "null" or "0" counts as unrated; a score of "4" counts
		// as rated.
		return !isEmpty(order.getOrderScore()) && !"0".equals(order.getOrderScore());
	}

	private void showComment() {
		if (isRated()) {
			// A rated booking shows the score with a suffix and the review text. Otherwise both
			// rows are hidden through the empty case of setRow.
			setRow(R.id.booking_detail_score, order.getOrderScore() + "分");
			setRow(R.id.booking_detail_content, order.getOrdervaluate());
		} else {
			setRow(R.id.booking_detail_score, null);
			setRow(R.id.booking_detail_content, null);
		}
		// 已完成且未评价时可评价
		evaluateBtn.setVisibility("2".equals(order.getOrderStatus()) && !isRated() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.booking_detail_evaluate) {
			Intent intent = new Intent(this, MyOrderEvaluate.class);
			intent.putExtra("order_id", order.getOrderId());
			startActivityForResult(intent, EVALUATE_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MyOrderEvaluate sets 10002 only when the server accepted the evaluation
		if (requestCode == EVALUATE_CODE && resultCode == 10002) {
			// Only the button is hidden; the score rows keep their old state until the screen is
			// opened again.
			evaluateBtn.setVisibility(View.GONE);
			setResult(10002, new Intent());
		}
	}

	private void setRow(int id, String value) {
		TextView text = (TextView) findViewById(id);
		// The row is the TextView's parent, so its label hides together with the value.
		if (isEmpty(value)) {
			((View) text.getParent()).setVisibility(View.GONE);
		} else {
			((View) text.getParent()).setVisibility(View.VISIBLE);
			text.setText(value);
		}
	}

	/** 秒数转成时间，0或非数字时不显示 */
	private static String toTime(String seconds) {
		// The checks run in order, so the digit match runs before Long.valueOf and text such as
		// "12a" never reaches the parse. "0" and empty values yield null and a hidden row, while
		// "1500000000" is formatted.
		if (isEmpty(seconds) || !seconds.matches("\\d+") || Long.valueOf(seconds) == 0) {
			return null;
		}
		return DateUtil.longToDateTime(Long.valueOf(seconds), "yyyy-MM-dd HH:mm");
	}

	private static boolean isEmpty(String s) {
		return s == null || "".equals(s) || "null".equals(s);
	}
}
