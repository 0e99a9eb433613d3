/*
 * Public String fields only, all null until set; update_time stays text, not a date.
 */
package com.dralezo.qinlaile.activity.bean;

public class NewsModule  extends BaseEntity{

	public String title;
	
	public String cover_photo;
	
	public String type_id;
	
	public String url;
	
	public String content;
	
	public String update_time;
	
	public String news_from;
	
	public String id;
	
}
