/*
 * Fills a repair detail screen from the MyRepair passed in the Intent. setRow hides rows with
 * empty values, and toTime formats second counts. The repair type decides whether address and
 * phone are shown, and the picture is loaded through the shared image loader only when a path
 * exists. showComment derives the comment row and the evaluate button from the status and
 * is_comment. onActivityResult updates is_comment and calls showComment again, so the screen shows
 * the new state without reloading.
 */
package com.dralezo.qinlaile.activity.associator.my_repair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.MyRepair;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

/**
 * 报修详情
 * Shows the MyRepair in extra "bean". A finished repair that is not yet rated offers RepairEvaluate;
 * once that reports success (10002) the result is passed on so the list reloads.
 */
public class RepairDetailActivity extends Activity implements View.OnClickListener {

	private static final int EVALUATE_CODE = 10002;

	private MyRepair repair;
	private View evaluateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_detail);
		InitTopView.initTop("报修详情", this);
		repair = (MyRepair) getIntent().getSerializableExtra("bean");
		// Set up before the null check, like the picture, so both exist even when no repair was
		// passed.
		evaluateBtn = findViewById(R.id.repair_detail_evaluate);
		evaluateBtn.setOnClickListener(this);
		ImageView img = (ImageView) findViewById(R.id.repair_detail_img);
		if (repair == null) {
			// With no repair, only the picture is hidden; the other rows keep their layout state.
			img.setVisibility(View.GONE);
			return;
		}
		setRow(R.id.repair_detail_type, repair.getRepairTypeName());
		setRow(R.id.repair_detail_status, repair.getRepairStatusName());
		setRow(R.id.repair_detail_sn, repair.getSn_orderId());
		setRow(R.id.repair_detail_time, toTime(repair.getRepairAddtime()));
		setRow(R.id.repair_detail_desc, repair.getRepairDes());
		setRow(R.id.repair_detail_reply, repair.getRepairReply());
		setRow(R.id.repair_detail_replytime, toTime(repair.getRepairReplytime()));
		setRow(R.id.repair_detail_propertytel, repair.getPropertyTel());
		setRow(R.id.repair_detail_money, repair.getPayPrice());
		setRow(R.id.repair_detail_paytime, toTime(repair.getPayTime()));
		// 公共报修不显示地址和电话
		if ("1".equals(repair.getRepairtype())) {
			setRow(R.id.repair_detail_address, null);
			setRow(R.id.repair_detail_tel, null);
		} else {
			setRow(R.id.repair_detail_address, repair.getRepairAdress());
			setRow(R.id.repair_detail_tel, repair.getRepairTel());
		}
		if (isEmpty(repair.getRepairImg())) {
			img.setVisibility(View.GONE);
		} else {
			// The image path is appended to a fixed host prefix.
			MyApplication.getInstance().mImageLoader.display(img,
					"http://www.repair-host.example/" + repair.getRepairImg(), false);
		}
		showComment();
	}

	/** 状态8为维修完成；完成且is_comment为0时可评价 */
	private void showComment() {
		// Any status other than "8" hides both the comment row and the button. With status "8",
		// is_comment "0" shows the button, and any other value, null included, counts as rated.
		if (!"8".equals(repair.getRepairStatus())) {
			setRow(R.id.repair_detail_comment, null);
			evaluateBtn.setVisibility(View.GONE);
		} else if ("0".equals(repair.getIs_comment())) {
			setRow(R.id.repair_detail_comment, "未评价");
			evaluateBtn.setVisibility(View.VISIBLE);
		} else {
			setRow(R.id.repair_detail_comment, "已评价");
			evaluateBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.repair_detail_evaluate) {
			Intent intent = new Intent(this, RepairEvaluate.class);
			intent.putExtra("rid", repair.getRepairId());
			startActivityForResult(intent, EVALUATE_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RepairEvaluate sets 10002 only when the server accepted the evaluation
		if (requestCode == EVALUATE_CODE && resultCode == 10002) {
			// The flag is set before showComment, so the rerun shows the rated text and hides the
			// button.
			repair.setIs_comment("1");
			showComment();
			setResult(10002, new Intent());
		}
	}

	private void setRow(int id, String value) {
		TextView text = (TextView) findViewById(id);
		// Hiding the parent hides the label and the value together. Showing it again matters
		// because showComment can call setRow more than once on the same row.
		if (isEmpty(value)) {
			((View) text.getParent()).setVisibility(View.GONE);
		} else {
			((View) text.getParent()).setVisibility(View.VISIBLE);
			text.setText(value);
		}
	}

	/** 秒数转成时间，0或非数字时不显示 */
	private static String toTime(String seconds) {
		// The digit check comes first, so Long.valueOf sees only digits. "0", empty or "null" give
		// null and a hidden row. Unlike the booking screen, this pattern includes seconds.
		if (isEmpty(seconds) || !seconds.matches("\\d+") || Long.valueOf(seconds) == 0) {
			return null;
		}
		return DateUtil.longToDateTime(Long.valueOf(seconds), "yyyy-MM-dd HH:mm:ss");
	}

	private static boolean isEmpty(String s) {
		return s == null || "".equals(s) || "null".equals(s);
	}
}
