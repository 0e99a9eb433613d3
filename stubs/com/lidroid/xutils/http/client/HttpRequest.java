// Stand-in for xUtils 2.x (com.lidroid.xutils), not served by any registry: HttpRequest, holding only the HttpMethod enum its callers name.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
