/*
 * Public-field data holder; status starts as "0" and the rest at Java defaults, so imgList is null
 * until set.
 */
package com.dralezo.qinlaile.activity.bean;

import java.util.List;

public class CommunityMode extends BaseEntity {

	public String userId;
	public String headPath;
	public String time;
	public String content;
	public String postId;
	public String name;
	public int comment_count;
	public int support_count;
	public List<String> imgList;
	public String status = "0";
	public boolean is_support;
}
