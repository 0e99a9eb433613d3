// Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean), which no registry here
// serves: the sign-in platforms LoginActivity offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN
}
