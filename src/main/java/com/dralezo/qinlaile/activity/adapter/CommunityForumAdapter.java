/*
 * Backs a list of forum posts: each CommunityMode is bound into a community_item row showing its
 * avatar, name, time, text, comment and support counts, and up to six thumbnails. Every row
 * control is given its position as a string tag and shares this adapter as click listener, so
 * onClick and imgOnClickList turn the tag back into a list index at tap time. Taps open the post
 * detail or image pager, start a report dialog, or post a support or delete request whose callback
 * updates the row model. The report dialog, its checkboxes, the chosen type and the progress
 * helper live in fields that each showReportDialog call replaces.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.community_forum.PostDetailActivity;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.MyDialog;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for all row controls except thumbnails, dispatching on view id.
 */
public class CommunityForumAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Read by every count, item and click lookup; the second constructor leaves it as this empty
	 * list until setData or addData supplies posts.
	 */
	private List<CommunityMode> mList = new ArrayList<CommunityMode>();
	private Activity activity;
	/**
	 * 1 hides each row's delete area; any other value, including 0 from the first constructor,
	 * leaves it visible and clickable.
	 */
	private int type;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Reassigned on every getView call, so it refers only to the row currently being bound.
	 */
	private ViewHolder holder;
	private XUtilsImageLoader mImageLoader;
	private List<ImageView> imgList;
	private List<String> urlsList;
	private Dialog dialog1;
	/**
	 * Set by showReportDialog; the submit handler shows progress through it and sendReport's
	 * callbacks dismiss it.
	 */
	private ConnectUtil utils;
	CheckBox msg1, msg2, msg3, msg4;
	EditText report_des;
	/**
	 * Holds "1" to "4" for the checked report reason, or null until one is tapped.
	 */
	String report_type;
	/**
	 * The latest report dialog, which reportDismiss closes.
	 */
	Dialog bbs_report;

	/**
	 * Keeps the caller's list object itself, so later addData calls append into that same list.
	 */
	public CommunityForumAdapter(Activity activity, List<CommunityMode> list) {
		this.activity = activity;
		this.mList = list;
		mInflater = LayoutInflater.from(activity);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		imgList = new ArrayList<ImageView>();
		context = activity.getApplicationContext();
	}
	
	
	/**
	 * Starts from the empty field list, so nothing shows until setData or addData is called.
	 */
	public CommunityForumAdapter(Activity activity,int type) {
		this.type=type;
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		mImageLoader = MyApplication.getInstance().mImageLoader;
		imgList = new ArrayList<ImageView>();
		context = activity.getApplicationContext();
	}

	/**
	 * Replaces the item at posi, e.g. [A,B,C] with refresh(X,1): add gives [A,X,B,C], removing
	 * index 2 gives [A,X,C]. posi must be below the current size, or the removal runs past the
	 * end.
	 */
	public void refresh(CommunityMode mode, int posi) {
		mList.add(posi, mode);
		mList.remove(posi + 1);
		notifyDataSetChanged();
	}

	/**
	 * An empty list is ignored, so the current posts stay; otherwise the list object is swapped
	 * in, not copied.
	 */
	public void setData(List<CommunityMode> list) {
		if (list.size() != 0) {
			mList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends in place and skips the redraw when nothing is added.
	 */
	public void addData(List<CommunityMode> list) {
		if (list.size() != 0) {
			mList.addAll(list);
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

	/**
	 * The id is the position, so ids shift when posts are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		// Views are looked up and listeners attached only on first inflation; recycled rows keep
		// them, which is why each bind below refreshes the position tags the listeners read.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.community_item, parent, false);
			// 通过对convertView操作初始化holder中的各个变量
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
			holder.img5 = (ImageView) convertView.findViewById(R.id.img5);
			holder.img6 = (ImageView) convertView.findViewById(R.id.img6);
			holder.headImg = (ImageView) convertView.findViewById(R.id.comm_item_head);
			holder.jubaoText = (TextView) convertView.findViewById(R.id.comm_item_jubao);
			holder.jubaoText.setOnClickListener(this);
			holder.nameText = (TextView) convertView.findViewById(R.id.comm_item_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.comm_item_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.comm_item_content);
			holder.contentText.setOnClickListener(this);
			holder.commentText = (TextView) convertView.findViewById(R.id.comm_item_comment_text);
			holder.supportText = (TextView) convertView.findViewById(R.id.comm_item_support_text);
			holder.commentRela = (RelativeLayout) convertView.findViewById(R.id.comm_item_comment_rela);
			holder.supportRela = (RelativeLayout) convertView.findViewById(R.id.comm_item_support_rela);
			holder.supportImg = (ImageView) convertView.findViewById(R.id.support);
			holder.deleteRela = (RelativeLayout) convertView.findViewById(R.id.comm_item_delete_rela);
			holder.commentRela.setOnClickListener(this);
			holder.supportRela.setOnClickListener(this);
			holder.right = (LinearLayout) convertView.findViewById(R.id.right);
			holder.right.setOnClickListener(this);
			// Type 1 hides the delete area and never registers it, so action 2 cannot start from
			// such a list.
			if(type==1){
				holder.deleteRela.setVisibility(View.GONE);
			}else{
				holder.deleteRela.setOnClickListener(this);
			}
			// 将设置好的holder保存到tag中
			convertView.setTag(holder);
		} else {
			// convertView有状态
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Each thumbnail is a square a third of the width left after 117dp of padding, e.g. with
		// screenW 1080 and dip2px returning 351, the side is (1080-351)/3 = 243 px.
		int dis = DisplayUtil.dip2px(context, 117);
		int pingjun = (CommonConfig.screenW - dis) / 3;
	
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pingjun, pingjun);
		lp.rightMargin=DisplayUtil.dip2px(context, 5);
		holder.img1.setLayoutParams(lp);
		holder.img2.setLayoutParams(lp);
		holder.img3.setLayoutParams(lp);
		holder.img4.setLayoutParams(lp);
		holder.img5.setLayoutParams(lp);
		holder.img6.setLayoutParams(lp);
		
		
		// Thumbnail tags are "row,slot", which imgOnClickList splits; all other tags are the bare
		// row, which onClick parses as an int.
		holder.img1.setTag(position+","+0);
		holder.img2.setTag(position+","+1);
		holder.img3.setTag(position+","+2);
		holder.img4.setTag(position+","+3);
		holder.img5.setTag(position+","+4);
		holder.img6.setTag(position+","+5);
		holder.jubaoText.setTag(position + "");
		holder.contentText.setTag(position + "");
		holder.commentText.setTag(position + "");
		holder.supportText.setTag(position + "");
		holder.commentRela.setTag(position + "");
		holder.supportRela.setTag(position + "");
		holder.deleteRela.setTag(position + "");

		CommunityMode mode = mList.get(position);
		holder.right.setTag(position + "");
		mImageLoader.display(holder.headImg, mode.headPath,false);
		holder.nameText.setText(mode.name);
		holder.timeText.setText(mode.time);
		holder.contentText.setText(mode.content);
		holder.commentText.setText("(" + mode.comment_count + ")");
		holder.supportText.setText("(" + mode.support_count + ")");

		holder.supportImg.setTag(position + "");
		// findViewWithTag checks the view itself first, and the tag was just set, so these are the
		// same supportImg and supportText views.
		ImageView supImag = (ImageView) holder.supportImg.findViewWithTag(position + "");
		TextView supText = (TextView) holder.supportText.findViewWithTag(position + "");
		// A post whose is_support is false gets the red icon and red count; true gets the gray
		// icon and gray count, the same rule toSupport applies after a request.
		if (!mode.is_support) {
			supImag.setImageResource(R.drawable.support_img_red);
			supText.setTextColor(activity.getResources().getColor(R.color.my_red));
		} else {
			supImag.setImageResource(R.drawable.support_img);
			supText.setTextColor(activity.getResources().getColor(R.color.gray_text));
		}

		List<String> postImgs = mode.imgList;
		// While CommonConfig.IS_DOWN_REFRESH is set, thumbnails are skipped entirely, so a
		// recycled row keeps the images and visibility of its last binding; only its tags were
		// updated above.
		if (!CommonConfig.IS_DOWN_REFRESH) {

			ImageView imgview1 = (ImageView) holder.img1.findViewWithTag(position+","+0);
			ImageView imgview2 = (ImageView) holder.img2.findViewWithTag(position+","+1);
			ImageView imgview3 = (ImageView) holder.img3.findViewWithTag(position+","+2);
			ImageView imgview4 = (ImageView) holder.img4.findViewWithTag(position+","+3);
			ImageView imgview5 = (ImageView) holder.img5.findViewWithTag(position+","+4);
			ImageView imgview6 = (ImageView) holder.img6.findViewWithTag(position+","+5);
			
			// Hiding all six first stops a recycled row from showing slots left over from a post
			// with more images.
			imgview1.setVisibility(View.GONE);
			imgview2.setVisibility(View.GONE);
			imgview3.setVisibility(View.GONE);
			imgview4.setVisibility(View.GONE);
			imgview5.setVisibility(View.GONE);
			imgview6.setVisibility(View.GONE);
			if (postImgs != null&& postImgs.size() != 0) {
				// Slot i shows postImgs.get(i), so the slot number in the tag is also the image's
				// index; images past the sixth reach the default case and are not shown.
				for (int i = 0; i < postImgs.size(); i++) {
					String path = postImgs.get(i);
					switch (i) {
					case 0:
						imgview1.setVisibility(View.VISIBLE);
						mImageLoader.display(imgview1, path,false);
						// A new listener on each bind; it holds no state and reads everything from
						// the tag at tap time.
						imgview1.setOnClickListener(new imgOnClickList());
						break;
					case 1:
						imgview2.setVisibility(View.VISIBLE);
						mImageLoader.display(imgview2, path,false);
						imgview2.setOnClickListener(new imgOnClickList());
						break;
					case 2:
						imgview3.setVisibility(View.VISIBLE);
						mImageLoader.display(imgview3, path,false);
						imgview3.setOnClickListener(new imgOnClickList());
						break;
					case 3:
						imgview4.setVisibility(View.VISIBLE);
						mImageLoader.display(imgview4, path,false);
						imgview4.setOnClickListener(new imgOnClickList());
						break;
					case 4:
						imgview5.setVisibility(View.VISIBLE);
						mImageLoader.display(imgview5, path,false);
						imgview5.setOnClickListener(new imgOnClickList());
						break;
					case 5:
						imgview6.setVisibility(View.VISIBLE);
						mImageLoader.display(imgview6, path,false);
						imgview6.setOnClickListener(new imgOnClickList());
						break;
					default:
						break;
					}

				}
			}
		}

		return convertView;
	}

	/**
	 * Caches one row's views in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		ImageView img6;
		ImageView headImg;
		TextView jubaoText;
		TextView nameText;
		TextView timeText;
		TextView contentText;
		TextView commentText;
		TextView supportText;
		RelativeLayout commentRela;
		RelativeLayout supportRela;
		ImageView supportImg;
		RelativeLayout deleteRela;
		LinearLayout right;
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		// Every view routed here carries a numeric position tag set in getView, and it is read at
		// tap time, so it reflects the latest bind.
		final int index = Integer.valueOf(v.getTag().toString());
		Intent intent;
		CommunityMode mode;
		switch (id) {
		// The right column and the content text open the same detail screen with the post and its
		// position.
		case R.id.right:
			mode = mList.get(index);
			intent = new Intent(context, PostDetailActivity.class);
			intent.putExtra("bean", mode);
			intent.putExtra("posi", index);
			activity.startActivity(intent);
			break;
		case R.id.comm_item_content:
			mode = mList.get(index);
			intent = new Intent(context, PostDetailActivity.class);
			intent.putExtra("bean", mode);
			intent.putExtra("posi", index);
			activity.startActivity(intent);
			break;
		case R.id.comm_item_jubao:
			showReportDialog(mList.get(index).postId);
			break;
		case R.id.comm_item_comment_rela:
			mode = mList.get(index);
			intent = new Intent(context, PostDetailActivity.class);
			// The extra "showinput" is the only difference from the two detail cases above.
			intent.putExtra("showinput", "showinput");
			intent.putExtra("bean", mode);
			intent.putExtra("posi", index);
			activity.startActivity(intent);
			break;
		case R.id.comm_item_support_rela:
			// Action 1 sends a support request; action 2 (below) sends a delete request, and only
			// after the user confirms.
			toSupport(index, v,1);
			break;
		case R.id.comm_item_delete_rela:
			// The delete request only runs from dialogSure; cancelling does nothing.
			MyDialog.getDialogAndshow(activity, new MyDialog.DialogCallBack() {

				@Override
				public void dialogSure() {
					toSupport(index, v,2);
				}

				@Override
				public void dialogCancle() {
				}
			}, "确定删除？", "确定", "取消", "温馨提示");

			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new report dialog on each call and replaces utils. The submit flow and sendReport's
	 * callbacks dismiss progress through whichever utils is current.
	 */
	public void showReportDialog(final String postid) {
		// A fresh helper per dialog, which sendReport's callbacks then dismiss progress through.
		utils = new ConnectUtil();
		// Clearing the type stops a reason chosen in an earlier dialog from passing this dialog's
		// check.
		report_type = null;
		View v = LayoutInflater.from(activity).inflate(R.layout.bbs_report, null);
		LinearLayout dialog_report = (LinearLayout) v.findViewById(R.id.dialog_report);
		msg1 = (CheckBox) v.findViewById(R.id.msg1);
		msg2 = (CheckBox) v.findViewById(R.id.msg2);
		msg3 = (CheckBox) v.findViewById(R.id.msg3);
		msg4 = (CheckBox) v.findViewById(R.id.msg4);
		bbs_report = new Dialog(activity, R.style.MyDialogOne);
		bbs_report.setCancelable(true);
		bbs_report.setContentView(dialog_report, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The four checkboxes act as one radio group: each tap checks itself in the highlight
		// color, unchecks and grays the other three, and records its own type.
		msg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg1.setChecked(true);
				msg1.setTextColor(Color.rgb(255, 66, 0));
				msg2.setChecked(false);
				msg2.setTextColor(Color.rgb(133, 133, 133));
				msg3.setChecked(false);
				msg3.setTextColor(Color.rgb(133, 133, 133));
				msg4.setChecked(false);
				msg4.setTextColor(Color.rgb(133, 133, 133));
				report_type="1";
			}
		});

		msg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg1.setChecked(false);
				msg1.setTextColor(Color.rgb(133, 133, 133));
				msg2.setChecked(true);
				msg2.setTextColor(Color.rgb(255, 66, 0));
				msg3.setChecked(false);
				msg3.setTextColor(Color.rgb(133, 133, 133));
				msg4.setChecked(false);
				msg4.setTextColor(Color.rgb(133, 133, 133));
				report_type="2";
			}
		});

		msg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg1.setChecked(false);
				msg1.setTextColor(Color.rgb(133, 133, 133));
				msg2.setChecked(false);
				msg2.setTextColor(Color.rgb(133, 133, 133));
				msg3.setChecked(true);
				msg3.setTextColor(Color.rgb(255, 66, 0));
				msg4.setChecked(false);
				msg4.setTextColor(Color.rgb(133, 133, 133));
				report_type="3";
			}
		});
		msg4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg1.setChecked(false);
				msg1.setTextColor(Color.rgb(133, 133, 133));
				msg2.setChecked(false);
				msg2.setTextColor(Color.rgb(133, 133, 133));
				msg3.setChecked(false);
				msg3.setTextColor(Color.rgb(133, 133, 133));
				msg4.setChecked(true);
				msg4.setTextColor(Color.rgb(255, 66, 0));
				report_type="4";
			}
		});

		report_des = (EditText) v.findViewById(R.id.report_des);
		TextView report_submit = (TextView) v.findViewById(R.id.report_submit);
		report_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type is checked before the reason, so with neither filled only the type
				// prompt is shown.
				if(report_type==null||report_type.equals("")){
					ToastUtil.mackToastLONG("请选择举报类型", activity);
				}else{
					// Only the length is tested, so a reason of just spaces is accepted.
					int num=report_des.getText().toString().length();
					if(num==0){
						ToastUtil.mackToastLONG("请填写举报理由", activity);
					}else{
						// Progress shows before the request; the submit button stays active, so
						// repeated taps send repeated reports.
						utils.showProgressDialog(activity, "正在为你提交", 0);
						sendReport(postid, report_type, report_des.getText().toString());
					}
				}
			}
		});
		if (!bbs_report.isShowing()) {
			bbs_report.show();
		}
		
	}

	/**
	 * Safe to call before any report dialog exists, and a no-op when it is already closed.
	 */
	public void reportDismiss() {
		if (bbs_report != null) {
			if (bbs_report.isShowing()) {
				bbs_report.dismiss();
			}
		}
	}

	/**
	 * Depends on utils from showReportDialog for progress dismissal, so it must follow that call;
	 * the request itself goes through a separate new ConnectUtil.
	 */
	public void sendReport(String id, String report_type,String report_reason) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", "3");
		paramsMap.put("id", id);
		paramsMap.put("report_type", report_type);
		paramsMap.put("report_reason", report_reason);
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				"App/forum.html?act=report", activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						// Progress closes before parsing, so even unreadable JSON leaves no
						// spinner.
						utils.progressDismiss();
						try {
							JSONObject json = new JSONObject(result);
							// The server message is shown and the dialog closed whatever code
							// holds; only a JSON error keeps the dialog open.
							int code = json.getInt("code");
							String message = json.getString("message");
							ToastUtil.mackToastLONG(message, activity);
							reportDismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailureCallBack(HttpException e, String result) {
						// On failure only the spinner closes; the dialog stays open with its
						// inputs for another submit.
						utils.progressDismiss();
					}
				}, 0, "正努力为您提交。请稍后");
	}

	/**
	 * Shows the pingjia_dialog layout in dialog1, whose sure button closes it; the star views
	 * fetched here get no handlers.
	 */
	private void getDialogAndshow() {
		dialog1 = new Dialog(activity, R.style.MyDialogOne);
		dialog1.setContentView(R.layout.pingjia_dialog);
		ImageView view = (ImageView) dialog1.findViewById(R.id.nostar1);
		ImageView view1 = (ImageView) dialog1.findViewById(R.id.nostar2);
		ImageView view2 = (ImageView) dialog1.findViewById(R.id.nostar3);
		ImageView view3 = (ImageView) dialog1.findViewById(R.id.nostar4);
		ImageView view4 = (ImageView) dialog1.findViewById(R.id.nostar5);
		dialog1.show();
		dialog1.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
	}

	/**
	 * Opens the image pager at the tapped thumbnail, e.g. tag "3,2" opens the fourth post's images
	 * at index 2.
	 */
	public class imgOnClickList implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The row part is read against mList at tap time, so it indexes whatever post holds
			// that position then.
			String[] strs=v.getTag().toString().split(",");
			CommunityMode mode1 = mList.get(Integer.valueOf(strs[0]));
			// Copied into an ArrayList because the Intent extra needs a concrete serializable list
			// while imgList is typed as List.
			ArrayList<String> urlsList = new ArrayList<String>();
			urlsList.addAll(mode1.imgList);
			Intent intentToImgPage = new Intent(context,
					ImagePagerActivity.class);
			intentToImgPage.putExtra("image_urls", urlsList);
			intentToImgPage.putExtra("image_index",
					Integer.valueOf(strs[1]));
			activity.startActivity(intentToImgPage);
		}

	}


/**
 * Action 1 toggles support and updates the tapped support row, found through v. Any other action
 * deletes the post. index is the row position at the time of the click.
 */
private void toSupport(final int index, final View v , final int action) {
		// The post is captured now, so the callback updates or removes this object even if
		// positions shift before the reply.
		final CommunityMode comm = mList.get(index);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", comm.postId);
		String url;
		// Action 1 posts to the support endpoint; any other action posts to the delete endpoint
		// with the same id parameter.
		if(action==1){
			url="App/forum.html?act=support";
		}else{
			url="App/forum.html?act=del";
		}
		new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST,
				url, activity, paramsMap,
				new ConnectUtil.CallBack() {

					@Override
					public void onSuccessCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Only code 10000 changes anything; other codes and parse errors leave
							// the row and the list untouched without telling the user.
							if(code==10000){
								if(action==1){
									boolean isSupport = json.getBoolean("is_support");
									int num = comm.support_count;
									// v is the tapped support area, so these lookups search within
									// it for its icon and count text.
									ImageView supImag = (ImageView) v.findViewById(R.id.support);
									TextView supText = (TextView) v.findViewById(R.id.comm_item_support_text);
									// The reply's is_support picks the direction, e.g. count 5
									// with false shows "(6)", stores 6 and false; with true it
									// shows "(4)" and stores 4. The model is updated so a later
									// rebind draws the same state.
									if (!isSupport) {
										supImag.setImageResource(R.drawable.support_img_red);
										supText.setTextColor(activity.getResources().getColor(R.color.my_red));
										supText.setText("(" + (num + 1) + ")");
										comm.support_count = (num + 1);
										comm.is_support = isSupport;
									} else {
										supImag.setImageResource(R.drawable.support_img);
										supText.setTextColor(activity.getResources().getColor(R.color.gray_text));
										supText.setText("(" + (num - 1) + ")");
										comm.support_count = (num - 1);
										comm.is_support = isSupport;
									}
								}else{
									// The post itself is removed, not the row at index, which an
									// earlier removal may have shifted. notifyDataSetChanged rebinds
									// the rows, which refreshes their position tags.
									mList.remove(comm);
									notifyDataSetChanged();
									ToastUtil.mackToastSHORT(json.getString("message"), activity);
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
}
