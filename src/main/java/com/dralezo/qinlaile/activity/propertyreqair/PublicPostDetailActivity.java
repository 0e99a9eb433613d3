/*
 * Shows one public repair post passed in as a serialized CommunityMode and loads its comment list
 * and an optional reply block from the server. It also lets the user comment on the post and
 * toggle support. onCreate reads the extras, findViews binds the views and fills the header
 * through setData, and then toGetCommentList fetches the comments. toCommit and toSupport adjust
 * mode and the on-screen counts locally after a server response and set isChange. Leaving through
 * the top back button or system back calls setRe, which broadcasts the changed mode and its list
 * position so the list screen can refresh that row.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MainActivity;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.PublicDetailAdapter;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.SHPUtils;
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.CircleImageView;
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
 * 帖子详情的Activity
 */
public class PublicPostDetailActivity extends Activity implements View.OnClickListener {
    private CommunityMode mode;
    private XUtilsImageLoader mImageLoader;
    private ImageView headImg;
    private TextView jubaoText;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private TextView commentText;
    private TextView supportText;
    private RelativeLayout commentRela;
    private RelativeLayout supportRela;
    private RelativeLayout deleteRela;
    private ImageView supportImg;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private ImageView img6;
    private PublicDetailAdapter mCommentAdapter;
    private ListViewForScrollView commentList;
    protected View issBtnText;
    private EditText commEdit;
    /**
     * Set by a successful comment or by any support response. It gates the broadcast in setRe.
     */
    protected boolean isChange;
    /**
     * Position of this post in the caller's list, -1 if the extra is missing. It is only echoed
     * back in the broadcast.
     */
    private int posi;
    /**
     * Comment rows shown by mCommentAdapter. A load replaces them, and a local commit prepends to
     * them.
     */
    private List<CommunityMode> reportList;
    LinearLayout remen_report;
    LinearLayout wuye_report;
    TextView wuye_comm_item_content;
    TextView wuye_comm_item_name;
    TextView wuye_comm_item_time;
    CircleImageView wuye_comm_item_head;
    ImageView state_pic;
    private TextView hotreply;
    private View bottom_line;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_detail);
        initTop("公共报修详情", this);
        mImageLoader = MyApplication.instance.mImageLoader;
        Intent intent = getIntent();
        // Must be created before toGetCommentList or toCommit touch it.
        reportList = new ArrayList<CommunityMode>();
        mode = (CommunityMode) intent.getSerializableExtra("bean");
        String is_show = intent.getStringExtra("showinput");
        posi = intent.getIntExtra("posi", -1);
        findViews(is_show, mode);
        // Runs after findViews because its callback writes into views and the adapter bound there.
        toGetCommentList(null);
    }
    
    /**
     * The more argument is never read, so each call posts just the post id and reloads the full
     * list.
     */
    private void toGetCommentList(String more) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", mode.postId);
        ConnectUtil connectUtil = new ConnectUtil();
        connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/publicRepairsDetail.html?act=getPage", this,
                paramsMap, new ConnectUtil.CallBack() {
            
            @Override
            public void onSuccessCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    
                    // Only code 10000 fills the comment list and reply block. Code 10007 hides the
                    // hot-reply heading and its divider, and any other code leaves the screen
                    // unchanged.
                    if (code == 10000) {
                        // Cleared first so a reload replaces the comments instead of appending to
                        // them.
                        reportList.clear();
                        // lists is read as a string first because the response may hold an empty
                        // string in place of an array. Only a non-empty value is parsed as a
                        // JSONArray and shown.
                        String datas = json.getString("lists");// 评论列表
                        if (!"".equals(datas)) {
                            JSONArray arr = json.getJSONArray("lists");
                            remen_report.setVisibility(View.VISIBLE);
                            for (int i = 0; i < arr.length(); i++) {
                                CommunityMode commMode = new CommunityMode();
                                JSONObject jsonobj = arr.getJSONObject(i);
                                String add_time = jsonobj.getString("add_time");
                                // toCommit feeds this same helper seconds from the device clock,
                                // so server and local comment times come out in one format.
                                commMode.time = DateUtil.longToDateTime(Long.valueOf(add_time),
                                        "yyyy-MM-dd HH:mm:ss");// 获得评论发得时间
                                commMode.content = jsonobj.getString("content");// 获得评论的内容
                                commMode.name = jsonobj.getString("name");
                                commMode.headPath = jsonobj.getString("headimg");
                                reportList.add(commMode);

                            }
                            mCommentAdapter.setData(reportList);
                        }
                        // replay uses the same empty-string-or-object convention. When present, it
                        // fills the separate wuye_report block.
                        String replay_data = json.getString("replay");
                        if (!"".equals(replay_data)) {
                            JSONObject replay = json.getJSONObject("replay");
                            wuye_report.setVisibility(View.VISIBLE);
                            wuye_comm_item_content.setText(replay.getString("reply"));
                            wuye_comm_item_name.setText(replay.getString("name"));
                            String wuye_time = DateUtil.longToDateTime(Long.valueOf(replay.getString("reply_time")),
                                    "yyyy-MM-dd HH:mm:ss");
                            wuye_comm_item_time.setText(wuye_time);
                            // The reply avatar path is always prefixed with the site root, unlike
                            // setData, which prefixes only paths not starting with http.
                            mImageLoader.display(wuye_comm_item_head, "http://www.community.example/" + replay.getString("headimg"),
                                    false);
                        }
                    } else if(code == 10007){
                        bottom_line.setVisibility(View.GONE);
                        hotreply.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailureCallBack(HttpException e, String result) {

            }
        }, 1, "正为您获取评价内容");
    }

    /**
     * Called from the send button with the field's text. On code 10000 the new comment is shown
     * locally instead of reloading the list.
     */
    protected void toCommit(final String content) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", mode.postId);
        paramsMap.put("content", content);
        ConnectUtil connectUtil = new ConnectUtil();
        connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/publicRepairsDetail.html?act=comment", this,
                paramsMap, new ConnectUtil.CallBack() {

            @Override
            public void onSuccessCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 10000) {
                        remen_report.setVisibility(View.VISIBLE);
                        // Divided by 1000 to get seconds, matching the unit of the server
                        // timestamps passed to the same formatter.
                        long miao = System.currentTimeMillis()/1000;
                        String time = DateUtil.longToDateTime(miao, "yyyy-MM-dd HH:mm:ss");
                        //获取本地的头像和用户名
                        CommunityMode comm = new CommunityMode();
                        // Name and avatar come from stored preferences, not from the response.
                        comm.name = SHPUtils.getParame(PublicPostDetailActivity.this, "username");
                        comm.headPath = SHPUtils.getParame(PublicPostDetailActivity.this, "userheadpath");
                        comm.content = content;
                        comm.time = time;
                        
                        // Inserted at index 0 so the new comment appears first in the list.
                        reportList.add(0, comm);
                        mode.comment_count=mode.comment_count+1;
                        commentText.setText("(" + mode.comment_count + ")");
                        mCommentAdapter.setData(reportList);
                        // Marks the post as changed so leaving the screen broadcasts the new
                        // comment_count.
                        isChange = true;
                        // Clearing the text fires the watcher, which greys the send button and
                        // removes its click listener.
                        commEdit.setText("");
                    }
                    // The server message is toasted for any response that parses, whatever its
                    // code.
                    ToastUtil.mackToastSHORT(json.getString("message"), PublicPostDetailActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureCallBack(HttpException e, String result) {

            }
        }, 1, "正在为你提交");
    }

    /**
     * Toggles support for the post. The response's is_support field picks the direction, and the
     * count is adjusted locally from mode.support_count rather than read from the server.
     */
    private void toSupport() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", mode.postId);
        ConnectUtil connectUtil = new ConnectUtil();

        connectUtil.toConntectServer(HttpRequest.HttpMethod.POST, "App/publicRepairsDetail.html?act=support", this,
                paramsMap, new ConnectUtil.CallBack() {

            @Override
            public void onSuccessCallBack(String result) {
                // Set before parsing, so any success callback marks the post changed, even if the
                // body then fails to parse.
                isChange = true;
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isSupport = json.getBoolean("is_support");
                    int num = mode.support_count;
                    // is_support false selects the red icon and +1, and true selects the grey icon
                    // and -1. For example, support_count 4 with is_support false shows "(5)" and
                    // stores 5. setData uses the same false-means-red mapping.
                    if (!isSupport) {
                        supportImg.setImageResource(R.drawable.support_img_red);
                        supportText.setTextColor(getResources().getColor(R.color.my_red));
                        supportText.setText("(" + (num + 1) + ")");
                        mode.support_count = num + 1;
                        mode.is_support = isSupport;
                    } else {
                        supportImg.setImageResource(R.drawable.support_img);
                        supportText.setTextColor(getResources().getColor(R.color.gray_text));
                        supportText.setText("(" + (num - 1) + ")");
                        mode.support_count = num - 1;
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
    /**
     * 头部
     */
    public void initTop(String title, Activity activity) {
        TextView topTitle = (TextView) activity.findViewById(R.id.top_title);
        topTitle.setText(title);
        activity.findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home button finishes every activity in CommonConfig.activityList and then
                // starts MainActivity. setRe is not called on this path, so no change broadcast is
                // sent.
                for (int i = 0; i < CommonConfig.activityList.size(); i++) {
                    Activity activity = CommonConfig.activityList.get(i);
                    activity.finish();
                }
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
            }
        });
        activity.findViewById(R.id.left_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setRe runs before finish so the list screen gets the update as this screen
                // closes.
                setRe();
                activity.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back navigation sends the same change broadcast as the top back button, through setRe.
        super.onBackPressed();
        setRe();
        finish();
    }

    /**
     * Sends nothing unless isChange is set. Otherwise it broadcasts the whole mode and posi under
     * the action PropertyRepairListActivity listens for.
     */
    public void setRe() {
        if (isChange) {
            Intent intent = new Intent();
            intent.setAction("wyb_repair_change");
            intent.putExtra("bean", mode);
            intent.putExtra("posi", posi);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void findViews(String isshow, CommunityMode mode) {
        wuye_report = (LinearLayout) findViewById(R.id.wuye_report);
        remen_report = (LinearLayout) findViewById(R.id.remen_report);
        hotreply = (TextView) findViewById(R.id.hotreply_text);
        commentList = (ListViewForScrollView) findViewById(R.id.comment_list);
        bottom_line = findViewById(R.id.bottom_line);
        // The adapter is created only once and reused if findViews runs again.
        if (mCommentAdapter == null) {
            mCommentAdapter = new PublicDetailAdapter(this);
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
        state_pic = (ImageView) findViewById(R.id.state_pic);
        

        supportRela.setOnClickListener(this);

        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);
        img5 = (ImageView) findViewById(R.id.img5);
        img6 = (ImageView) findViewById(R.id.img6);
        // Each thumbnail is a square a third of the width left after 117dp. For example, with
        // screenW 1080 and 117dp converting to 351px, the side is (1080-351)/3 = 243px.
        int dis = DisplayUtil.dip2px(this, 117);
        int pingjun = (CommonConfig.screenW - dis) / 3;
        // One LayoutParams instance is shared by all six images, so they get the same size and 5dp
        // right margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pingjun, pingjun);
        lp.rightMargin = DisplayUtil.dip2px(this, 5);
        img1.setLayoutParams(lp);
        img2.setLayoutParams(lp);
        img3.setLayoutParams(lp);
        img4.setLayoutParams(lp);
        img5.setLayoutParams(lp);
        img6.setLayoutParams(lp);

        issBtnText = findViewById(R.id.iss_btn);
        commEdit = (EditText) findViewById(R.id.comment_edit);// 评论输入框

        // The send button's state follows the field's text, so toCommit is reachable only while
        // the field holds text.
        commEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is disabled only once the field is empty. Each change that leaves text
                // binds a fresh listener.
                if (s.length() == 0) {
                    issBtnText.setBackgroundResource(R.drawable.getkeycode);
                    issBtnText.setOnClickListener(null);
                } else {
                    issBtnText.setBackgroundResource(R.drawable.getkeycodegree);
                    issBtnText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The text is read when the button is clicked, not captured when the
                            // listener is created.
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
        // Any non-null showinput extra, whatever its value, focuses the field and opens the
        // keyboard.
        if (isshow != null) {
            showInput();
        }
        wuye_comm_item_head = (CircleImageView) findViewById(R.id.wuye_comm_item_head);
        wuye_comm_item_name = (TextView) findViewById(R.id.wuye_comm_item_name);
        wuye_comm_item_time = (TextView) findViewById(R.id.wuye_comm_item_time);
        wuye_comm_item_content = (TextView) findViewById(R.id.wuye_comm_item_content);
        // Runs last because setData writes into the header and image views bound above.
        setData(mode);

    }

    public void showInput() {
        commEdit.setFocusable(true);
        commEdit.setFocusableInTouchMode(true);
        commEdit.requestFocus();
        // The keyboard request runs once, 500 ms later, on the Timer's background thread rather
        // than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commEdit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commEdit, 0);
            }
        }, 500);
    }

    private void setData(CommunityMode mode) {
        // A status of "8" selects finished_pic, and any other value selects unfinished_pic.
        if(mode.status.equals("8")){
            state_pic.setImageResource(R.drawable.finished_pic);
        }else{
            state_pic.setImageResource(R.drawable.unfinished_pic);
        }
        // Paths starting with http are loaded as they are, and the site root is prepended to all
        // others.
        if (mode.headPath.startsWith("http")) {
            mImageLoader.display(headImg, mode.headPath, false);
        } else {
            mImageLoader.display(headImg, "http://www.community.example/" + mode.headPath, false);
        }

        nameText.setText(mode.name);

        contentText.setText(mode.content);
        timeText.setText(mode.time);

        if (!mode.is_support) {
            supportImg.setImageResource(R.drawable.support_img_red);
            supportText.setTextColor(getResources().getColor(R.color.my_red));
        } else {
            supportImg.setImageResource(R.drawable.support_img);
            supportText.setTextColor(getResources().getColor(R.color.gray_text));
        }
        supportText.setText("(" + mode.support_count + ")");
        commentText.setText("(" + mode.comment_count + ")");

        List<String> sameImgs = mode.imgList;

        // With no images the method returns here, leaving the six image views as the layout
        // defines them.
        if (sameImgs == null || sameImgs.size() == 0) {
            return;
        }
        // Index i maps to img(i+1), whose tag stores i as a string for the click handler. Entries
        // past the sixth fall to default and are not shown.
        for (int i = 0; i < sameImgs.size(); i++) {
            String path = sameImgs.get(i);
            switch (i) {
            case 0:
                img1.setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // The support area is the only id handled here.
        case R.id.comm_item_support_rela:
            toSupport();
            break;
        default:
            break;
        }
    }

    /**
     * Opens the image pager over all of mode.imgList, starting at the tapped view's tag. For
     * example, tapping img3 (tag "2") opens at index 2.
     */
    public class imgOnClickList implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ArrayList<String> urlsList = new ArrayList<String>();
            urlsList.addAll(mode.imgList);
            Intent intentToImgPage = new Intent(PublicPostDetailActivity.this, ImagePagerActivity.class);
            intentToImgPage.putExtra("image_urls", urlsList);
            intentToImgPage.putExtra("image_index", Integer.valueOf(v.getTag().toString()));
            startActivity(intentToImgPage);
        }
    }

}
