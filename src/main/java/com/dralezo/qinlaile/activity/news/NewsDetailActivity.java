/*
 * Shows one news item. onCreate reads the "id" extra, initViews finds the views and configures the
 * WebView, and getData posts that id to the server's detail action. When the reply's code is
 * 10000, the callback fills the title, source and formatted time, and renders the HTML content in
 * the WebView. The WebView client keeps link clicks inside the view, and a failed request leaves
 * the screen as it was.
 */
package com.dralezo.qinlaile.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.NewsModule;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity {
	private WebView news_des;
	private TextView timeText;
	private TextView titleText;
	private TextView fromText;//来自
	/**
	 * Null if the launching intent lacks the "id" extra; it is sent unchanged as the "id" request
	 * parameter.
	 */
	private String id;//列表id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newdetail);
		InitTopView.initTop("新闻", this);
		// Must be read before getData, which copies it into the request parameters.
		id = getIntent().getStringExtra("id");//接收id
		// Views are looked up before the request starts so the success callback finds its fields
		// set.
		initViews();
		getData();
	}
	public void initViews(){
		news_des = (WebView) findViewById(R.id.news_des);
		setWebViewSetting();//设置news_des参数
		timeText = (TextView) findViewById(R.id.time);
		titleText = (TextView) findViewById(R.id.title);
		fromText = (TextView) findViewById(R.id.from);
		// This page stays visible unless the success callback receives non-empty content and
		// replaces it.
		news_des.loadUrl("http://www.baidu.com");
		news_des.setWebViewClient(new webViewClient());//设置news_des客户端
	}
	//设置news_des参数
	public void setWebViewSetting(){
		WebSettings setting = news_des.getSettings();
		setting.setUseWideViewPort(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setLoadWithOverviewMode(true);// 当webview调用loadurl时，设置整个html文件的宽度全屏显示
		setting.setJavaScriptEnabled(true);//打开js支持 
		setting.setAllowFileAccess(false);//assets仍可通过file:///android_asset访问，其余本地文件不可访问 
		setting.setAllowFileAccessFromFileURLs(false);
		setting.setAllowUniversalAccessFromFileURLs(false);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		
		setting.setTextSize(WebSettings.TextSize.LARGER);
		
	}
	
	private class webViewClient extends WebViewClient  {  
			  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Returning true after loading the URL here keeps navigation inside this WebView
            // instead of handing the link to another app.
            view.loadUrl(url);  
            return true;
        }  
	  
	 }

	//与后台进行连接，获取数据
	private void getData(){
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("id", id);
		ConnectUtil	connectUtil = new ConnectUtil();
		connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/newsList.html?act=detail", this, paramsMap, new ConnectUtil.CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					int code = json.getInt("code");
					// Any other code leaves every view untouched, with no message shown.
					if (code == 10000) {
						JSONObject newsObj = json.getJSONObject("data");
						NewsModule mode = new NewsModule();
						mode.id= newsObj.getString("id");
						mode.title=newsObj
								.getString("title");
						mode.cover_photo=newsObj
								.getString("cover_photo");
						mode.news_from=newsObj.getString("news_from");
						mode.update_time=newsObj
								.getString("add_time");						
						String content = newsObj.getString("content");
						// The server may send the literal text "null" for missing content; in that
						// case, as for empty content, the initial page stays.
						if(!"null".equals(content) && !"".equals(content)){
							news_des.loadDataWithBaseURL("about:blank",content, "text/html", "utf-8", null);
						}	
						// A missing, literal "null" or empty time skips formatting and leaves the
						// time view with its layout text.
						if(mode.update_time!=null&&!"null".equals(mode.update_time)&& !"".equals(mode.update_time)){
							String date=DateUtil.longToDateTime(Long.valueOf(mode.update_time), "yyyy-MM-dd HH:mm:ss");
							timeText.setText(date);
						}
						titleText.setText(mode.title);
						fromText.setText(mode.news_from);
						
					}
				} catch (JSONException e) {
					// A missing key stops the filling at that point, and only the stack trace is
					// printed.
					e.printStackTrace();
				}
			}
			
			// Failures are ignored, so the views keep their initial state.
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				
			}
		}, 1, "正在加载");
	}
}
