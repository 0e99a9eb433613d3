/*
 * Fetches one announcement by the "vid" extra and shows its title, HTML content, date and company
 * name. The layout is set only inside the success callback for code 10000, after all four fields
 * have been read. findViewById in initView therefore works only on that path, and any other
 * outcome leaves the screen without a content view.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 居民公告详情页
 * 
 * 
 */
public class ResidentDetailActivity extends Activity {

	private TextView titleText;// 标题
	private TextView timeText;// 时间
	private TextView companyText;// 物业公司
	private TextView contentText;// 内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String vid = getIntent().getStringExtra("vid");
		// The "vid" extra is sent to the server as the "aid" parameter.
		toGetData(vid);
	}

	private void toGetData(String id) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("aid", id);
		new ConnectUtil()
				.toConntectServer(HttpRequest.HttpMethod.POST,
						"App/announceDetail.html", this, paramsMap,
						new ConnectUtil.CallBack() {

							@Override
							public void onSuccessCallBack(String result) {
								try {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("code");
									if(code==10000){
										JSONObject jsonObj = json.getJSONObject("data");
										String title = jsonObj.getString("title");
										String content = jsonObj.getString("content");
										String time = jsonObj.getString("add_time");
										String companyname = jsonObj.getString("company_name");
										// The content view is set here rather than in onCreate, so
										// the views exist only once the data has arrived.
										ResidentDetailActivity.this
												.setContentView(R.layout.resi_detail);
										InitTopView.initTop("公告详情",
												ResidentDetailActivity.this);
										initView(title,content,time,companyname);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailureCallBack(HttpException e,
									String result) {
								
							}
						}, 1, "正在获取公告详情");
	}

	private void initView(String title,String content,String time,String companyname) {
		titleText = (TextView) findViewById(R.id.resid_detail_title);
		contentText = (TextView) findViewById(R.id.resid_detail_content);
		timeText = (TextView) findViewById(R.id.resid_detail_time);
		companyText = (TextView) findViewById(R.id.resid_detail_proper);
		titleText.setText(title);
		// content is parsed as HTML, so tags in the text become formatting instead of appearing
		// literally.
		contentText.setText(Html.fromHtml(content));
		// add_time is parsed as a long and shown as a date with no time part. A non-numeric value
		// throws NumberFormatException, which the JSONException catch does not handle.
		timeText.setText(DateUtil.longToDateTime(Long.valueOf(time), "yyyy-MM-dd"));
		companyText.setText(companyname);
	}
}
