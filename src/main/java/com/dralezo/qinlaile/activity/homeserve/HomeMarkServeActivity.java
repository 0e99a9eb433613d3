/*
 * Shows a two-pane catalogue of service types with an image banner above it. onCreate posts one
 * request to /App/serviceTypeList.html. The success callback turns service_pic into left-pane
 * categories, each keeping its own child array, and turns ad_pic into banner ImageViews plus
 * indicator dots when there are several. getRightData rebuilds the right pane from the selected
 * category, and tapping a right-pane item opens ChoiceServerPersonalActivity with that item's id.
 * initView then sizes the banner from the first image's height-to-width ratio and keeps the dots
 * in step with the ViewPager page.
 */
package com.dralezo.qinlaile.activity.homeserve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.adapter.HomeMarkServeAdapter;
import com.dralezo.qinlaile.activity.adapter.HomeWorkLeftAdapter;
import com.dralezo.qinlaile.activity.adapter.HomeWorkRightAdapter;
import com.dralezo.qinlaile.activity.bean.HomeWorkLeft;
import com.dralezo.qinlaile.activity.bean.HomeWorkRight;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMarkServeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private XUtilsImageLoader mImageLoader;
    private GridView mGridView;
    private HomeMarkServeAdapter mAdapter;
    private ListView homemark_left, homemark_right;
    private HomeWorkLeftAdapter HLeftAdapter;
    private HomeWorkRightAdapter HRightAdapter;
    private List<HomeWorkLeft> HLeftList;
    private List<HomeWorkRight> HRightList;
    private ViewPager mViewPager;
    private LinearLayout zhishiqi;
    private HomeAdapter homeAdapter;
    private List<ImageView> dianList;
    /**
     * Banner pages; replaced by a fresh list on each successful response and read by initView and
     * setDian.
     */
    private List<ImageView> imgViewList = new ArrayList<ImageView>();
    /**
     * The first banner image's height as a whole-number percentage of its width. It stays 0 until
     * an ad image is parsed, and 0 gives the banner container zero height in initView.
     */
    private float bizhi;
    private TextView topTitle;
    TextView right_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homemark_serve);
        InitTopView.initTop("家政服务", this);
        mImageLoader = MyApplication.getInstance().mImageLoader;
        // Dots are appended while ad_pic is parsed, so this list must exist before GetData runs.
        dianList = new ArrayList<>();
        GetData();
    }

    /**
     * Requests the catalogue and builds both panes and the banner inside the success callback. A
     * failed request runs the empty failure callback, so the screen stays as first laid out.
     */
    private void GetData() {
        HashMap<String, String> paramsService = new HashMap<>();
        paramsService.put("app_id", "3");
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "/App/serviceTypeList.html", HomeMarkServeActivity.this, paramsService, new ConnectUtil.CallBack() {
            @Override
            public void onSuccessCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Both lists are recreated on each response. getRightData clears HRightList
                    // before refilling it, so the list must exist before its first call.
                    HLeftList = new ArrayList<HomeWorkLeft>();
                    HRightList = new ArrayList<HomeWorkRight>();
                    // Only a code of 10000 fills the lists. Any other code skips to initView with
                    // an empty banner list.
                    if (json.getInt("code") == 10000) {
                        JSONArray arr = json.getJSONArray("service_pic");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            HomeWorkLeft left_msg = new HomeWorkLeft();
                            // The first category starts checked so that it matches getRightData(0)
                            // below.
                            if (i == 0) {
                                left_msg.setChecked(true);
                            } else {
                                left_msg.setChecked(false);
                            }
                            left_msg.setId(jsonObj.getString("id"));
                            left_msg.setName(jsonObj.getString("name"));
                            // The raw child array is kept on the category and parsed only when
                            // that category is shown.
                            left_msg.setJson(jsonObj.getJSONArray("child"));
                            HLeftList.add(left_msg);
                        }
                        homemark_left = (ListView) findViewById(R.id.homemark_left);
                        homemark_right = (ListView) findViewById(R.id.homemark_right);
                        right_title = (TextView) findViewById(R.id.right_title);
                        // The left adapter, the first right-pane fill and the category click
                        // listener are set up only while no adapter exists yet.
                        if (HLeftAdapter == null) {
                            HLeftAdapter = new HomeWorkLeftAdapter(getApplicationContext(), HLeftList);
                            homemark_left.setAdapter(HLeftAdapter);
                            //初始化右边列表
                            if (HLeftList.size() != 0) {
                                // An empty service_pic leaves the right pane untouched.
                                getRightData(0);
                            }
                            //点击左边分类，刷新右边列表
                            HLeftAdapter.onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each left row's tag holds its position, and its text is
                                    // parsed back into an index into HLeftList.
                                    int position = Integer.parseInt(v.getTag().toString());

                                    // All flags are cleared before one is set, so exactly one
                                    // category ends up checked.
                                    for (int i = 0; i < HLeftList.size(); i++) {
                                        HLeftList.get(i).setChecked(false);
                                    }
                                    HLeftList.get(position).setChecked(true);
                                    //刷新左边列表
                                    HLeftAdapter.setData(HLeftList);
                                    try {
                                        getRightData(position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            };
                        }

                        imgViewList = new ArrayList<>();
                        // ad_pic is first read as a string, so a JSON null, which reads as the
                        // text "null", skips the banner instead of failing in getJSONArray.
                        String pics = json.getString("ad_pic");
                        if (!"null".equals(pics)) {
                            JSONArray jsonArr = json.getJSONArray("ad_pic");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                ImageView img = new ImageView(getApplicationContext());
                                img.setScaleType(ImageView.ScaleType.FIT_XY);
                                // The shared loader fills each ImageView, using src appended to a
                                // fixed host prefix.
                                mImageLoader.display(img, "http://www.service-host.example/" + jsonObj.getString("src"), false);
                                imgViewList.add(img);
                                if ((i == 0)) {
                                    // This uses integer arithmetic before the result is stored as
                                    // a float. For example, h=300 and w=750 give 30000/750 = 40,
                                    // while h=333 and w=1000 give 33 after truncation.
                                    bizhi = jsonObj.getInt("h") * 100 / jsonObj.getInt("w");
                                }

                                // A single ad gets no dot. This matches initView, which draws dots
                                // only for more than one image.
                                if (jsonArr.length() != 1) {
                                    ImageView imgD = new ImageView(HomeMarkServeActivity.this);
                                    dianList.add(imgD);
                                }
                            }

                        }
                    }
                    // This runs after every callback that parses, including when the code is not
                    // 10000.
                    initView();
                    initEvent();
                } catch (JSONException e) {
                    // A malformed response still gets the banner laid out from whatever was parsed
                    // before the exception.
                    initView();
                    initEvent();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureCallBack(HttpException e, String result) {

            }
        }, 1, "正在获取服务内容");
    }

    private void initEvent() {

    }

    /**
     * Fills the right pane from category num's child array, or shows the nodata view when that
     * array is empty. num must be a valid index into HLeftList. A child without id, name or img
     * throws after HRightList has been only partly refilled.
     */
    public void getRightData(int num) throws JSONException {
        HRightList.clear();
        HomeWorkLeft homeworkleft = HLeftList.get(num);
        JSONArray child = homeworkleft.getJson();
        if(child.length()!=0){
            findViewById(R.id.nodata).setVisibility(View.GONE);
            homemark_right.setVisibility(View.VISIBLE);
            for (int i = 0; i < child.length(); i++) {
                JSONObject right_msg = child.getJSONObject(i);
                HomeWorkRight homeWorkRight = new HomeWorkRight();
                // The title is set once for a non-empty category, on its first child.
                if (i == 0) {
                    right_title.setText(homeworkleft.getName());
                }
                homeWorkRight.setId(right_msg.getString("id"));
                homeWorkRight.setName(right_msg.getString("name"));
                homeWorkRight.setImg(right_msg.getString("img"));
                HRightList.add(homeWorkRight);
            }
            //刷新右边列表
            if (HRightAdapter == null) {
                HRightAdapter = new HomeWorkRightAdapter(getApplicationContext(), HRightList);
                homemark_right.setAdapter(HRightAdapter);
            } else {
                HRightAdapter.setData(HRightList);
                homemark_right.setAdapter(HRightAdapter);
            }
            //点击跳转具体页面，传服务类型id
            HRightAdapter.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(getApplicationContext(), ChoiceServerPersonalActivity.class);
                    // servertype carries the chosen item's id string to the next screen.
                    intent.putExtra("servertype", HRightList.get(position).getId());
                    startActivity(intent);
                }
            };
        }else {
            right_title.setText(homeworkleft.getName());
            // The adapter is detached here, which is why the non-empty branch sets it again.
            homemark_right.setAdapter(null);
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            homemark_right.setVisibility(View.GONE);
        }


    }

    private void initView() {
        zhishiqi = (LinearLayout) findViewById(R.id.zhishiqi);
        mViewPager = (ViewPager) findViewById(R.id.homemark_viewpager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDian(position, zhishiqi);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Height is screen width * bizhi / 100. With a width of 1080 and bizhi 40 that gives 432
        // pixels, and 0 when bizhi is 0.
        int h = (int) (CommonConfig.screenW * bizhi / 100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonConfig.screenW, h);
        RelativeLayout contanier = (RelativeLayout) findViewById(R.id.homework_contanier);
        contanier.setLayoutParams(lp);
        // The pager gets an adapter only when there is at least one image.
        if (imgViewList.size()!= 0) {
            homeAdapter = new HomeAdapter(imgViewList);
            mViewPager.setAdapter(homeAdapter);
        }
        // Dots are created only for two or more images, so the first dot is highlighted only in
        // that case.
        if (imgViewList.size() > 1) {
            setDian(0, zhishiqi);
        }
    }

    /**
     * Rebuilds the dot row and highlights the dot at position. It indexes dianList by banner
     * position, so it needs at least one dot per image; parsing adds dots only when ad_pic holds
     * two or more entries.
     */
    public void setDian(int position, LinearLayout dianLayout) {
        // Removing the old dots first detaches them, so the same ImageViews can be added again
        // without a parent conflict.
        dianLayout.removeAllViews();
        for (int i = 0; i < imgViewList.size(); i++) {
            ImageView img = dianList.get(i);
            if (i == position) {
                img.setImageResource(R.drawable.choice_dian);
            } else {
                img.setImageResource(R.drawable.unchoice_dian);
            }
            dianLayout.addView(img);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the back button acts: it finishes the screen, and other ids are ignored.
        switch (id) {
            case R.id.left_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the person-choice screen without a servertype extra, unlike the right-pane click
        // listener.
        Intent intent = new Intent(this, ChoiceServerPersonalActivity.class);
        startActivity(intent);
    }
}
