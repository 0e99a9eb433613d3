/*
 * Shows one forum post passed in through the intent, loads its replies, and lets the user reply,
 * toggle support, open the post's images in a pager and file a report. The post object `mode` is
 * shared state. The reply and support callbacks change its counters in place and set isChange, and
 * setRe then broadcasts the changed bean with its list position when the user leaves by the back
 * button or the top back control. onCreate must run findViews before toGetCommentList, because the
 * reply callback writes to the views and adapter that findViews creates. Every server call goes
 * through ConnectUtil and returns through a CallBack.
 */
package com.dralezo.qinlaile.activity.community_forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.PublicDetailAdapter;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.ConnectUtil.CallBack;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the two views that findViews registers with `this`: the report
 * text and the support area.
 */
public class PostDetailActivity extends Activity implements OnClickListener{

	private ListViewForScrollView commentList;
	private Activity activity;
	/**
	 * Replies shown in the list. A code 10000 load clears and refills it, and a successful reply
	 * is inserted at index 0.
	 */
	private List<CommunityMode> reportList;
	/**
	 * The post from the intent extra "bean". Its counters and support flag are changed in place,
	 * and setRe sends it back out.
	 */
	private CommunityMode mode;
	private TextView hotreply;
	private ImageView headImg;
	private TextView jubaoText;
	private TextView nameText;
	private TextView timeText;
	private TextView contentText;
	private TextView commentText;
	private EditText commEdit;
	private TextView supportText;
	private RelativeLayout commentRela;
	private RelativeLayout supportRela;
	private RelativeLayout deleteRela;
	private PublicDetailAdapter mCommentAdapter;
	private ImageView supportImg;
	private XUtilsImageLoader mImageLoader;
	private View bottom_line;
	/**
	 * Passed once from onCreate, so the first page of replies is requested.
	 */
	private int page = 1;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private TextView issBtnText;
	/**
	 * Set after a successful reply and after every support response. setRe broadcasts only when it
	 * is true.
	 */
	protected boolean isChange;
	/**
	 * List position from the "posi" extra, or -1 when the extra is absent. It is broadcast back
	 * together with the bean.
	 */
	private int posi;
	CheckBox msg1;
	CheckBox msg2;
	CheckBox msg3;
	CheckBox msg4;
	/**
	 * The report dialog fields are rebuilt on each call to showReportDialog.
	 */
	Dialog bbs_report;
    private ConnectUtil reportUtil;
	EditText report_des;
	/**
	 * Holds "1" to "4" for msg1 to msg4, or null until a box is tapped in the current dialog.
	 */
	String report_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail);
		activity = this;
		// initTop looks up views in the layout, so it has to come after setContentView.
		initTop("帖子详情",activity);
		mImageLoader = MyApplication.instance.mImageLoader;
		Intent intent = getIntent();
		reportList = new ArrayList<CommunityMode>();
		// The caller must supply "bean". setData and every request read fields from it.
		mode = (CommunityMode) intent.getSerializableExtra("bean");
		// Any non-null value, even an empty string, makes findViews open the keyboard.
		String is_show = intent.getStringExtra("showinput");
		posi = intent.getIntExtra("posi", -1);
		findViews(is_show, mode);
		// Runs after findViews because the callback uses the adapter, the header and the divider
		// views.
		toGetCommentList(null,page);
	}

	public void initTop(String title,Activity activity){
		TextView topTitle = (TextView) activity.findViewById(R.id.top_title);
		topTitle.setText(title);
		activity.findViewById(R.id.home_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes every activity held in CommonConfig.activityList and then starts
				// MainActivity. This path does not call setRe, so it sends no broadcast.
				for(int i=0;i<CommonConfig.activityList.size();i++){
					Activity activity1 = CommonConfig.activityList.get(i);
					activity1.finish();
				}
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
			}
		});
		activity.findViewById(R.id.left_back_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setRe runs before finish so that the broadcast goes out while this activity
				// still holds the current state.
				setRe();
				activity.finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling already finishes the activity. setRe still runs afterwards and
		// broadcasts any change.
		super.onBackPressed();
		setRe();
		finish();
	}
	
	public void setRe(){
		if(isChange){
			Intent intent = new Intent();
			// Receivers registered for the "dataischange" action get the updated bean together
			// with its position.
			intent.setAction("dataischange");
			intent.putExtra("bean", mode);
			intent.putExtra("posi", posi);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Sends the post id and page number. Code 10000 shows the header and divider and replaces
	 * reportList with the parsed replies. Code 10007 hides the header and divider and leaves the
	 * list as it was. Any other code changes nothing.
	 */
	private void toGetCommentList(final String more,final int page){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", mode.postId);
		paramsMap.put("page", page+"");
		ConnectUtil utils = new ConnectUtil();
		utils.toConntectServer(HttpMethod.POST, "App/forumComment.html", PostDetailActivity.this, paramsMap, new CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(code == 10000){
						bottom_line.setVisibility(View.VISIBLE);
						hotreply.setVisibility(View.VISIBLE);
						// The list is cleared before parsing starts, so a later parse error leaves
						// only the replies read up to that point.
						reportList.clear();
						json.getString("reply");
						JSONArray arr = json.getJSONArray("reply");
						for(int i=0;i<arr.length();i++){
							CommunityMode commMode = new CommunityMode();
							JSONObject jsonobj = arr.getJSONObject(i);
							String add_time = jsonobj.getString("add_time");
							// add_time is handed to the same converter that toCommit feeds with
							// seconds from currentTimeMillis()/1000.
							commMode.time = DateUtil.longToDateTime(Long.valueOf(add_time), "yyyy-MM-dd HH:mm:ss");
							commMode.content = jsonobj.getString("content");
							commMode.name = jsonobj.getString("name");
							commMode.headPath = jsonobj.getString("headimg");
							reportList.add(commMode);
						}
						mCommentAdapter.setData(reportList);
					} else if(code == 10007){
						bottom_line.setVisibility(View.GONE);
						hotreply.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Shows whatever was parsed before the error. Because of the clear above, that
					// may be a partial list or an empty one.
					mCommentAdapter.setData(reportList);
				}
			}
			
			@Override
			public void onFailureCallBack(HttpException e, String result) {
			}
		}, 1, "正为您获取评价内容");
	}
	
	private void findViews(String isshow,CommunityMode mode) {
		hotreply = (TextView) findViewById(R.id.hotreply_text);
		commentList = (ListViewForScrollView) findViewById(R.id.comment_list);
		bottom_line = findViewById(R.id.bottom_line);
		// The adapter is created only once and is attached before any data arrives.
		// toGetCommentList and toCommit both fill it through setData.
		if(mCommentAdapter==null){
			mCommentAdapter = new PublicDetailAdapter(PostDetailActivity.this);
		}
		commentList.setAdapter(mCommentAdapter);
		headImg = (ImageView) findViewById(R.id.comm_item_head);
		jubaoText = (TextView) findViewById(R.id.comm_item_jubao);
		jubaoText.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.comm_item_name);
		timeText = (TextView) findViewById(R.id.comm_item_time);
		contentText = (TextView) findViewById(R.id.comm_item_content);
		commentText = (TextView) findViewById(R.id.comm_item_comment_text);
		supportText = (TextView) findViewById(R.id.comm_item_support_text);
		commentRela = (RelativeLayout) findViewById(R.id.comm_item_comment_rela);
		supportRela = (RelativeLayout) findViewById(R.id.comm_item_support_rela);
		supportImg = (ImageView) findViewById(R.id.support);
		deleteRela = (RelativeLayout) findViewById(R.id.comm_item_delete_rela);
		supportRela.setOnClickListener(this);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		img6 = (ImageView) findViewById(R.id.img6);
		
		// Thumbnail side is (screen width − 117dp in px) / 3, using integer division. For example,
		// a 1080px screen at density 3 gives 117dp = 351px, so (1080 − 351) / 3 = 243px.
		int dis = DisplayUtil.dip2px(PostDetailActivity.this, 117);
		int pingjun = (CommonConfig.screenW-dis)/3;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pingjun, pingjun);
		lp.rightMargin = DisplayUtil.dip2px(PostDetailActivity.this, 5);
		// All six image views share this one LayoutParams instance.
		img1.setLayoutParams(lp);
		img2.setLayoutParams(lp);
		img3.setLayoutParams(lp);
		img4.setLayoutParams(lp);
		img5.setLayoutParams(lp);
		img6.setLayoutParams(lp);
		issBtnText = (TextView) findViewById(R.id.iss_btn);
		commEdit = (EditText) findViewById(R.id.comment_edit);
		// Each text change swaps the submit button's background. A new click listener is installed
		// on every keystroke while text is present.
		commEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// the submit button is only active while there is text to send
				if(s.length()==0){
					issBtnText.setBackgroundResource(R.drawable.getkeycode);
					issBtnText.setOnClickListener(null);
				} else {
					issBtnText.setBackgroundResource(R.drawable.getkeycodegree);
					issBtnText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the field when the button is tapped, so the text sent is the
							// text at that moment.
							String content = commEdit.getText().toString();
							toCommit(content);
						}
					});
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if(isshow!=null){
			showInput();
		}
		// setData runs last, once every view it writes to has been found.
		setData(mode);
	}

	public void showInput(){
		// Focus is taken first so that the delayed showSoftInput call targets this field.
		commEdit.setFocusable(true);
		commEdit.setFocusableInTouchMode(true);
		commEdit.requestFocus();
        // After 500 ms, showSoftInput is called from the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commEdit, 0);
            };
        }, 500);
	}
	
	/**
	 * On code 10000, builds a local reply from the stored "username" and "userheadpath", stamped
	 * with the current time in seconds, and puts it at the top of the list. It then increments
	 * comment_count on the shared post and clears the input field.
	 */
	protected void toCommit(final String content) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", mode.postId);
		paramsMap.put("content", content);
		ConnectUtil utils = new ConnectUtil();
		utils.toConntectServer(HttpMethod.POST, "App/forumComment.html?act=submit", PostDetailActivity.this, paramsMap, new CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.getInt("code")==10000){
						long miao = System.currentTimeMillis()/1000;
						String time = DateUtil.longToDateTime(miao, "yyyy-MM-dd HH:mm:ss");
						CommunityMode comm = new CommunityMode();
						comm.name = SHPUtils.getParame(PostDetailActivity.this, "username");
						comm.headPath = SHPUtils.getParame(PostDetailActivity.this, "userheadpath");
						comm.content = content;
						comm.time = time;
						// Index 0 puts the new reply first, ahead of the replies loaded from the
						// server.
						reportList.add(0, comm);
						mode.comment_count = (mode.comment_count+1);
						commentText.setText("("+mode.comment_count+")");
						mCommentAdapter.setData(reportList);
						// Marks the post as changed so that setRe broadcasts the new
						// comment_count.
						isChange = true;
			            System.out.println("-------------------------");
			            // Clearing the field fires onTextChanged with length 0, which restores the
			            // inactive background and removes the submit listener.
			            commEdit.setText("");
					} 
					// The server's message is shown whatever the code, including after a refused
					// submit.
					ToastUtil.mackToastSHORT(json.getString("message"), PostDetailActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailureCallBack(HttpException e, String result) {
				
			}
		}, 1, "正在为你提交");
	}

	private void setData(final CommunityMode mode) {
		mImageLoader.display(headImg, mode.headPath, false);
		nameText.setText(mode.name);
		contentText.setText(mode.content);
		timeText.setText(mode.time);
		// is_support false shows the red icon and text, and true shows the gray ones. toSupport
		// uses the same mapping.
		if(mode.is_support==false){
			supportImg.setImageResource(R.drawable.support_img_red);
			supportText.setTextColor(getResources().getColor(R.color.my_red));
		} else {
			supportImg.setImageResource(R.drawable.support_img);
			supportText.setTextColor(getResources().getColor(R.color.gray_text));
		}
		supportText.setText("("+mode.support_count+")");
		commentText.setText("("+mode.comment_count+")");
		List<String> sameImgs = mode.imgList;
		// A null or empty image list leaves the six image views as the layout defines them.
		if(sameImgs!=null&&sameImgs.size()!=0){
			// Only indexes 0 to 5 have a view. A seventh or later path falls to the default case
			// and is not shown.
			for(int i=0;i<sameImgs.size();i++){
				String path = sameImgs.get(i);
				switch (i) {
				case 0:
					img1.setVisibility(View.VISIBLE);
					// The tag holds the image's index as a string. imgOnClickList parses it back
					// to choose the starting page.
					img1.setTag("0");
					mImageLoader.display(img1, path, false);
					img1.setOnClickListener(new imgOnClickList());
					break;
				case 1:
					img2.setTag("1");
					img2.setVisibility(View.VISIBLE);
					mImageLoader.display(img2, path, false);
					img2.setOnClickListener(new imgOnClickList());
					break;
				case 2:
					img3.setTag("2");
					img3.setVisibility(View.VISIBLE);
					mImageLoader.display(img3, path, false);
					img3.setOnClickListener(new imgOnClickList());
					break;
				case 3:
					img4.setTag("3");
					img4.setVisibility(View.VISIBLE);
					mImageLoader.display(img4, path, false);
					img4.setOnClickListener(new imgOnClickList());
					break;
				case 4:
					img5.setTag("4");
					img5.setVisibility(View.VISIBLE);
					mImageLoader.display(img5, path, false);
					img5.setOnClickListener(new imgOnClickList());
					break;
				case 5:
					img6.setTag("5");
					img6.setVisibility(View.VISIBLE);
					mImageLoader.display(img6, path, false);
					img6.setOnClickListener(new imgOnClickList());
					break;
				default:
					break;
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only the report text and the support area are registered with this handler.
		int id = v.getId();
		switch (id) {
		case R.id.comm_item_jubao:
			showReportDialog(mode.postId);
			break;
		case R.id.comm_item_support_rela:
			toSupport();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the post id and flips the local support state from the is_support value in the
	 * response.
	 */
	private void toSupport() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", mode.postId);
		ConnectUtil utils = new ConnectUtil();
		utils.toConntectServer(HttpMethod.POST, "App/forum.html?act=support", PostDetailActivity.this, paramsMap, new CallBack() {
			
			@Override
			public void onSuccessCallBack(String result) {
				// Set before parsing, so a response without is_support still marks the post as
				// changed.
				isChange = true;
				try {
					boolean isSupport = new JSONObject(result).getBoolean("is_support");
					int num = mode.support_count;
					// is_support false is treated as now supported: for example, a count of 5
					// becomes (6) shown in red. true lowers the count, so 5 becomes (4) shown in
					// gray.
					if(isSupport==false){
						supportImg.setImageResource(R.drawable.support_img_red);
						supportText.setTextColor(getResources().getColor(R.color.my_red));
						supportText.setText("("+(num+1)+")");
						mode.support_count = num+1;
						mode.is_support = isSupport;
					} else {
						supportImg.setImageResource(R.drawable.support_img);
						supportText.setTextColor(getResources().getColor(R.color.gray_text));
						supportText.setText("("+(num-1)+")");
						mode.support_count = num-1;
						mode.is_support = isSupport;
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
	
	public class imgOnClickList implements OnClickListener{
		@Override
		public void onClick(View v) {
			ArrayList<String> urlsList = new ArrayList<String>();
			// Copies the whole imgList, so the pager can page through every image, including any
			// beyond the six thumbnails.
			urlsList.addAll(mode.imgList);
			Intent intentToImgPage = new Intent(PostDetailActivity.this, ImagePagerActivity.class);
			intentToImgPage.putExtra("image_urls", urlsList);
			// The tag was set to the thumbnail index in setData, so the pager opens on the image
			// that was tapped.
			intentToImgPage.putExtra("image_index", Integer.valueOf(v.getTag().toString()));
			startActivity(intentToImgPage);
		}
	}
	
	public void showReportDialog(final String postid){
        // A new ConnectUtil is created on each opening and is used only for the progress dialog.
        // sendReport makes its own ConnectUtil for the request.
        reportUtil=new ConnectUtil();
        // Clears any type chosen in an earlier dialog.
        report_type=null;
        View v = LayoutInflater.from(this).inflate(R.layout.bbs_report, null);
        LinearLayout dialog_report = (LinearLayout) v.findViewById(R.id.dialog_report);

		msg1 = (CheckBox) v.findViewById(R.id.msg1);
		msg2 = (CheckBox) v.findViewById(R.id.msg2);
		msg3 = (CheckBox) v.findViewById(R.id.msg3);
		msg4 = (CheckBox) v.findViewById(R.id.msg4);
		
		// A new Dialog is created on every call, and bbs_report is replaced each time.
		bbs_report = new Dialog(this,R.style.MyDialogOne);
        bbs_report.setCancelable(true);
        bbs_report.setContentView(dialog_report,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Each box handler makes the choice exclusive. The chosen box is checked and colored
        // rgb(255,66,0), and the other three are unchecked and set to rgb(133,133,133).
        msg1.setOnClickListener(new OnClickListener() {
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
		msg2.setOnClickListener(new OnClickListener() {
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
		msg3.setOnClickListener(new OnClickListener() {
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
		msg4.setOnClickListener(new OnClickListener() {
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
        report_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// report_type is cleared each time the dialog is built, so only a type chosen in
				// this opening passes this check. Only an empty reason is rejected; whitespace
				// counts as text.
				if(report_type==null||report_type.equals("")){
					ToastUtil.mackToastLONG("请选择举报类型", activity);
				}else if(report_des.getText().toString().length()==0){
					ToastUtil.mackToastLONG("请填写举报理由", activity);
				}else{
					reportUtil.showProgressDialog(activity, "正在为你提交", 0);
					sendReport(postid,report_type,report_des.getText().toString());
				}
			}
		});
        // The dialog was just created, so it is not yet showing here.
        if(!bbs_report.isShowing()) {
        	bbs_report.show();
        }
    }
    public void reportDismiss(){
    	// The null check covers a call made before any report dialog has been built.
    	if(bbs_report!=null&&bbs_report.isShowing()){
    		bbs_report.dismiss();
    	}
    }
    /**
     * Posts a fixed app_id together with the post id, the chosen type and the reason text.
     */
    public void sendReport(String id,String report_type,String report_reason){
        HashMap<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_id","3");
        paramsMap.put("id",id);
        paramsMap.put("report_type",report_type);
        paramsMap.put("report_reason",report_reason);
        ConnectUtil utils = new ConnectUtil();
        utils.toConntectServer(HttpMethod.POST, "App/forum.html?act=report", activity, paramsMap, new CallBack() {

            @Override
            public void onSuccessCallBack(String result) {
                // The progress dialog from reportUtil is closed on both outcomes. The report dialog
                // itself closes only after a readable response, so it stays open after a failure.
                reportUtil.progressDismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    // The code is read, but the message is shown and the dialog closed whatever
                    // its value.
                    json.getInt("code");
                    String message = json.getString("message");
                    ToastUtil.mackToastLONG(message, activity);
                    reportDismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureCallBack(HttpException e, String result) {
                // After a transport failure only the progress dialog closes. No message is shown,
                // and the report dialog stays open for another try.
                reportUtil.progressDismiss();
            }
        }, 0, "正努力为您提交。请稍后");
    }
}
