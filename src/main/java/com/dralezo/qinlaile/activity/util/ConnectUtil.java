package com.dralezo.qinlaile.activity.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.MessageDigest;
import java.util.Map;

/**
 * The one way to the server: posts form fields to a page under the server's base address and
 * answers on the main thread.
 */
public class ConnectUtil {

	/** The server's root; pages are given relative to it, such as "App/login.html". */
	private static final String BASE_URL = "http://www.app-host.example/";

	private ProgressDialog progressDialog;

	public interface CallBack {
		void onSuccessCallBack(String result);

		void onFailureCallBack(HttpException e, String result);
	}

	/**
	 * Sends params as form fields to BASE_URL + url. The logged-in user's mid is added when the
	 * params do not hold one. With showType 1 a progress dialog with message shows until the reply
	 * comes.
	 */
	public void toConntectServer(HttpRequest.HttpMethod method, String url, Activity activity,
			Map<String, String> params, final CallBack callBack, int showType, String message) {
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				requestParams.addBodyParameter(entry.getKey(), entry.getValue());
			}
		}
		if (activity != null && (params == null || params.get("mid") == null)) {
			String mid = SHPUtils.getParame(activity, "mid");
			if (mid != null) {
				requestParams.addBodyParameter("mid", mid);
			}
		}
		if (showType == 1) {
			showProgressDialog(activity, message, showType);
		}
		String path = url;
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		new HttpUtils().send(method, BASE_URL + path, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDismiss();
						if (callBack != null) {
							callBack.onSuccessCallBack(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDismiss();
						if (callBack != null) {
							callBack.onFailureCallBack(error, msg);
						}
					}
				});
	}

	/** Shows a progress dialog with message on activity; progressDismiss closes it. */
	public void showProgressDialog(Activity activity, String message, int showType) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		progressDismiss();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** Closes this instance's progress dialog, if one shows. */
	public void progressDismiss() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}

	/** Adds the device id ("did") and its MD5 ("md5") to params. */
	public static RequestParams setDataDidAndMd5(RequestParams params, Context context) {
		String did = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (did == null) {
			did = "";
		}
		params.addBodyParameter("did", did);
		params.addBodyParameter("md5", md5(did));
		return params;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
