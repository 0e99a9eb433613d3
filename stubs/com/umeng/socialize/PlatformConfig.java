// Stand-in for the Umeng social SDK's PlatformConfig (com.umeng.socialize), which no registry here
// serves: it keeps the app ids LoginActivity sets; the sign-in stand-in needs none of them.
package com.umeng.socialize;

public class PlatformConfig {

	static String weixinId;
	static String weixinSecret;
	static String qqId;
	static String qqKey;

	public static void setWeixin(String id, String secret) {
		weixinId = id;
		weixinSecret = secret;
	}

	public static void setQQZone(String id, String key) {
		qqId = id;
		qqKey = key;
	}
}
