/*
 * Shows one personal repair request in detail. The header (poster's avatar, name, text, time,
 * status badge and first photo) comes from the PersonalRepairMode bean passed in the launching
 * Intent. The property reply and the owner's evaluation come from a POST to the detail endpoint
 * keyed by the Intent's "id". onCreate shows a progress dialog, binds the views, then sends the
 * request; the success callback closes the dialog, fills the header through initTopData, then
 * parses the reply and the evaluation. Taps on photos open ImagePagerActivity through the two
 * click listeners, and the evaluation listener reads the imgList field filled during parsing.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.PersonalRepairMode;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.DateUtil;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.ImageScaleUtil.ImagePagerActivity;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalRepairDetail extends Activity {
    TextView comm_item_content;
    TextView comm_item_time;
    TextView comm_item_name;
    TextView personal_repair_desc;
    CircleImageView comm_item_head;
    /**
     * URLs of the evaluation photos, rebuilt on each successful load; imgOnClickList2 hands this
     * whole list to the image viewer so swiping covers every evaluation photo.
     */
    ArrayList<String> imgList;
    ImageView img1;
    RatingBar evaluate_star;
    TextView repair_evaluate;
    PersonalRepairMode prmode;
    String id;
    private Activity activity;
    private Context context;
    private XUtilsImageLoader mImageLoader;
    private ConnectUtil utils;

    /**
     * Layout ids of the evaluation photo slots: the image at index i in the "images" array is
     * shown in the view whose id sits at index i here.
     */
    Integer[] yezhu_imgs = {R.id.report_img1, R.id.report_img2, R.id.report_img3};
    ImageView state_pic;

    LinearLayout yezhu_title;  //业主部分
    RelativeLayout yezhu_star;  //星级布局页面
    LinearLayout wuye_title;  //物业回复部分
    RelativeLayout wuye_context;  //物业回复内容

    CircleImageView wuye_comm_item_head;
    TextView wuye_comm_item_name;
    TextView wuye_comm_item_time;
    TextView wuye_comm_item_content;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.personalrepair_detail);
        InitTopView.initTop("个人报修详情", this);
        activity = this;
        context = activity;
        // Both extras come from PersonalRepairListActivity's item click: "id" drives the network
        // request, and "bean" fills the header without waiting for it.
        id = getIntent().getStringExtra("id");
        prmode = (PersonalRepairMode) getIntent().getSerializableExtra("bean");
        mImageLoader = MyApplication.getInstance().mImageLoader;
        utils = new ConnectUtil();
        // The dialog belongs to this utils instance and is closed in both request callbacks, while
        // getData sends the request through a separate ConnectUtil.
        utils.showProgressDialog(PersonalRepairDetail.this, "正在加载", 0);
        // Views must be bound before getData, because its callback writes into them.
        initView();
        getData(id);
    }


    /**
     * 初始化控件
     */
    public void initView() {
        comm_item_head = (CircleImageView) findViewById(R.id.comm_item_head);
        comm_item_name = (TextView) findViewById(R.id.comm_item_name);
        comm_item_content = (TextView) findViewById(R.id.comm_item_content);
        comm_item_time = (TextView) findViewById(R.id.comm_item_time);
        evaluate_star = (RatingBar) findViewById(R.id.evaluate_star);
        repair_evaluate = (TextView) findViewById(R.id.repair_evaluate);
        img1 = (ImageView) findViewById(R.id.img1);
        personal_repair_desc = (TextView) findViewById(R.id.personal_repair_desc);
        state_pic = (ImageView) findViewById(R.id.state_pic);
        wuye_title = (LinearLayout) findViewById(R.id.wuye_title);
        wuye_context = (RelativeLayout) findViewById(R.id.wuye_context);
        wuye_comm_item_head = (CircleImageView) findViewById(R.id.wuye_comm_item_head);
        wuye_comm_item_name = (TextView) findViewById(R.id.wuye_comm_item_name);
        wuye_comm_item_time = (TextView) findViewById(R.id.wuye_comm_item_time);
        wuye_comm_item_content = (TextView) findViewById(R.id.wuye_comm_item_content);
        yezhu_title = (LinearLayout)findViewById(R.id.yezhu_title);
        yezhu_star = (RelativeLayout)findViewById(R.id.yezhu_star);


    }

    /**
     * Fills the header from prmode. It runs from the success callback rather than onCreate, so the
     * header appears together with the fetched data; prmode must be non-null with headimg, status
     * and img set.
     */
    public void initTopData() {
        // Avatars that are already absolute URLs are used as they are; relative paths get the site
        // prefix, which the list screen does not add to headimg.
        if (prmode.headimg.startsWith("http")) {
            mImageLoader.display(comm_item_head, prmode.headimg, false);
        } else {
            mImageLoader.display(comm_item_head, "http://www.repair-service.example/" + prmode.headimg, false);
        }

        comm_item_name.setText(prmode.name);
        comm_item_content.setText(prmode.desc);
        comm_item_time.setText(prmode.add_time);
        // Status "8" selects the finished badge; every other status string shows the unfinished
        // one.
        if (prmode.status.equals("8")) {
            state_pic.setImageResource(R.drawable.finished_pic);
        } else {
            state_pic.setImageResource(R.drawable.unfinished_pic);
        }
        // Only the first URL is shown. Entries built by PersonalRepairListActivity always hold
        // exactly one URL, so when opened from that screen this branch shows the photo.
        if (prmode.img.size() != 0) {
            img1.setVisibility(View.VISIBLE);
            int dis = DisplayUtil.dip2px(context, 117);
            // Three square thumbnails share the width left after 117dp of margins: if the screen
            // is 1080px wide and 117dp converts to 351px, each side is (1080-351)/3 = 243px.
            int pingjun = (CommonConfig.screenW - dis) / 3;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pingjun, pingjun);
            lp.rightMargin = DisplayUtil.dip2px(context,5);
            img1.setLayoutParams(lp);
            // The URL is kept in the tag so imgOnClickList1 can read it back from the clicked
            // view.
            img1.setTag(prmode.img.get(0));
            img1.setOnClickListener(new imgOnClickList1());
            mImageLoader.display(img1, prmode.img.get(0), false);
        }else{
            img1.setVisibility(View.GONE);
        }
    }



    /**
     * Posts app_id and the repair id; the parts of the reply used are the "replay" object and the
     * "lists" evaluation object of a code 10000 response.
     */
    public void getData(String id) { // 个人报修详情数据
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("app_id", "3");

        paramsMap.put("id", id);
        new ConnectUtil().toConntectServer(
                HttpRequest.HttpMethod.POST, "App/personRepairsDetail.html",
                activity, paramsMap, new ConnectUtil.CallBack() {

                    @Override
                    public void onSuccessCallBack(String resault) {
                        // Closed first, so the dialog goes away even if parsing below throws.
                        utils.progressDismiss();
                        initTopData();
                        JSONObject json;
                        try {
                            json = new JSONObject(resault);
                            Integer code = json.getInt("code");
                            // Only code 10000 is parsed; any other code leaves the reply and
                            // evaluation sections in their layout state, with only the header
                            // filled.
                            if (code == 10000) {
                                // "replay" arrives as a JSON string and is parsed here; an empty
                                // or null one (no reply yet) stands for no reply. A JSONException
                                // here also skips the evaluation section below, because both share
                                // one try block.
                                String replayText = json.getString("replay");
                                JSONObject replay = new JSONObject("".equals(replayText) || "null".equals(replayText) ? "{}" : replayText);
                                // An empty object means no property reply, so its title and
                                // content are left as the layout sets them.
                                if (replay.length() != 0) {

                                    wuye_title.setVisibility(View.VISIBLE);
                                    wuye_context.setVisibility(View.VISIBLE);
                                    mImageLoader.display(wuye_comm_item_head, "http://www.repair-service.example/" + replay.getString("headimg"), false);
                                    wuye_comm_item_name.setText(replay.getString("name"));
                                    // reply_time is a numeric timestamp string turned into text by
                                    // DateUtil, the same way the list screen converts add_time.
                                    long dateTemp = Long.valueOf(replay.getString("reply_time") );
                                    String time = DateUtil.longToDateTime(dateTemp,
                                            "yyyy-MM-dd HH:mm:ss");
                                    wuye_comm_item_time.setText(time);
                                    wuye_comm_item_content.setText(replay.getString("reply"));
                                }
                                // "lists" is read as a string and parsed again, so the evaluation
                                // object arrives in string form, like "replay".
                                JSONObject evaluation = new JSONObject(json.getString("lists"));
                              if (!"null".equals(evaluation) && evaluation.length() != 0){

                                  yezhu_star.setVisibility(View.VISIBLE);
                                  yezhu_title.setVisibility(View.VISIBLE);

                                  // The star count arrives as a string and may be fractional; it
                                  // drives both the star icons and the label text below.
                                  float star_num = Float.parseFloat(evaluation.getString("star"));
                                  List<ImageView> starViews = new ArrayList<ImageView>();
                                  // These local names hide the img1 field, so the header photo is
                                  // not touched here.
                                  ImageView img1 = (ImageView)findViewById(R.id.nostar1);
                                  ImageView img2 = (ImageView)findViewById(R.id.nostar2);
                                  ImageView img3 = (ImageView)findViewById(R.id.nostar3);
                                  ImageView img4 = (ImageView)findViewById(R.id.nostar4);
                                  ImageView img5 = (ImageView)findViewById(R.id.nostar5);
                                  starViews.add(img1);
                                  starViews.add(img2);
                                  starViews.add(img3);
                                  starViews.add(img4);
                                  starViews.add(img5);
                                  setStarView(starViews,star_num);
                                  TextView repair_evaluate_content = (TextView)findViewById(R.id.repair_evaluate_content);
                                  // Labels match whole star counts 0 to 4; any other value, such
                                  // as 5, falls through to the last label.
                                  if (star_num == 0){
                                      repair_evaluate_content.setText("");
                                  }else if (star_num == 1){
                                      repair_evaluate_content.setText("  差");
                                  }else if(star_num==2){
                                      repair_evaluate_content.setText(" 一般");
                                  }else if(star_num==3){
                                      repair_evaluate_content.setText(" 满意");
                                  }else if(star_num==4){
                                      repair_evaluate_content.setText("很满意");
                                  }else {
                                      repair_evaluate_content.setText("非常满意");
                                  }
                                  personal_repair_desc.setText(evaluation.getString("content"));
                                  // Same square size as the header photo, computed again inside
                                  // the callback.
                                  int dis = DisplayUtil.dip2px(context, 117);
                                  int pingjun = (CommonConfig.screenW - dis) / 3;
                                  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pingjun, pingjun);
                                  lp.rightMargin = DisplayUtil.dip2px(context,5);
                                  JSONArray images = evaluation.getJSONArray("images");
                                      if (images.length() != 0 && images != null)
                                      {
                                          // A fresh list per load, so a reload replaces the
                                          // earlier URLs instead of appending to them.
                                          imgList = new ArrayList<String>();
                                          imgList.clear();
                                          for (int i = 0;i<images.length();i++){
                                              JSONObject img_path = (JSONObject)images.opt(i);
                                              String path = "http://www.repair-service.example/"+img_path.getString("src");
                                              imgList.add(path);
                                              ImageView imgs = (ImageView) findViewById(yezhu_imgs[i]);
                                              imgs.setVisibility(View.VISIBLE);
                                              imgs.setLayoutParams(lp);
                                              mImageLoader.display(imgs,imgList.get(i),false);
                                              // The tag stores the index as a string;
                                              // imgOnClickList2 parses it back to choose the
                                              // viewer's starting page.
                                              imgs.setTag(i+"");
                                              imgs.setOnClickListener(new imgOnClickList2());
                                          }

                                      }
                              }
                            }
                        } catch (JSONException e) {
                            // Any JSON error ends parsing at that point, and views filled before
                            // it keep what was set.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailureCallBack(HttpException e, String resault) {
                        // On failure only the dialog is closed; the header stays empty because
                        // initTopData runs only on success.
                        utils.progressDismiss();
                    }
                }, 0, "正努力为您提交。请稍后");
    }

    /**
     * Opens the viewer on the header photo alone, as a one-item list at index 0.
     */
    public class imgOnClickList1 implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String url = v.getTag().toString();
            ArrayList<String> urlsList = new ArrayList<String>();
            urlsList.clear();
            urlsList.add(url);
            Intent intentToImgPage = new Intent(context,ImagePagerActivity.class);
            intentToImgPage.putExtra("image_urls", urlsList);
            intentToImgPage.putExtra("image_index", 0);
            activity.startActivity(intentToImgPage);
        }
    }

    /**
     * Opens the viewer on all evaluation photos, starting at the tapped one. It relies on imgList
     * having been filled by the same load that attached this listener.
     */
    public class imgOnClickList2 implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String str = v.getTag().toString();
            int img_num = Integer.parseInt(str);
            Intent intentToImgPage = new Intent(context,ImagePagerActivity.class);
            intentToImgPage.putExtra("image_urls", imgList);
            intentToImgPage.putExtra("image_index", img_num);
            activity.startActivity(intentToImgPage);
        }
    }

    /**
     * 用图片控制页面星的显示
     * @param imgList 五颗星
     * @param score_pro 分数
     */
    private void setStarView(List<ImageView> imgList, Float score_pro){
        // Star i (counting from 0) is lit when i < score. A score of 3 lights stars 0 to 2, and
        // 2.5 also lights 0, 1 and 2 because 2 < 2.5, so a fraction shows as a whole extra star;
        // the list must hold at least five views.
        for (int i = 0; i < 5; i++) {
            ImageView img = imgList.get(i);
            if (i < score_pro) {
                img.setImageResource(R.drawable.star2);
            } else {
                img.setImageResource(R.drawable.star1);
            }
        }
    }
}
