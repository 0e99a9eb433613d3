/*
 * Shows service types as a grid of cells, each with an icon loaded from a fixed host prefix plus
 * the item's image path, and a name. Cell and icon sizes derive from CommonConfig.screenW and are
 * fixed when a cell is first inflated, so recycled cells keep them.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.ServerType;
import com.dralezo.qinlaile.activity.config.CommonConfig;
import com.dralezo.qinlaile.activity.util.DisplayUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;

import java.util.List;

public class HomeMarkServeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private XUtilsImageLoader mImageLoader;
    private List<ServerType> mList;

    public HomeMarkServeAdapter(Context context, List<ServerType> list) {
        this.context = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
        mImageLoader = MyApplication.getInstance().mImageLoader;
    }

    @Override
    public int getCount() {
        // mList must be non-null; the count is its size, with no check.
        return mList.size();
    }

    @Override
    public ServerType getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, the id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.servertype, parent, false);
            // Four columns fill the screen less 4 dp. Height is a quarter of the full width, so
            // with screenW 1080 each cell is 270 px tall.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams((CommonConfig.screenW - DisplayUtil.dip2px(context,
                    4)) / 4, CommonConfig.screenW / 4);
            view.setLayoutParams(lp);
            // The icon is a square one twelfth of the screen width, 90 px for screenW 1080,
            // centred horizontally with a 5 dp bottom margin.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(CommonConfig.screenW / 12,
                    CommonConfig.screenW / 12);
            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp1.bottomMargin = DisplayUtil.dip2px(context, 5);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.icon.setLayoutParams(lp1);
            holder.serverNameText = (TextView) view.findViewById(R.id.servername);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The image is requested on every bind, so a recycled cell is pointed at the new
        // position's icon.
        mImageLoader.display(holder.icon, "http://www.shop.example/" + mList.get(position)
                .getServerImg(), false);
        holder.serverNameText.setText(mList.get(position).getServerName());

        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView serverNameText;
    }
}
