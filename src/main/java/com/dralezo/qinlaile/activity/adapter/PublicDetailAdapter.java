/*
 * Lists CommunityMode entries as simple rows of avatar, name, time and content text, reusing
 * inflated rows through a ViewHolder stored in each view's tag. setData replaces the list and
 * addData appends to it for paging. Both ignore an empty list and call notifyDataSetChanged only
 * when items arrived. Avatars are loaded through the shared image loader held by MyApplication.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublicDetailAdapter extends BaseAdapter {
	private List<CommunityMode> mList = new ArrayList<CommunityMode>();
	private Activity activity;
	private Context context;
	private LayoutInflater mInflater;
	private XUtilsImageLoader mImageLoader;
	private List<ImageView> imgList;
	private List<String> urlsList;
	private ViewHolder holder;
	private Dialog dialog1;
	
	public PublicDetailAdapter(Activity activity){
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		imgList = new ArrayList<ImageView>();
		context = activity.getApplicationContext();
	}
	
	public PublicDetailAdapter(Activity activity, List<CommunityMode> mList){
		this.activity = activity;
		this.mList = mList;
		mInflater = LayoutInflater.from(activity);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		imgList = new ArrayList<ImageView>();
		context = activity.getApplicationContext();
	}

	
	/***
	 * 刷新数据列表
	 */
	public void setData(List<CommunityMode> mData) {
		// An empty result leaves the current list on screen, so this method cannot clear the
		// adapter.
		if(mData.size()!=0){
		mList = mData;
		notifyDataSetChanged();
		}
	}
	
	/***
	 * 加载更多数据
	 */
	public void addData(List<CommunityMode> mData) {
		if(mData.size()!=0){
		// Appends into the list currently held. After setData or the two-argument constructor,
		// that is the caller's own list object, so the caller sees the added items too.
		mList.addAll(mData);
		notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CommunityMode getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holder is a field but is reassigned on every call, so it only ever refers to the row
		// being bound.
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.public_detail_item, parent, false);
			holder.headImg = (ImageView) convertView.findViewById(R.id.comm_item_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.comm_item_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.comm_item_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.comm_item_content);
			holder.pullview = convertView.findViewById(R.id.pull_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommunityMode mode = mList.get(position);
		
		// The divider line is hidden only on the last row. Because rows are recycled, the else
		// branch must make it visible again on the other rows.
		if (position == mList.size()-1) {
			holder.pullview.setVisibility(View.GONE);
		} else {
			holder.pullview.setVisibility(View.VISIBLE);
		}
		// headPath is treated as a relative path and appended to a fixed site prefix; a null
		// headPath ends up as the text "null" in the URL.
		mImageLoader.display(holder.headImg,  "http://www.community-portal.example/" + mode.headPath, false);
		holder.nameText.setText(mode.name);
		holder.timeText.setText(mode.time);
		holder.contentText.setText(mode.content);
		
		return convertView;
	}

	/**
	 * getView fills in only the first five fields; the others stay null.
	 */
	class ViewHolder {
		TextView nameText;
		ImageView headImg;
		TextView timeText;
		TextView contentText;
		View pullview;
		TextView jubaoText;
		public TextView commentText;
		public TextView supportText;
		RelativeLayout commentRela;
		RelativeLayout supportRela;
		RelativeLayout deleteRela;
	}
}
