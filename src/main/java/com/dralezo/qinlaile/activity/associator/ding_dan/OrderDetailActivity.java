/*
 * Shows the details of one order and lets the user act on it. The order id comes from the
 * launching Intent, and the order, its products, the shop and the payment settings are fetched
 * from the server. The screen layout is set only once that request answers, and the parsed values
 * are kept in fields. initViewAndSetData then fills the views and shows the action controls that
 * match the status code ("1" to "5"). Taps go through onClick to toConnectServer, which posts the
 * order id plus flag-specific parameters. For a payment it hands server data to AliPayUtil.
 */
package com.dralezo.qinlaile.activity.associator.ding_dan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.Product;
import com.dralezo.qinlaile.activity.util.AliPayUtil.AliPayUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields filled by toGetData are read later by initViewAndSetData, onClick and toConnectServer, so
 * they are only meaningful after the detail request has succeeded.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener{

	/**
	 * Copied as strings from the order_info object of the detail response.
	 */
	protected String order_sn;
	protected String buyer_message;
	protected String name;
	protected String mobile;
	protected String area_info;
	protected String money;
	protected String status;
	protected String add_time;
	protected String statusTxt;
	protected String delivery_address;
	protected String company_name;
	protected String tel;
	
	/**
	 * Raw text of the response's comment value: "[]" means the order has no rating yet, otherwise
	 * it is an object holding score.
	 */
	protected String comment;
	protected String score;
	protected String pay_code;
	protected String pay_time;
	
	
	private List<Product> productList;
	private LayoutInflater mInflater;
	private ImageView weixin_choice_btn;
	private ImageView zhifubao_choice_btn;
	
	/**
	 * Set to 1 or 2 when a payment option is tapped.
	 */
	private int payStyle = -1;
	/**
	 * Stays -1 until a star is tapped, and -1 blocks submitting a rating.
	 */
	private int scores = -1;
	
	/**
	 * Id of the chosen payment config; toConnectServer compares it with zhifubaoPayId to pick the
	 * payway parameter.
	 */
	private String payId;
	private String zhifubaoPayId;
	private String weixinPayId;
	private String orderId;
	
	/**
	 * Built only in the status "4" branch, so setStar must not run before that branch has filled
	 * it.
	 */
	private List<ImageView> starList;
	
	/**
	 * Alipay settings taken from the alipay entry of payment_config_info and passed to
	 * AliPayUtil.setPayConfig.
	 */
	private String seller;
	private String pid;
	private String private_key;
	
	/**
	 * Kept as a field so the anonymous button listeners in showDialog can dismiss it.
	 */
	private Dialog dialog1;
	private XUtilsImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Image loader shared through the application object; used for the product thumbnails.
		mImageLoader = MyApplication.getInstance().mImageLoader;
		mInflater = LayoutInflater.from(this);
		
		// Sent as order_id in every request this screen makes.
		orderId = getIntent().getStringExtra("orderid");
		// No content view is set here; both request callbacks set it, so views exist only after
		// the server answers.
		toGetData();
	}

	
	
	private void toGetData(){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("order_id", orderId);
		// Posts order_id to the detail endpoint; the trailing 1 and message are passed through to
		// ConnectUtil with the callback.
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/orderDetail.html",OrderDetailActivity.this,paramsMap, new ConnectUtil.CallBack() {
			@Override
			public void onSuccessCallBack(String result) {

				// The layout must be set before initViewAndSetData, which looks up every view by
				// id.
				OrderDetailActivity.this.setContentView(R.layout.orders_detail);
				
				InitTopView.initTop("订单详情", OrderDetailActivity.this);
				
				try {
					JSONObject json = new JSONObject(result);
					// Only code 10000 is parsed; any other code falls through to
					// initViewAndSetData(0).
					if(json.getInt("code") == 10000){
						
						JSONObject order_info = json.getJSONObject("order_info");
						
						// getString throws JSONException on a missing key, which lands in the
						// catch and shows the no-data path, though fields assigned before the
						// throw keep their values.
						order_sn = order_info.getString("order_sn");
						buyer_message = order_info.getString("buyer_message");
						name = order_info.getString("name");
						mobile = order_info.getString("mobile");
						area_info = order_info.getString("area_info");
						money = order_info.getString("money");
						status = order_info.getString("status");
						add_time = order_info.getString("add_time");
						statusTxt = order_info.getString("statusTxt");
						delivery_address = order_info.getString("delivery_address");
						pay_time = order_info.getString("pay_time");
						
						
						JSONArray product_info = json.getJSONArray("product_info");
						productList = new ArrayList<Product>();
						for (int i = 0; i < product_info.length(); i++) {
							JSONObject productObj = product_info.getJSONObject(i);
							Product pro = new Product();
							pro.setProductName(productObj.getString("product_name"));
							pro.setProductNum(productObj.getString("product_num"));
							pro.setProductPrice(productObj.getString("price"));
							pro.setProductImg(productObj.getString("pics"));
							
							productList.add(pro);
						}
						
						JSONObject shop_info = json.getJSONObject("shop_info");
						
						company_name = shop_info.getString("company_name");
						
						tel = shop_info.getString("tel");
						
						comment = json.getString("comment");
						// With comment "[]" score stays null; otherwise the same key is read again
						// as an object to get score.
						if(!"[]".equals(comment)){
							JSONObject commentJson = json.getJSONObject("comment");
							score = commentJson.getString("score");
						}
						
						JSONArray payment_config_info = json.getJSONArray("payment_config_info");
						// Entries with pay_code "alipay" fill the Alipay fields; every other
						// pay_code is treated as the second method and stores its id in
						// weixinPayId, with later entries overwriting earlier ones.
						for (int i = 0; i < payment_config_info.length(); i++) {
							JSONObject jsonObj = payment_config_info.getJSONObject(i);
							
							pay_code = jsonObj.getString("pay_code");
							
							if("alipay".equals(pay_code)){
								zhifubaoPayId = jsonObj.getString("id");
								seller = jsonObj.getString("alipay_seller_email");
								pid = jsonObj.getString("alipay_partner_id");
								private_key = jsonObj.getString("pcks8_private_key");
								
							}else{
								weixinPayId = jsonObj.getString("id");//wxpay_appid	wxpay_appsecret	wxpay_paysignkey	wxpay_mchid
								jsonObj.getString("wxpay_appid");
								jsonObj.getString("wxpay_appsecret");
								jsonObj.getString("wxpay_paysignkey");
								jsonObj.getString("wxpay_mchid");
							}
						}
						// The return keeps the fallback call below from running, so the views are
						// filled once.
						initViewAndSetData(1);
						return;
					}
					initViewAndSetData(0);
				} catch (JSONException e) {
					e.printStackTrace();
					initViewAndSetData(0);
				}
				
			}

			@Override
			public void onFailureCallBack(HttpException e, String result) {
				OrderDetailActivity.this.setContentView(R.layout.orders_detail);
				InitTopView.initTop("订单详情", OrderDetailActivity.this);
				initViewAndSetData(0);
			}
		},1,"正在获取订单详情 请稍后");
	}
	
	/**
	 * A nonzero hasData fills the views from the fields; 0 only changes the nodata view. The
	 * payment-row check at the end runs in both cases.
	 */
	protected void initViewAndSetData(int hasData) {
		
		if(hasData != 0){
			TextView statuNameText = (TextView) findViewById(R.id.orders_detail_statuname);//订单状态
			statuNameText.setText(statusTxt);
			
			TextView nameAndPhoneText = (TextView) findViewById(R.id.orders_detail_name_and_phone);//name mobile
			nameAndPhoneText.setText(name+"       "+mobile);
			
			TextView locationText = (TextView) findViewById(R.id.orders_detail_location);
			// Area and street text are joined with no separator.
			locationText.setText("收货地址: "+area_info+delivery_address);
			
			LinearLayout bottom_lin = (LinearLayout) findViewById(R.id.bottom_lin);
			LinearLayout puduct_container = (LinearLayout) findViewById(R.id.puduct_container);
			
			
			RelativeLayout orders_detail_totalprice_Rale = (RelativeLayout) findViewById(R.id.orders_detail_totalprice_Rale);
			TextView orders_detail_totalprice = (TextView) findViewById(R.id.orders_detail_totalprice);
			orders_detail_totalprice.setText("￥"+money);
			
			TextView orders_detail_shipnameText = (TextView) findViewById(R.id.orders_detail_shipname);//商品来源
			orders_detail_shipnameText.setText(company_name);
			
			TextView orders_detail_liuyan_content = (TextView) findViewById(R.id.orders_detail_liuyan_content);
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.orders_detail_idand_tiem_lin);
			
			TextView orders_detail__id = (TextView) findViewById(R.id.orders_detail__id);
			orders_detail__id.setText("订单号:  "+order_sn);
			TextView orders_detail_bookorder_time = (TextView) findViewById(R.id.orders_detail_bookorder_time);
			// add_time must be numeric text, since Long.valueOf throws NumberFormatException
			// otherwise.
			String time = DateUtil.longToDateTime(Long.valueOf(add_time), "yyyy-MM-dd HH:mm:ss");
			orders_detail_bookorder_time.setText("下单时间:  "+time);
			// A JSON null read through getString comes back as the text "null", which is replaced
			// by a placeholder.
			if("null".equals(buyer_message)){
				orders_detail_liuyan_content.setText("无");
			}else{
				
				orders_detail_liuyan_content.setText(buyer_message);
			}
			
			
			findViewById(R.id.orders_detail_toship).setOnClickListener(this);
			

			// One product_item row is inflated per product and appended; the image URL is a fixed
			// host followed by the product's pics path.
			for (int i = 0; i < productList.size(); i++) {
				RelativeLayout rel = (RelativeLayout) mInflater.inflate(R.layout.product_item, null, false);
				TextView goodNameText = (TextView) rel.findViewById(R.id.goodsname);
				TextView goodsNumText = (TextView) rel.findViewById(R.id.goodnum);
				TextView goodsPriceText = (TextView) rel.findViewById(R.id.goodprice);
				ImageView img = (ImageView) rel.findViewById(R.id.goodimg);
				
				Product pro = productList.get(i);
				goodNameText.setText(pro.getProductName());
				goodsNumText.setText("x"+pro.getProductNum());
				goodsPriceText.setText("￥"+pro.getProductPrice());
				
				String prodImg = pro.getProductImg();
				mImageLoader.display(img, "http://www.shop.example/"+prodImg, false);
				puduct_container.addView(rel);
			}
			
			// The status code selects which extra section and buttons become visible; any code
			// outside "1" to "5" only gets the common fields.
			if("4".equals(status)){
				statuNameText.setTextColor(getResources().getColor(R.color.light_color));
				
				starList = new ArrayList<ImageView>();
				
				LinearLayout scoreLin = (LinearLayout) findViewById(R.id.orders_detail_score_lin);
				scoreLin.setVisibility(View.VISIBLE);
				TextView orders_detail_shifupingjiaText = (TextView) findViewById(R.id.orders_detail_shifupingjia);
				
				ImageView img1 = (ImageView) findViewById(R.id.nostar1);
				ImageView img2 = (ImageView) findViewById(R.id.nostar2);
				ImageView img3 = (ImageView) findViewById(R.id.nostar3);
				ImageView img4 = (ImageView) findViewById(R.id.nostar4);
				ImageView img5 = (ImageView) findViewById(R.id.nostar5);
				
				starList.add(img1);
				starList.add(img2);
				starList.add(img3);
				starList.add(img4);
				starList.add(img5);
				
				// Rated orders show the stored score, and Integer.valueOf needs score to be
				// integer text. Unrated orders get clickable stars and a submit button.
				if(!"[]".equals(comment)){
					orders_detail_shifupingjiaText.setText("已评价:");
					
					setStar(Integer.valueOf(score));
					
				}else{
					bottom_lin.setVisibility(View.VISIBLE);
					
					orders_detail_shifupingjiaText.setText("评价店铺:");
					
					img1.setOnClickListener(this);
					img2.setOnClickListener(this);
					img3.setOnClickListener(this);
					img4.setOnClickListener(this);
					img5.setOnClickListener(this);
					
					TextView order_detail_bookpingjia = (TextView) findViewById(R.id.order_detail_bookpingjia);
					order_detail_bookpingjia.setVisibility(View.VISIBLE);
					order_detail_bookpingjia.setOnClickListener(this);
				}
				
			}else if("1".equals(status)){
				// Status "1" swaps the total-price row for the payment section, which repeats the
				// total and offers the two methods plus cancel and pay buttons.
				statuNameText.setTextColor(getResources().getColor(R.color.my_red));
				
				orders_detail_totalprice_Rale.setVisibility(View.GONE);
				
				LinearLayout orders_detail_paystyle_lin = (LinearLayout) findViewById(R.id.orders_detail_paystyle_lin);
				orders_detail_paystyle_lin.setVisibility(View.VISIBLE);
				
				TextView orders_detail_topaytatolprice = (TextView) findViewById(R.id.orders_detail_topaytatolprice);
				orders_detail_topaytatolprice.setText("￥"+money);
				
				weixin_choice_btn = (ImageView) findViewById(R.id.weixin_choice_btn);
				zhifubao_choice_btn = (ImageView) findViewById(R.id.zhifubao_choice_btn);
				
				weixin_choice_btn.setOnClickListener(this);
				zhifubao_choice_btn.setOnClickListener(this);
				
				bottom_lin.setVisibility(View.VISIBLE);
				
				TextView order_detail_canlebuy = (TextView) findViewById(R.id.order_detail_canlebuy);//取消购买
				order_detail_canlebuy.setVisibility(View.VISIBLE);
				order_detail_canlebuy.setOnClickListener(this);
				
				TextView order_detail_topay = (TextView) findViewById(R.id.order_detail_topay);//立即支付
				order_detail_topay.setVisibility(View.VISIBLE);
				order_detail_topay.setOnClickListener(this);
			}else if("3".equals(status)){
				statuNameText.setTextColor(getResources().getColor(R.color.my_red));
				
				bottom_lin.setVisibility(View.VISIBLE);
				
				TextView order_detail_surerecivegoods = (TextView) findViewById(R.id.order_detail_surerecivegoods);//确认收货
				order_detail_surerecivegoods.setVisibility(View.VISIBLE);
				order_detail_surerecivegoods.setOnClickListener(this);
				
			}else if("5".equals(status)){
				statuNameText.setTextColor(getResources().getColor(R.color.light_color));
			}else if("2".equals(status)){
				statuNameText.setTextColor(getResources().getColor(R.color.my_red));
				
				// Both values are in seconds. With pay_time 1000, a current time of 4700 gives
				// 3700 > 3600 and shows the contact row; at 4600 the difference is 3600 and the
				// row stays hidden.
				long currtime = (System.currentTimeMillis() / 1000);
				long paytime = Long.valueOf(pay_time);
				
				
				if(currtime - paytime > 60*60){
					LinearLayout lin = (LinearLayout) findViewById(R.id.call_serverpeoper);//联系客服
					lin.setVisibility(View.VISIBLE);
					
					lin.setOnClickListener(this);
				}
			}
			
		}else{
			TextView text = (TextView) findViewById(R.id.nodata);
			text.setVisibility(View.GONE);
		}
		
		
		// With no second payment method its row is hidden and Alipay is preselected.
		// zhifubao_choice_btn is non-null only after the status "1" branch, so elsewhere only
		// payId changes.
		if(weixinPayId == null){
			findViewById(R.id.weixinpay_relative).setVisibility(View.GONE);
			payId = zhifubaoPayId;
			if(zhifubao_choice_btn!=null){
				zhifubao_choice_btn.setImageResource(R.drawable.checked);
				zhifubao_choice_btn.setOnClickListener(null);
			}
		}
		
	}
	
	/**
	 * Fills the first len stars and empties the rest: len 3 fills indexes 0 to 2 and clears 3 and
	 * 4. Values of 5 or more fill all of them, and 0 or less clears all.
	 */
	public void setStar(int len) {
		for(int j = 0 ;j < 5; j ++){
			ImageView img = starList.get(j);
			
			if(len > j){
				img.setImageResource(R.drawable.star);
			}else{
				img.setImageResource(R.drawable.nostar);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click registered in initViewAndSetData by view id.
		int id = v.getId();
		switch (id) {
		case R.id.call_serverpeoper:
			// ACTION_DIAL opens the dialer with the shop number filled in; it does not place the
			// call.
			Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			break;
		case R.id.weixin_choice_btn:
			payStyle = 1;
			weixin_choice_btn.setImageResource(R.drawable.checked);
			zhifubao_choice_btn.setImageResource(R.drawable.unchecked);
			// The payId chosen here is what the pay button checks and what toConnectServer uses
			// for the payway.
			payId = weixinPayId;
			break;
		case R.id.zhifubao_choice_btn:
			payStyle = 2;
			weixin_choice_btn.setImageResource(R.drawable.unchecked);
			zhifubao_choice_btn.setImageResource(R.drawable.checked);
			payId = zhifubaoPayId;
			break;
		case R.id.nostar1:
			scores = 1;
			setStar(1);
			break;
		case R.id.nostar2:
			scores = 2;
			setStar(2);
			break;
		case R.id.nostar3:
			scores = 3;
			setStar(3);
			break;
		case R.id.nostar4:
			scores = 4;
			setStar(4);
			break;
		case R.id.nostar5:
			scores = 5;
			setStar(5);
			break;
		case R.id.order_detail_bookpingjia:
			// Without a tapped star no request is made.
			if(scores == -1) {
				ToastUtil.mackToastSHORT("请评价", OrderDetailActivity.this);
				return;
			}
			// Flag 2 makes toConnectServer add the score.
			toConnectServer("App/orderDetail.html?act=comment", 2, "正在提交评价");
			break;
		case R.id.order_detail_surerecivegoods:
			// Flag 0 sends only order_id; the cancel action reaches the same path through the
			// confirmation dialog.
			toConnectServer("App/orderDetail.html?act=confirm", 0, "正在提交");
			break;
		case R.id.order_detail_canlebuy:
			showDialog();
			break;
		case R.id.order_detail_topay:
			// payId is still null if no method was tapped and none was preselected.
			if(payId == null){
				ToastUtil.mackToastSHORT("请选择支付方式", OrderDetailActivity.this);
				return;
			}
			toConnectServer("App/orderDetail.html?act=pay", 1, "立即支付");
			
			break;
		}
	}
	
	/**
	 * flag picks the extra parameter: 0 adds nothing, 1 adds payway, 2 adds score. It also decides
	 * how the response is handled.
	 */
	private void toConnectServer(String url,final int flag,String msg) {
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("order_id", orderId);
		if(1 == flag){
			// For flag 1, onClick has already checked that payId is non-null. Any id other than
			// the Alipay one is sent as the second payway.
			if(payId.equals(zhifubaoPayId)){
				para.put("payway", "alipay");
			}else{
				para.put("payway", "appwxpay");
			}
		}else if(2 == flag){
			para.put("score", String.valueOf(scores));
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, url, OrderDetailActivity.this,para,new ConnectUtil.CallBack() {
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					
					Intent intent = new Intent();
					// The result code 10004 is set on every parsed response, before the flag
					// branch, including failed payments.
					setResult(10004, intent);
					if(flag == 1){
						// A payment needs code 10000; otherwise a toast is shown and the screen
						// stays open.
						if(json.getInt("code") != 10000){
							ToastUtil.mackToastSHORT("支付失败", OrderDetailActivity.this);
							return;
						}
						
						String log_id = json.getString("log_id");
						String order_sn = json.getString("order_sn");
						String shop_id = json.getString("shop_id");
						int ordertype = json.getInt("ordertype");
						String subject = json.getString("subject");
						
						// trade number sent to Alipay: order_sn, shop_id, log_id and ordertype joined by "O"
						String outtradeno = order_sn+"O"+shop_id+"O"+log_id+"O"+ordertype;
						
						// The Alipay call uses the settings parsed by toGetData and the order
						// money field as the amount. Each of the three outcomes shows a toast and
						// closes the screen.
						AliPayUtil aliPayUtil = new AliPayUtil(OrderDetailActivity.this);
						aliPayUtil.setPayConfig(seller,pid, private_key);
						aliPayUtil.pay(subject, outtradeno, money, new AliPayUtil.payCallBack() {
							@Override
							public void waitSure() {
								Toast.makeText(OrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
								finish();
							}
							
							@Override
							public void success() {
								Toast.makeText(OrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
								finish();
							}
							
							@Override
							public void fali() {
								Toast.makeText(OrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
								finish();
							}
						});
						
					}else{
						// Confirm, cancel and rating responses show the server message and close
						// the screen whatever the code.
						ToastUtil.mackToastSHORT(json.getString("message"),OrderDetailActivity.this);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// A failed request leaves the screen unchanged.
			@Override
			public void onFailureCallBack(HttpException e, String result) {
			}
		},1,msg);
	}
	
	private void showDialog() {
		// A new dialog is built on each call, and the field points to the latest one so its
		// buttons dismiss it.
		dialog1= new Dialog(OrderDetailActivity.this, R.style.MyDialogOne);
		dialog1.setContentView(R.layout.dialog);
		dialog1.show();
		dialog1.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		dialog1.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				// Confirming sends the cancel action with flag 0, the same handling as confirming
				// receipt.
				toConnectServer("App/orderDetail.html?act=cancel",0, "正在为您取消订单");
			}
		});
	}
}
