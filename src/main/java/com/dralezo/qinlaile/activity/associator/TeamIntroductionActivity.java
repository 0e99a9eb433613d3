/*
 * Shows the team introduction. One request to App/team.html returns a picture list and an info
 * text, and the pager, its dot indicator and the text are set up only after that reply arrives.
 * The first picture's width and height fix the pager's height for every page. A dot view is
 * created for each picture only when there is more than one, and setDian rebuilds the indicator
 * whenever the page changes.
 */
package com.dralezo.qinlaile.activity.associator;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.adapter.HomeAdapter;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamIntroductionActivity extends Activity {

    private TextView content;
    private ViewPager mViewPager;

    private List<ImageView> list;
    private XUtilsImageLoader mImageLoader;
    /**
     * Height as a percentage of width for the first picture, used to size the pager container.
     */
    private float bizhi;
    /**
     * One indicator view per picture; stays empty when the list has a single picture.
     */
    private ArrayList<ImageView> dianList;
    private LinearLayout zhishiqi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.team_inst);
        mImageLoader = MyApplication.getInstance().mImageLoader;
        InitTopView.initTop("团队介绍", this);

        dianList = new ArrayList<ImageView>();
        getData();
    }

    /**
     * Called from the success callback, after list and bizhi are set.
     */
    private void initView(String introduction) {
        content = (TextView) this.findViewById(R.id.team_introduction);
        content.setText(introduction);

        //获取手机宽度和viewpager的高度
        mViewPager = (ViewPager) this.findViewById(R.id.team_viewpager);
        zhishiqi = (LinearLayout) this.findViewById(R.id.zhishiqi);
        // Example: bizhi 55 and screenW 1080 give h = 1080 * 55 / 100 = 594 pixels, and the
        // container takes the full screen width.
        int h = (int) (CommonConfig.screenW * bizhi / 100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonConfig.screenW, h);
        RelativeLayout re = (RelativeLayout) this.findViewById(R.id.team_contanier);
        re.setLayoutParams(lp);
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
        mViewPager.setAdapter(new HomeAdapter(list));
        // With one picture dianList is empty, so the first dot is drawn only when there are
        // several pictures.
        if (list.size() > 1) {
            setDian(0, zhishiqi);
        }
    }

    /**
     * Removes every dot and adds them back in order; only the dot at position gets the selected
     * drawable.
     */
    public void setDian(int position, LinearLayout container) {
        container.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            ImageView img = dianList.get(i);
            if (i == position) {
                img.setImageResource(R.drawable.choice_dian);
            } else {
                img.setImageResource(R.drawable.unchoice_dian);
            }
            container.addView(img);
        }
    }

    private void getData() {
        new ConnectUtil().toConntectServer(HttpRequest.HttpMethod.POST, "App/team.html", this, null, new ConnectUtil.CallBack() {
            @Override
            public void onSuccessCallBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray arr = json.getJSONArray("pics");
                    list = new ArrayList<ImageView>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObj = arr.getJSONObject(i);
                        ImageView image = new ImageView(TeamIntroductionActivity.this);
                        // Each picture's src is appended to a fixed host to form the image
                        // address.
                        mImageLoader.display(image, "http://www.pichost.example/" + jsonObj.getString("src"), false);
                        if (i == 0) {
                            int w = jsonObj.getInt("w");
                            int h = jsonObj.getInt("h");
                            // Integer division happens before the float assignment, so w 720 and h
                            // 400 give 40000 / 720 = 55, not 55.55.
                            bizhi = h * 100 / w;
                        }
                        list.add(image);

                        // Dots are collected only for a list of more than one picture, which keeps
                        // dianList and list the same length whenever setDian is used.
                        if (arr.length() != 1) {
                            ImageView img = new ImageView(TeamIntroductionActivity.this);
                            dianList.add(img);
                        }
                    }
                    // fromHtml(...).toString() keeps the text and drops the markup, because
                    // content shows plain text.
                    initView(Html.fromHtml(json.getString("info")).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure leaves the pager and text unset, and nothing is retried.
            @Override
            public void onFailureCallBack(HttpException e, String result) {

            }
        }, 1, "正在获取");
    }
}
