/*
 * Shows a user's repair reports: avatar, name, time, description, at most the first attached
 * photo, and a finished or unfinished badge. The owner fills the list through the constructor,
 * setData, addData or refresh. Each call but the constructor triggers a redraw. Tapping the photo
 * opens ImagePagerActivity with all of that report's image URLs. The row position is encoded in
 * the photo's tag so the click listener can find the report again.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.PersonalRepairMode;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonalRepairAdapter extends BaseAdapter {
	
	/**
	 * The caller's list object is kept and mutated by addData and refresh, so the caller sees
	 * those changes too.
	 */
	private List<PersonalRepairMode> mList = new ArrayList<PersonalRepairMode>();
	private LayoutInflater mInflater;
	private XUtilsImageLoader mImageLoader;
	List<String> mode_list = new ArrayList<String>();
	private Activity activity;
	/**
	 * Shared field reset on every getView call; it only holds the holder for the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	private List<ImageView> imgList;
	private Context context;
	private List<String> urlsList;
	private Dialog dialog1;
	
	public PersonalRepairAdapter(Activity activity,List<PersonalRepairMode> list) {
		super();
		this.activity = activity;
		mList = list;
		mInflater = LayoutInflater.from(activity);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		imgList = new ArrayList<ImageView>();
		context = activity.getApplicationContext();
	}
	
	/**
	 * Replaces the item at posi by inserting the new one and removing the shifted old one. For
	 * example, [A,B,C] with refresh(X,1) becomes [A,X,B,C] and then [A,X,C].
	 */
	public void refresh(PersonalRepairMode mode, int posi) {
		mList.add(posi, mode);
		mList.remove((posi + 1));
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * An empty list is ignored and the current items stay shown; a non-empty one replaces the list
	 * reference.
	 */
	public void setData(List<PersonalRepairMode> list){
		if(list.size() != 0){
			this.mList= list;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends to the current list in place; an empty argument causes no redraw.
	 */
	public void addData(List<PersonalRepairMode> list){
		
		if(list.size()!=0){
			this.mList.addAll(list);
			notifyDataSetChanged();
		}
		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PersonalRepairMode getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.personalrepair_item, parent, false);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.headImg = (ImageView) convertView.findViewById(R.id.comm_item_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.comm_item_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.comm_item_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.comm_item_content);
			holder.state_pic = (ImageView) convertView.findViewById(R.id.state_pic);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Photo tiles are square, one third of the screen width left after a 117dp reserve. For
		// example, a 1080px screen with a 351px reserve gives (1080 - 351) / 3 = 243px per side.
		int dis = DisplayUtil.dip2px(context, 117);
		int pingjun = (CommonConfig.screenW - dis) / 3;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pingjun,pingjun);
		lp.rightMargin = DisplayUtil.dip2px(context, 5);
		holder.img1.setLayoutParams(lp);
		// Tag format "position,imageIndex" is parsed by imgOnClickList. Index 0 because only the
		// first image is shown.
		holder.img1.setTag(position+",0");
		holder.contentText.setTag(position+"");

		PersonalRepairMode mode = mList.get(position);
		// When the pull-down refresh flag is set, images are not requested for this bind. Text is
		// still updated.
		if (!CommonConfig.IS_DOWN_REFRESH) {
			// URLs already starting with "http" are used as given; other paths are prefixed with
			// the site base address.
			if(mode.headimg.startsWith("http")){
				mImageLoader.display(holder.headImg, mode.headimg, false);
			}else{
				mImageLoader.display(holder.headImg, "http://www.shop.example/"+mode.headimg, false);
			}
		}
		holder.nameText.setText(mode.name);
		holder.timeText.setText(mode.add_time);
		holder.contentText.setText(mode.desc);
		
		
		// The report must carry at least one image entry, since get(0) throws on an empty list.
		String firstImg = mode.img.get(0);
		
		
		
		// findViewWithTag also matches the view it is called on, so this returns img1 itself,
		// whose tag was just set above.
		ImageView imgview1 = (ImageView)holder.img1.findViewWithTag(position+",0");
		// Hidden first so a recycled row does not keep showing a previous report's photo when this
		// one has none.
		imgview1.setVisibility(View.GONE);
			
		if (firstImg != null&&firstImg.length()!=0) {
			imgview1.setVisibility(View.VISIBLE);
			if (!CommonConfig.IS_DOWN_REFRESH) {
				mImageLoader.display(imgview1, firstImg, false);
			}

			imgview1.setOnClickListener(new imgOnClickList());
		}

		
		// Status "8" shows the finished badge; every other status shows unfinished.
		if(mode.status.equals("8")){
			holder.state_pic.setImageResource(R.drawable.finished_pic);
		}else{
			holder.state_pic.setImageResource(R.drawable.unfinished_pic);
		}
		
		return convertView;
	}
	
	class ViewHolder {

		ImageView headImg;// 头像
		TextView nameText;// 名字
		TextView timeText;// 发表时间
		TextView contentText;// 说说内容
		ImageView img1;// 图片1
		ImageView state_pic;
	}
  
	/**
	 * Reads the report from mList at click time using the position in the tag. It passes all of
	 * that report's image URLs, plus the tapped index, to the pager screen.
	 */
	public class imgOnClickList implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String[] strs = v.getTag().toString().split(",");
			PersonalRepairMode mode = mList.get(Integer.valueOf(strs[0]));
			ArrayList<String> urlsList = new ArrayList<String>();
			
			urlsList.addAll(mode.img);
			
			Intent intentToImgPage = new Intent(context, ImagePagerActivity.class);
			intentToImgPage.putExtra("image_urls",urlsList);
			intentToImgPage.putExtra("image_index",Integer.valueOf(strs[1]));
			activity.startActivity(intentToImgPage);

		}

	}

}
