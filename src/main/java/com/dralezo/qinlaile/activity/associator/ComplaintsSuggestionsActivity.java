/*
 * Complaint and suggestion form. On commit it checks that the trimmed title and then the trimmed
 * content are non-empty, toasting a prompt for the first one missing, and otherwise posts both as
 * title and content to App/complain.html?act=submit through ConnectUtil. On success the reply's
 * message is toasted and the screen closes when the reply code is 10000; on failure the failure
 * text is toasted and the screen stays open.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉建议Activity
 *
 */
public class ComplaintsSuggestionsActivity extends Activity {
	private EditText contentEditText, titleEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaints_suggestions);
		// Sets the shared top bar's title for this screen.
		InitTopView.initTop("投诉建议", ComplaintsSuggestionsActivity.this);
		titleEditText = (EditText) findViewById(R.id.complaints_title);
		contentEditText = (EditText) findViewById(R.id.complaints_content);
		findViewById(R.id.complaints_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimmed, so whitespace alone counts as empty; the title is checked
						// before the content, so only one prompt shows per tap.
						String title = titleEditText.getText().toString().trim();
						if ("".equals(title)) {
							ToastUtil.mackToastSHORT("请输入主题",
									ComplaintsSuggestionsActivity.this);
						} else {
							String content = contentEditText.getText().toString()
									.trim();
							if ("".equals(content)) {
								ToastUtil.mackToastSHORT("请输入内容",
										ComplaintsSuggestionsActivity.this);
							} else {
								// The map keys become the POST field names.
								HashMap<String, String> paramsMap = new HashMap<String, String>();
								paramsMap.put("title", title);
								paramsMap.put("content", content);
								ConnectUtil connectUtil = new ConnectUtil();
								connectUtil.toConntectServer(HttpRequest.HttpMethod.POST,
										"App/complain.html?act=submit",
										ComplaintsSuggestionsActivity.this,
										paramsMap, new ConnectUtil.CallBack() {
											@Override
											public void onSuccessCallBack(
													String result) {
												// A reply that is not JSON or lacks message or code
												// only prints the stack trace and leaves the screen
												// open; a missing message throws before code is
												// checked.
												try {
													JSONObject jsonObject = new JSONObject(
															result);
													ToastUtil.mackToastSHORT(jsonObject
																	.getString("message"),
															ComplaintsSuggestionsActivity.this);
													// The screen closes only once the complaint is saved.
													if (jsonObject.getInt("code") == 10000) {
														finish();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFailureCallBack(
													HttpException e, String result) {
												// On failure the screen stays open with the text.
												ToastUtil.mackToastSHORT(result,
														ComplaintsSuggestionsActivity.this);
											}
										}, 1, "正为您提交");
							}

						}
					}
				});
	}
}
