/*
 * Fills a grid of shop tiles, each with a picture and a name taken from two parallel lists at the
 * same index. Tile size is computed once in the constructor from the screen width, the column
 * count and the ratio bizhi.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.List;

public class HomeShopAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> imgs;
    private List<String> names;
    private RelativeLayout.LayoutParams lp;
    private XUtilsImageLoader mImageLoader;

    private Activity activity;
    private Context context;

    public HomeShopAdapter(Context context, List<String> imgs, List<String> names, float bizhi, int numColumns) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // With screenW 1080, dip2px(context, 60) returning 180 and three columns, w = 300; a bizhi
        // of 0.8 gives a height of 240, truncated by the int cast.
        int w = (CommonConfig.screenW - DisplayUtil.dip2px(context, 60)) / numColumns;
        lp = new RelativeLayout.LayoutParams(w, (int) (w * bizhi));
        this.imgs = imgs;
        this.names = names;
        mImageLoader = MyApplication.getInstance().mImageLoader;
    }


    @Override
    public int getCount() {
        // imgs sets the row count, so names needs at least as many entries.
        return imgs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view and applies the shared lp; convertView is not reused.
        View view = mInflater.inflate(R.layout.homeshop_item, parent, false);
        RelativeLayout rela = (RelativeLayout) view.findViewById(R.id.shop_rela);
        rela.setLayoutParams(lp);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView name = (TextView) view.findViewById(R.id.text);
        // Entries in imgs are passed to the loader as given, with no host prefix.
        mImageLoader.display(img, imgs.get(position), false);
        name.setText(names.get(position));
        return view;
    }
}
