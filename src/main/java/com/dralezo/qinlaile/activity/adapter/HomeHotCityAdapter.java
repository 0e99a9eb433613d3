/*
 * Fills a grid of hot city names, giving every title view the same fixed size, which is computed
 * once from the screen width.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.HomeHotCityModel;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.DisplayUtil;

import java.util.List;

public class HomeHotCityAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HomeHotCityModel> list;
    private RelativeLayout.LayoutParams lp;

    private Activity activity;
    private Context context;

    public HomeHotCityAdapter(Context context, List<HomeHotCityModel> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        // Three columns share the screen less 40 dp; with screenW 1080 and dip2px(context, 40)
        // returning 120, w = (1080 − 120) / 3 = 320 px.
        int w = (CommonConfig.screenW - DisplayUtil.dip2px(context, 40)) / 3;
        lp = new RelativeLayout.LayoutParams(w, DisplayUtil.dip2px(context, 42));
        lp.rightMargin = DisplayUtil.dip2px(context, 10);
    }


    @Override
    public int getCount() {
        // list must be non-null, as size() is called with no check.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, and convertView is not reused.
        View view = mInflater.inflate(R.layout.hotcity_item, parent, false);
        TextView city_title = (TextView) view.findViewById(R.id.hotcity_item);
        HomeHotCityModel homeHotCityModel = list.get(position);
        city_title.setText(homeHotCityModel.name);
        // The one shared lp instance is applied to each title, so all cells get the same width,
        // height and right margin.
        city_title.setLayoutParams(lp);
        return view;
    }
}
