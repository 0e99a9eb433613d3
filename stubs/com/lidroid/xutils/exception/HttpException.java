// Stand-in for xUtils 2.x (com.lidroid.xutils), not served by any registry: HttpException, the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(int exceptionCode, String message) {
		super(exceptionCode + " " + message);
	}
}
