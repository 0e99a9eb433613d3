/*
 * Fragment form of the service catalogue: a category list on the left, the selected category's
 * services on the right, and an ad banner with indicator dots. onCreateView only inflates the
 * layout; GetData posts the request and, on success, parses service_pic into categories and ad_pic
 * into banner images and dots. getRightData redraws the right pane for a category index, and a
 * right-pane tap opens ChoiceServerPersonalActivity with the service id. initView hides the back
 * button, sets the title, sizes the banner from the first image's ratio and ties the dots to the
 * ViewPager. Every view lookup goes through the inflated root view, so GetData must not run before
 * onCreateView.
 */
package com.dralezo.qinlaile.activity.homeserve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dralezo.qinlaile.activity.util.ToastUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeServerFragment extends Fragment {
    /**
     * The host activity, captured in onCreate. It is used as the context for the request,
     * adapters, image views, toasts and intents.
     */
    private Activity activity;
    private XUtilsImageLoader mImageLoader;
    private GridView mGridView;
    /**
     * The root view inflated in onCreateView. Each findViewById in this class goes through it.
     */
    private View view;
    private HomeMarkServeAdapter mAdapter;
    private ListView homemark_left, homemark_right;
    private HomeWorkLeftAdapter HLeftAdapter;
    private HomeWorkRightAdapter HRightAdapter;
    private List<HomeWorkLeft> HLeftList;
    private List<HomeWorkRight> HRightList;
    private ViewPager mViewPager;
    private LinearLayout zhishiqi;
    private HomeAdapter homeAdapter;
    /**
     * Indicator dots, appended during parsing. They are added in order, so the dot at index i
     * belongs to banner image i.
     */
    private List<ImageView> dianList;
    /**
     * Banner pages, replaced by a new list on each successful response.
     */
    private List<ImageView> imgViewList = new ArrayList<ImageView>();
    /**
     * The first ad image's height as a percentage of its width. It stays 0 until an ad is parsed,
     * which makes the banner zero pixels tall.
     */
    private float bizhi;
    private TextView topTitle, right_title;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here so callbacks can use a context without calling getActivity again.
        activity = getActivity();
        mImageLoader = MyApplication.getInstance().mImageLoader;
        dianList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the returned view to the container to the
        // fragment machinery.
        view = inflater.inflate(R.layout.homemark_serve, container, false);
        return view;
    }

    /**
     * Loads the catalogue. It depends on activity from onCreate and view from onCreateView, and
     * neither of those methods calls it.
     */
    public void GetData() {
        HashMap<String, String> paramsService = new HashMap<>();
        paramsService.put("app_id", "3");
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "/App/serviceTypeList.html", activity, paramsService, new ConnectUtil.CallBack() {
            @Override
            public void onSuccessCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Both lists are recreated on each response. HRightList must exist before
                    // getRightData clears it.
                    HLeftList = new ArrayList<HomeWorkLeft>();
                    HRightList = new ArrayList<HomeWorkRight>();
                    // Only code 10000 populates the panes and banner. Otherwise the lists stay
                    // empty and initView still runs.
                    if (json.getInt("code") == 10000) {
                        JSONArray arr = json.getJSONArray("service_pic");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            HomeWorkLeft left_msg = new HomeWorkLeft();
                            // The first category starts checked, matching the getRightData(0) call
                            // below.
                            if (i == 0) {
                                left_msg.setChecked(true);
                            } else {
                                left_msg.setChecked(false);
                            }
                            left_msg.setId(jsonObj.getString("id"));
                            left_msg.setName(jsonObj.getString("name"));
                            // Each category keeps its unparsed child array; getRightData turns it
                            // into right-pane rows when that category is selected.
                            left_msg.setJson(jsonObj.getJSONArray("child"));
                            HLeftList.add(left_msg);
                        }
                        homemark_left = (ListView) view.findViewById(R.id.homemark_left);
                        homemark_right = (ListView) view.findViewById(R.id.homemark_right);
                        right_title = (TextView) view.findViewById(R.id.right_title);
                        // The adapter, the first right-pane fill and the listener are installed
                        // only while HLeftAdapter is still null.
                        if (HLeftAdapter == null) {
                            HLeftAdapter = new HomeWorkLeftAdapter(activity, HLeftList);
                            homemark_left.setAdapter(HLeftAdapter);
                            //初始化右边列表
                            if (HLeftList.size() != 0) {
                                // An empty category list leaves the right pane as inflated.
                                getRightData(0);
                            }
                            //点击左边分类，刷新右边列表
                            HLeftAdapter.onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The row tag holds the row's position, converted through its
                                    // text into an index.
                                    int position = Integer.parseInt(v.getTag().toString());

                                    // All flags are cleared before one is set again, so only the
                                    // tapped category is checked.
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
                        // A JSON null comes back as the text "null" from getString, so this check
                        // skips the banner instead of failing in getJSONArray.
                        String pics = json.getString("ad_pic");
                        if (!"null".equals(pics)) {
                            JSONArray jsonArr = json.getJSONArray("ad_pic");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                ImageView img = new ImageView(activity);
                                img.setScaleType(ImageView.ScaleType.FIT_XY);
                                mImageLoader.display(img, "http://www.service-host.example/" + jsonObj.getString("src"), false);
                                imgViewList.add(img);
                                if ((i == 0)) {
                                    // The ratio is computed in ints: h=400, w=1000 gives
                                    // 40000/1000 = 40, and h=333, w=1000 truncates to 33.
                                    bizhi = jsonObj.getInt("h") * 100 / jsonObj.getInt("w");
                                }

                                // With exactly one ad no dots are made, and initView then draws
                                // none.
                                if (jsonArr.length() != 1) {
                                    ImageView imgD = new ImageView(activity);
                                    dianList.add(imgD);
                                }
                            }

                        }
                    }
                    // Reached after any callback that parses, whatever the code was.
                    initView();
                    initEvent();
                } catch (JSONException e) {
                    // Tells the user the data could not be read, then still lays out the header
                    // and banner from whatever was parsed.
                    ToastUtil.mackToastSHORT("数据格式错误", activity);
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
     * Refills the right pane from category num's child array, or swaps in the nodata view when the
     * array is empty. num must index HLeftList. A child missing id, name or img throws and leaves
     * HRightList partly filled.
     */
    public void getRightData(int num) throws JSONException {
        HRightList.clear();
        HomeWorkLeft homeworkleft = HLeftList.get(num);
        JSONArray child = homeworkleft.getJson();
        if (child.length() != 0) {
            view.findViewById(R.id.nodata).setVisibility(View.GONE);
            homemark_right.setVisibility(View.VISIBLE);
            for (int i = 0; i < child.length(); i++) {
                JSONObject right_msg = child.getJSONObject(i);
                HomeWorkRight homeWorkRight = new HomeWorkRight();
                // The header text is set once, on the first child of a non-empty category.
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
                HRightAdapter = new HomeWorkRightAdapter(activity, HRightList);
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
                    Intent intent = new Intent(activity, ChoiceServerPersonalActivity.class);
                    // The service id string is passed under servertype.
                    intent.putExtra("servertype", HRightList.get(position).getId());
                    startActivity(intent);
                }
            };
        } else {
            right_title.setText(homeworkleft.getName());
            // The adapter is detached for an empty category, which is why the non-empty branch
            // sets it again.
            homemark_right.setAdapter(null);
            view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            homemark_right.setVisibility(View.GONE);
        }


    }

    private void initView() {
        // The shared layout's back button is hidden in the fragment and the title is set directly.
        // This runs on every callback that parses.
        RelativeLayout leftBack = (RelativeLayout) view.findViewById(R.id.left_back_btn);
        leftBack.setVisibility(View.GONE);
        topTitle = (TextView) view.findViewById(R.id.top_title);
        topTitle.setText("家政服务");

        zhishiqi = (LinearLayout) view.findViewById(R.id.zhishiqi);
        mViewPager = (ViewPager) view.findViewById(R.id.homemark_viewpager);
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
        // Banner height is screen width * bizhi / 100. For example, 1080 * 40 / 100 = 432 pixels,
        // and 0 when bizhi is 0.
        int h = (int) (CommonConfig.screenW * bizhi / 100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonConfig.screenW, h);
        RelativeLayout contanier = (RelativeLayout) view.findViewById(R.id.homework_contanier);
        contanier.setLayoutParams(lp);
        // The pager is given an adapter only when at least one banner image exists.
        if (imgViewList.size() != 0) {
            homeAdapter = new HomeAdapter(imgViewList);
            mViewPager.setAdapter(homeAdapter);
        }
        // The first dot is highlighted only when there are two or more images, the only case in
        // which dots are created.
        if (imgViewList.size() > 1) {
            setDian(0, zhishiqi);
        }
    }

    /**
     * Redraws the dot row with the dot at position highlighted. It reads one dot per banner image
     * from dianList, which parsing fills only for two or more ads.
     */
    public void setDian(int position, LinearLayout dianLayout) {
        // Clearing first detaches the reused dot views, so adding them again does not fail because
        // they already have a parent.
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


    /**
     * Starts the person-choice screen with no servertype extra.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ChoiceServerPersonalActivity.class);
        startActivity(intent);
    }

}
