/*
 * Shows an order confirmation screen built from the JSON order summary and goods list in the
 * starting Intent. The user picks a delivery address, a payment method and an optional coupon,
 * then the order is posted and the returned trade number is handed to Alipay. onCreate wires the
 * views first, then reads the delivery fee and fills the screen from the Intent. Only after that
 * does it ask the server for a coupon, because the coupon check subtracts that fee from
 * totalPrice. payId, addressId and flag are shared state: the checkbox listener and the address
 * result update the first two, the coupon switch toggles flag, and submit reads all three to build
 * its request.
 */
package com.dralezo.qinlaile.activity.onlinestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.adapter.GoodsListAdapter;
import com.dralezo.qinlaile.activity.associator.ReceiptAddressActivity;
import com.dralezo.qinlaile.activity.associator.ding_dan.OrderActivity;
import com.dralezo.qinlaile.activity.bean.GoodsModel;
import com.dralezo.qinlaile.activity.bean.ReceiptAddress;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.AliPayUtil.AliPayUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.view.UnScollListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private UnScollListView goodlist;
	private TextView name, phone, address, price;
	private EditText remarks;
	private Button submit;
	private RelativeLayout address_layout, ail_pay_layout, wechat_pay_layout;
	private GoodsListAdapter mGoodsListAdapter;
	private CheckBox wechat_check, ail_check;
	/**
	 * An empty string means no payment method is chosen; the submit branch and the checkbox
	 * listener both test against "" rather than null.
	 */
	private String payId = "";
	private String ailPayId, wechatPayId;
	/**
	 * Stays null until an address comes from the Intent data or from ReceiptAddressActivity, and
	 * submitting is refused while it is null.
	 */
	private String addressId;
	private JSONObject jsonObject;
	/**
	 * Order total from the Intent JSON; the coupon check treats it as goods price plus delivery
	 * fee.
	 */
	private double totalPrice;
	private AliPayUtil aliPayUtil;
	private JSONObject addressInfo;

	private String feeStr;
	private TextView topTitle;
	private TextView fee;
	private RelativeLayout fee_rela;
	protected String couponId;
	protected String denomination;
	protected ImageView couponImg;
	protected String bepaymoney;
	/**
	 * Coupon switch state by parity. It starts at 1 and each tap increments it, so an even value
	 * means the coupon is applied and submit sends coupon_id. Example: one tap gives 2 (on), a
	 * second gives 3 (off).
	 */
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_submit);
		initView();
		// Must be read before setData, which parses it as a number to decide whether the fee row
		// is shown.
		feeStr = SHPUtils.getParame(this, "delivery_fee");// 读取配送费

		setData();
		aliPayUtil = new AliPayUtil(this);
		// Runs after setData so totalPrice is already set when the response compares it with the
		// coupon value.
		getCouponInfo();
	}

	
	// 请求优惠券信息
		private void getCouponInfo() {
			// Asks the server for the member's coupon, keyed by the stored mid. On code 10000 it
			// shows the coupon row and, if the goods amount covers the denomination, reveals the
			// switch that onClick handles. Other codes and network failures leave the row as the
			// layout set it.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mid", SHPUtils.getParame(getApplicationContext(),"mid"));
			new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
					"App/coupon.html?act=findCoupon", OrderSubmitActivity.this, map,
					new ConnectUtil.CallBack() {
						@Override
						public void onSuccessCallBack(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code") == 10000) {
									RelativeLayout coupon_rela = (RelativeLayout) findViewById(R.id.coupon_rela);
									coupon_rela.setVisibility(View.VISIBLE);
									couponId = json.getString("id");
									denomination = json.getString("denomination");
									
									TextView priceText=(TextView) findViewById(R.id.coupon_price);
									final TextView coupon=(TextView) findViewById(R.id.coupon);
									priceText.setText("￥"+denomination);

									// The delivery fee is taken off first. With totalPrice 58.0
									// and fee 8, goodsPrice is 50.0, so a 60 coupon is shown
									// greyed out with no switch, while a 50 coupon is usable.
									Double yunfei = Double.valueOf(feeStr);
									Double goodsPrice = totalPrice - yunfei;
									
									if(goodsPrice<Double.valueOf(denomination)){
										// 商品金额不足，优惠券不可用
										TextView yhprice=(TextView) findViewById(R.id.coupon_not_use);
										yhprice.setVisibility(View.VISIBLE);
										coupon.setTextColor(getResources().getColor(R.color.gray_text));
										priceText.setTextColor(getResources().getColor(R.color.gray_text));
										
										// Returning here leaves couponImg unset and flag odd, so
										// this coupon can never be toggled on or sent with the
										// order.
										return ;
										
										
									}
									couponImg = ((ImageView) findViewById(R.id.kaiguan_icon));//开关
									couponImg.setVisibility(View.VISIBLE);
									couponImg.setOnClickListener(OrderSubmitActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailureCallBack(HttpException e,
								String result) {// 网络请求失败

						}
					}, 0, null);
		}
	
	
	

	/**
	 * Fills the screen from the "data" JSON extra: fee row, shortened total, address, goods list
	 * and the available payment methods. A missing required key jumps to the JSONException handler
	 * and leaves the later parts unfilled.
	 */
	@SuppressWarnings("unchecked")
	private void setData() {
		wechat_check = (CheckBox) findViewById(R.id.wechat_check);
		wechat_check.setOnCheckedChangeListener(this);

		ail_check = (CheckBox) findViewById(R.id.ail_check);
		ail_check.setOnCheckedChangeListener(this);

		String data = getIntent().getStringExtra("data");
		try {
			jsonObject = new JSONObject(data);
			totalPrice = jsonObject.getDouble("total_price");

			// 判断配送费是否显示
			if (Float.valueOf(feeStr) <= 0) {
				fee_rela.setVisibility(View.GONE);
				
			}else {
				if("1".equals(SHPUtils.getParame(this, "is_set_free_shipping"))){
					if(totalPrice < Float.valueOf(SHPUtils.getParame(this, "free_shipping_money"))){
						fee_rela.setVisibility(View.VISIBLE);
						fee.setText("￥" + feeStr);
					}else {
						fee_rela.setVisibility(View.GONE);
					}
				}else {
					fee_rela.setVisibility(View.VISIBLE);
					fee.setText("￥" + feeStr);
				}
			}
			// Cuts the displayed total to at most two decimals without rounding: "12.345" becomes
			// "12.34". "12.5" is shorter than index+3 and is kept whole, since length+index-index
			// equals length.
			String totalS = String.valueOf(totalPrice);
			if (totalS.contains(".")) {
				int index = totalS.indexOf(".");
				if (totalS.length() < index + 3) {
					totalS = totalS.substring(0, totalS.length() + index
							- index);
				} else {
					totalS = totalS.substring(0, index + 3);
				}
			}
			price.setText(totalS);
			// optJSONObject gives null when the key is absent, so a user with no saved address
			// reaches the else branch and sees the add-address prompt.
			addressInfo = jsonObject.optJSONObject("addressInfo");// 此处可能无地址信息
			if (addressInfo != null) {// 地址不为空，则填充地址
				addressId = addressInfo.getString("id");
				name.setText(addressInfo.getString("consignee"));
				address.setText("收货地址：" + addressInfo.getString("addr"));
				phone.setText(addressInfo.getString("mobile"));
			} else {// 无地址，提示添加

				((ImageView) findViewById(R.id.location))
						.setImageResource(R.drawable.add_address_icon);
				name.setText("添加收货地址");
			}
			// This cast to ArrayList<GoodsModel> is the unchecked conversion suppressed on the
			// method.
			ArrayList<GoodsModel> shoppingcarGoodsModels = (ArrayList<GoodsModel>) getIntent()
					.getSerializableExtra("goods");
			mGoodsListAdapter = new GoodsListAdapter(this,
					shoppingcarGoodsModels);
			// isSubmit true and isEdit false put the cart adapter into read-only order mode.
			mGoodsListAdapter.isSubmit = true;
			mGoodsListAdapter.isEdit = false;
			goodlist.setAdapter(mGoodsListAdapter);

			JSONArray payInfo = jsonObject.getJSONArray("payments");
			// Entries are matched by a substring of pay_name. WeChat always overwrites payId
			// without ticking its box. Alipay fills payId and ticks its box only when nothing was
			// chosen earlier in the loop.
			if (payInfo != null && payInfo.length() > 0) {// 判断是否存在支付方式，并遍历存入不同的状态中
				for (int i = 0; i < payInfo.length(); i++) {
					JSONObject payMedth = payInfo.getJSONObject(i);
					if (payMedth.getString("pay_name").contains("微信")) {
						wechat_pay_layout.setVisibility(View.VISIBLE);
						wechatPayId = payMedth.getString("id");
						payId = wechatPayId;
					} else if (payMedth.getString("pay_name").contains("支付宝")) {
						ail_pay_layout.setVisibility(View.VISIBLE);
						ailPayId = payMedth.getString("id");
						if (payId.equals("")) {
							payId = ailPayId;
							ail_check.setChecked(true);
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		InitTopView.initTop("确认订单", this);
		findViewById(R.id.left_back_btn).setOnClickListener(this);

		findViewById(R.id.to_huiyuancenter_btn).setOnClickListener(this);

		goodlist = (UnScollListView) findViewById(R.id.goodlist);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		price = (TextView) findViewById(R.id.price);
		remarks = (EditText) findViewById(R.id.remarks);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		ail_pay_layout = (RelativeLayout) findViewById(R.id.ail_pay_layout);
		wechat_pay_layout = (RelativeLayout) findViewById(R.id.wechat_pay_layout);

		address_layout.setOnClickListener(this);
		// 配送费
		fee = (TextView) findViewById(R.id.order_submit_peisongfei);
		fee_rela = (RelativeLayout) findViewById(R.id.order_submit_peisong_relat);

	}

	/**
	 * Handles the back, home, submit, address and coupon-switch taps; the coupon case only fires
	 * after getCouponInfo has registered this listener on the switch.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back_btn:// 返回
			MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {

				@Override
				public void dialogSure() {
					finish();
				}

				@Override
				public void dialogCancle() {

				}
			}, "订单还未确定，订单信息尚未保存，是否立即返回？", "是", "否", "");
			break;
		case R.id.to_huiyuancenter_btn:
			// 回到首页
		{
			Intent mIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(mIntent);

		}
			break;
		case R.id.submit:// 提交
			// 提交订单
			if (addressId == null) {
				Toast.makeText(this, "请添加收货地址", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!payId.equals("")) {
				submit();
			} else {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.address_layout:
			// 收货地址
			Intent intent = new Intent(this, ReceiptAddressActivity.class);
			intent.putExtra("addaddress", "onlinestore");
			// onActivityResult does not check request code 10001; any result carrying an
			// "addaddress" extra replaces the address.
			startActivityForResult(intent, 10001);
			break;
		case R.id.kaiguan_icon://优惠券
			// Both values are truncated to two decimals before subtracting, so total 58.999 with a
			// 10 coupon shows 48.99. Switching off shows the raw totalPrice, not the shortened
			// string setData produced.
			flag++;
			if (flag % 2 == 0) {
				couponImg.setImageResource(R.drawable.kaiguang_kai);
				BigDecimal b1 = BigDecimal.valueOf(totalPrice);
				BigDecimal b2 = BigDecimal.valueOf(Double.valueOf(denomination));
				BigDecimal b3 = b1.setScale(2, BigDecimal.ROUND_DOWN);
				BigDecimal b4 = b2.setScale(2, BigDecimal.ROUND_DOWN);
				double priceDoublic = b3.subtract(b4).doubleValue();
				price.setText(priceDoublic+"");
			} else {
				couponImg.setImageResource(R.drawable.kaiguan_guan);
				price.setText(totalPrice+"");
			}
			break;
		}
	}

	/**
	 * Builds the order request. shop_id comes from shop_info in the Intent JSON and products is
	 * the raw "products" extra. A JSONException stops filling the map, but the request is still
	 * sent with the entries added before it.
	 */
	private void submit() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		try {
			paramsMap.put("addr_id", addressId);
			paramsMap.put("shop_id", jsonObject.getJSONObject("shop_info")
					.getString("id"));
			paramsMap.put("payment_id", payId);
			paramsMap.put("buyer_message", remarks.getText().toString());
			paramsMap
					.put("products", getIntent().getStringExtra("products"));
			// coupon_id is sent only while the switch is on, which needs a usable coupon to have
			// been shown.
			if (flag % 2 == 0) {
				paramsMap.put("coupon_id", couponId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/confirmOrder.html?act=submit", this, paramsMap,
				new ConnectUtil.CallBack() {

					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 10000) {
								// 发送提交成功广播
								Intent dbIntent = new Intent();
								dbIntent.setAction("submit_success");
								sendBroadcast(dbIntent);
								CommonConfig.isOrderSubmit = true;
								Toast.makeText(OrderSubmitActivity.this,
										"订单提交成功", Toast.LENGTH_SHORT).show();
								String outTradeNo = json.getString("order_sn");
								// The trade number joins order_sn, shop_id, log_id and order_type
								// with 'O': "A1" with 3, 17 and 1 gives "A1O3O17O1".
								outTradeNo = new StringBuilder().append(outTradeNo).append('O')
										.append(json.getInt("shop_id"))
										.append('O').append(json.getInt("log_id"))
										.append('O').append(json.getInt( "order_type")).toString();

								JSONArray pay_configs = json
										.getJSONArray("pay_config");
								final Intent orderIntent = new Intent(
										getApplicationContext(),
										OrderActivity.class);
								// Alipay is launched only when it is installed, the chosen id
								// equals ailPayId and a pay_config entry has pay_code alipay.
								// Otherwise this branch does nothing further and the screen stays
								// open.
								if (aliPayUtil
										.isAilAvilible(OrderSubmitActivity.this)) {// 已安装支付宝
									for (int i = 0; i < pay_configs.length(); i++) {
										JSONObject pay_config = pay_configs
												.getJSONObject(i);
										if (payId.equals(ailPayId)
												&& pay_config
														.getString("pay_code")
														.equals("alipay")) {
											aliPayUtil
													.setPayConfig(
															pay_config
																	.getString("alipay_seller_email"),
															pay_config
																	.getString("alipay_partner_id"),
															pay_config
																	.getString("pcks8_private_key"));
											//支付金额
											bepaymoney=price.getText()
											.toString();
											aliPayUtil.pay("订单", outTradeNo,bepaymoney,
													new AliPayUtil.payCallBack() {

														@Override
														public void waitSure() {

														}

														@Override
														public void success() {
															Toast.makeText(
																	OrderSubmitActivity.this,
																	"支付成功",
																	Toast.LENGTH_SHORT)
																	.show();
															// Success and failure both open OrderActivity and
															// close this screen, so the user lands on the order
															// list either way.
															startActivity(orderIntent);
															finish();
														}

														@Override
														public void fali() {
															Toast.makeText(
																	OrderSubmitActivity.this,
																	"支付失败",
																	Toast.LENGTH_SHORT)
																	.show();
															startActivity(orderIntent);
															finish();
														}
													});
										}
									}
								} else {
									// Without Alipay installed, the order already created on the
									// server stays, and the user is sent to the order list.
									Toast.makeText(OrderSubmitActivity.this,
											"请安装支付宝", Toast.LENGTH_SHORT)
											.show();
									startActivity(orderIntent);
									finish();
								}
							} else {
								// A non-10000 code shows the server's message and keeps the screen
								// open, so the user can retry.
								Toast.makeText(OrderSubmitActivity.this,
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e,
							String result) {
						
					}
				}, 1, "正在为你提交订单");

	}

	protected void onDestroy() {
		super.onDestroy();
		// Resets the flag set after a successful submit, so it holds only while this screen
		// exists.
		CommonConfig.isOrderSubmit = false;
	}

	public void onBackPressed() {
		// The hardware back key asks the same confirmation as the on-screen back button before
		// closing.
		MyDialog.getDialogAndshow(this, new MyDialog.DialogCallBack() {

			@Override
			public void dialogSure() {
				finish();
			}

			@Override
			public void dialogCancle() {

			}
		}, "订单还未确定，订单信息尚未保存，是否立即返回？", "是", "否", "");
	};

	/**
	 * Makes the two checkboxes act as a radio pair. Checking one clears the other and sets payId,
	 * and unchecking one empties payId only when the other is also off. When checking WeChat
	 * clears Alipay, the nested callback sees WeChat still checked and keeps payId.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.wechat_check:
			if (buttonView.isChecked()) {
				ail_check.setChecked(false);
				payId = wechatPayId;
			} else if (!ail_check.isChecked()) {
				payId = "";
			}
			break;
		case R.id.ail_check:
			if (buttonView.isChecked()) {
				wechat_check.setChecked(false);
				payId = ailPayId;
			} else if (!wechat_check.isChecked()) {
				payId = "";
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回传地址的处理
		if (data != null) {
			ReceiptAddress receiptAddress = (ReceiptAddress) data
					.getSerializableExtra("addaddress");

			if (receiptAddress != null) {
				addressId = receiptAddress.getAddressId();

				name.setText(receiptAddress.getReceiptName());
				address.setText("收货地址： " + receiptAddress.getAllAddress());
				phone.setText(receiptAddress.getPhoneNum());

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
