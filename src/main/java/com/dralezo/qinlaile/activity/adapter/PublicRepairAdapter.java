/*
 * Lists public repair posts, each with an avatar, text, comment and support counts, one preview
 * image and a finished or unfinished status badge. getView tags every clickable child with its row
 * position, and the adapter itself is the click listener. Taps on the content, the right panel or
 * the comment area open PublicPostDetailActivity with the post and its position, while the support
 * area posts to the server through toSupport. refresh replaces one post in place, and setData and
 * addData replace or extend the list.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.propertyreqair.PublicPostDetailActivity;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil.CallBack;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicRepairAdapter extends BaseAdapter implements OnClickListener {
	private List<CommunityMode> mList = new ArrayList<CommunityMode>();
	List<String> mode_list = new ArrayList<String>();
	private Activity activity;
	private Context context;
	private LayoutInflater mInflater;
	private XUtilsImageLoader mImageLoader;
	private List<ImageView> imgList;
	private List<String> urlsList;
	private ViewHolder holder;
	private Dialog dialog1;
	
	public PublicRepairAdapter(Activity activity, List<CommunityMode> list){
		this.activity = activity;
		mList = list;
		mInflater = LayoutInflater.from(activity);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		imgList = new ArrayList<ImageView>();
		context = activity.getApplicationContext();
	}
	
	/***
	 * 局部刷新数据
	 */
	public void refresh(CommunityMode comm, int poi) {
		// Inserting at poi and then removing poi + 1 replaces the item at poi. With [A, B, C] and
		// poi 1, the list becomes [A, X, B, C] and then [A, X, C]. poi must be an existing index,
		// or the remove throws.
		mList.add(poi, comm);
		mList.remove(poi + 1);
		this.notifyDataSetChanged();
	}
	
	/***
	 * 刷新数据列表
	 */
	public void setData(List<CommunityMode> mData) {
		// Empty results are ignored here, as in addData, so the list on screen is kept.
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
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.publicrepair_item, parent, false);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.headImg = (ImageView) convertView.findViewById(R.id.comm_item_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.comm_item_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.comm_item_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.comm_item_content);
			// Listeners are attached once, when the row is inflated. Recycled rows keep them, and
			// only their position tags change below.
			holder.contentText.setOnClickListener(this);
			holder.commentText = (TextView) convertView.findViewById(R.id.comm_item_comment_text);
			holder.supportText = (TextView) convertView.findViewById(R.id.comm_item_support_text);
			holder.commentRela = (RelativeLayout) convertView.findViewById(R.id.comm_item_comment_rela);
			holder.supportRela = (RelativeLayout) convertView.findViewById(R.id.comm_item_support_rela);
			holder.supportImg=(ImageView) convertView.findViewById(R.id.support);
			holder.commentRela.setOnClickListener(this);
			holder.supportRela.setOnClickListener(this);
			holder.state_pic = (ImageView) convertView.findViewById(R.id.state_pic);
			holder.right=(LinearLayout) convertView.findViewById(R.id.right);
			holder.right.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Three square thumbnails share the width left after 117 dp. If dip2px returns 351 and
		// screenW is 1080, each side is (1080 - 351) / 3 = 243 px, and integer division drops any
		// remainder.
		int dis = DisplayUtil.dip2px(context, 117);
		int pingjun = (CommonConfig.screenW - dis) / 3;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pingjun,pingjun);
		lp.rightMargin = DisplayUtil.dip2px(context, 5);
		holder.img1.setLayoutParams(lp);
		
		// Tags are position strings that onClick parses back with Integer.valueOf. The image tag
		// adds ",0" so imgOnClickList can also read the image index.
		holder.img1.setTag(position + ",0");
		holder.contentText.setTag(position+"");
		holder.commentText.setTag(position+"");
		holder.supportText.setTag(position+"");
		holder.commentRela.setTag(position+"");
		holder.supportRela.setTag(position+"");
		holder.right.setTag(position+"");
		
		final CommunityMode mode = mList.get(position);
		// Full URLs are used as given, and other paths get the fixed site prefix.
		if(mode.headPath.startsWith("http")){
			mImageLoader.display(holder.headImg, mode.headPath, false);
		}else{
			mImageLoader.display(holder.headImg,  "http://www.community-portal.example/" + mode.headPath, false);
		}
		
		holder.nameText.setText(mode.name);
		holder.timeText.setText(mode.time);
		holder.contentText.setText(mode.content);
		holder.commentText.setText("("+mode.comment_count+")");
		holder.supportText.setText("("+mode.support_count+")");

		holder.supportImg.setTag(position+"");
		// findViewWithTag matches a view whose own tag equals the value, so supImag and supText
		// are the holder's own views, just tagged with this position.
		ImageView supImag = (ImageView) holder.supportImg.findViewWithTag(position+"");
		TextView supText = (TextView) holder.supportText.findViewWithTag(position+"");
		// While IS_DOWN_REFRESH is true, the support icon and colour keep whatever the recycled
		// row had. A false is_support draws the red icon and a true one draws the gray icon, the
		// same mapping toSupport uses.
		if (!CommonConfig.IS_DOWN_REFRESH) {
			if (!mode.is_support) {
				supImag.setImageResource(R.drawable.support_img_red);
				supText.setTextColor(activity.getResources().getColor(R.color.my_red));
			}else{
				supImag.setImageResource(R.drawable.support_img);
				supText.setTextColor(activity.getResources().getColor(R.color.gray_text)); 
			}
		}
		holder.supportText.setText("("+mode.support_count+")");
		
		// Only the first URL is shown, and imgList must hold at least one entry, since get(0)
		// throws on an empty list.
		String img0 = mode.imgList.get(0);

		ImageView imgview0 = (ImageView) holder.img1.findViewWithTag(position+",0");
		// Hidden first, so a recycled row with no image does not keep showing the previous row's
		// picture.
		imgview0.setVisibility(View.GONE);
		
		if(img0 != null && img0.length() != 0) {
			imgview0.setVisibility(View.VISIBLE);
			// During a pull-down refresh the image is not loaded, although the view stays visible
			// and clickable.
			if(!CommonConfig.IS_DOWN_REFRESH) {
				mImageLoader.display(imgview0, img0 ,  false);
			}
			imgview0.setOnClickListener(new imgOnClickList());
		}
		
		/** 报修状态  */
		if(mode.status.equals("8")){
			// Status "8" shows the finished badge, and every other value shows the unfinished one.
			// status must not be null, because equals is called on it.
			holder.state_pic.setImageResource(R.drawable.finished_pic);
		}else{
			holder.state_pic.setImageResource(R.drawable.unfinished_pic);
		}

		return convertView;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every view routed here carries a numeric position tag from getView, and a view without
		// one would throw here.
		int index = Integer.valueOf(v.getTag().toString());
		switch (id) {
		case R.id.comm_item_content:
			CommunityMode mode1 = mList.get(index);
			Intent intent1 = new Intent(context, PublicPostDetailActivity.class);
			intent1.putExtra("bean", mode1);
			intent1.putExtra("posi", index);
			activity.startActivity(intent1);
			break;
		// Same extras as tapping the content, plus a "showinput" extra for the detail screen.
		case R.id.comm_item_comment_rela:
			CommunityMode mode = mList.get(index);
			Intent intent = new Intent(context, PublicPostDetailActivity.class);
			intent.putExtra("showinput", "showinput");
			intent.putExtra("bean", mode);
			intent.putExtra("posi", index);
			activity.startActivity(intent);
			break;
		case R.id.right:
			CommunityMode mode3 = mList.get(index);
			Intent intent3 = new Intent(context, PublicPostDetailActivity.class);
			intent3.putExtra("bean", mode3);
			intent3.putExtra("posi", index);
			activity.startActivity(intent3);
			break;
		case R.id.comm_item_support_rela:
			// The tapped support area is passed on so the callback can redraw the icon and count
			// inside that row.
			toSupport(index, v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the post id to the support endpoint. On code 10000, false in the reply's is_support
	 * adds one to the count and shows red, while true subtracts one and shows gray. The model is
	 * updated to match, so a later getView draws the same state. Other codes, JSON errors and
	 * failed requests change nothing.
	 */
	private void toSupport(final int index,final View v){
		final CommunityMode comm = mList.get(index);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", comm.postId);
			new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,  "App/publicRepairsDetail.html?act=support", activity, paramsMap,
					new CallBack() {
						@Override
						public void onSuccessCallBack(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code") == 10000) {
									boolean isSupport=json.getBoolean("is_support");
									int num=comm.support_count;
									// Looked up inside the tapped support area rather than through
									// the holder field, which refers only to the last row bound.
									ImageView supImag=(ImageView) v.findViewById(R.id.support);
									TextView supText=(TextView) v.findViewById(R.id.comm_item_support_text);
									if (!isSupport) {
										supImag.setImageResource(R.drawable.support_img_red);
										supText.setTextColor(activity.getResources().getColor(R.color.my_red));
										supText.setText("("+(num+1)+")");
										comm.support_count=num+1;
										mList.get(index).is_support=false;
									}else{
										supImag.setImageResource(R.drawable.support_img);
										supText.setTextColor(activity.getResources().getColor(R.color.gray_text)); 
										supText.setText("("+(num-1)+")");
										comm.support_count=num-1;
										mList.get(index).is_support=true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailureCallBack(HttpException e, String result) {
						}
			}, 0, null);
	}

	class ViewHolder {
		TextView nameText;
		ImageView headImg;
		TextView timeText;
		TextView contentText;
		public TextView commentText;
		public TextView supportText;
		RelativeLayout commentRela;
		RelativeLayout supportRela;
		ImageView state_pic;
		public ImageView supportImg;
		public ImageView img1;
		LinearLayout right;
	}
	
	/**
	 * Opens the image pager for the row encoded in the tag, so "4,0" means position 4 and image
	 * index 0. imgList is copied into an ArrayList because putExtra needs a Serializable list
	 * type.
	 */
	public class imgOnClickList implements OnClickListener {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			String[] strs = tag.split(",");

			CommunityMode comm = mList.get(Integer.valueOf(strs[0]));

			ArrayList<String> urlsList = new ArrayList<String>();
			urlsList.addAll(comm.imgList);
			Intent intentToImgPage = new Intent(context, ImagePagerActivity.class);
			intentToImgPage.putExtra("image_urls", urlsList);
			intentToImgPage.putExtra("image_index", Integer.valueOf(strs[1]));
			activity.startActivity(intentToImgPage);
		}
	}

}
