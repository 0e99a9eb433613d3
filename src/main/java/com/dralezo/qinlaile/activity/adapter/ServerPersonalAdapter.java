/*
 * Binds a list of ServerPersonal records to serverpersonal_item rows, showing head picture, name,
 * distance, a five-star rating and a score label. getView reuses inflated rows through a
 * ViewHolder kept in the row's tag, and stores the row position as a string tag on the choice
 * button. The adapter is itself that button's click listener: onClick reads the tag back, checks
 * login through IsLoginUtil, and starts BookInfoActivity with the worker id and the type given to
 * the constructor. The list is held by reference, not copied.
 */
package com.dralezo.qinlaile.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.MyApplication;
import com.dralezo.qinlaile.activity.bean.ServerPersonal;
import com.dralezo.qinlaile.activity.homeserve.BookInfoActivity;
import com.dralezo.qinlaile.activity.util.IsLoginUtil;
import com.dralezo.qinlaile.activity.util.XUtilsImageLoader;
import com.dralezo.qinlaile.activity.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务列表Adapter
 * 
 */
public class ServerPersonalAdapter extends BaseAdapter implements
		View.OnClickListener {
	private LayoutInflater mInflater;
	private View view;
	private List<ServerPersonal> serverPList;
	private Context context;
	private Activity activity;
	private XUtilsImageLoader mImageLoader;
	private String type;

	/**
	 * The inflater is built from the application context, while the activity itself is kept for
	 * the login check and for starting BookInfoActivity.
	 */
	public ServerPersonalAdapter(Activity activity,
			List<ServerPersonal> serverPList, String type) {
		super();
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.mInflater = LayoutInflater.from(context);
		this.serverPList = serverPList;
		this.mImageLoader = MyApplication.getInstance().mImageLoader;
		this.type = type;
	}

	@Override
	public int getCount() {
		return serverPList.size();
	}

	@Override
	public ServerPersonal getItem(int position) {
		return serverPList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Built fresh on each call so indexes 0 to 4 point at the five star views of whichever row
		// is being bound.
		List<ImageView> starList =  new ArrayList<ImageView>();
		if (convertView == null) {			
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.serverpersonal_item, parent, false);
			holder.distanceText=(TextView) convertView.findViewById(R.id.serverdistance);
			holder.headImg=(CircleImageView) convertView.findViewById(R.id.serverhead);
			holder.NameText=(TextView) convertView.findViewById(R.id.servername);
			holder.sureBtn=(TextView) convertView.findViewById(R.id.sure_choice);
			holder.star1=(ImageView) convertView.findViewById(R.id.nostar1);
			holder.star2=(ImageView) convertView.findViewById(R.id.nostar2);
			holder.star3=(ImageView) convertView.findViewById(R.id.nostar3);
			holder.star4=(ImageView) convertView.findViewById(R.id.nostar4);
			holder.star5=(ImageView) convertView.findViewById(R.id.nostar5);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			// The listener is attached once, when the row is inflated; a recycled row keeps it, so
			// only the tag must change per bind.
			holder.sureBtn.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on every bind because a recycled row may have shown another position; onClick
		// parses it back, e.g. "3" gives 3.
		holder.sureBtn.setTag(position + "");
            ServerPersonal server=serverPList.get(position);
		starList.add(holder.star1);
		starList.add(holder.star2);
		starList.add(holder.star3);
		starList.add(holder.star4);
		starList.add(holder.star5);
		// All five stars are reset to empty first, since a recycled row may still show stars from
		// a higher score.
		for (int i = 0; i < 5; i++) {
			starList.get(i).setImageResource(R.drawable.nostar);
		}
		// 星星开始动态加载
		for (int i = 0; i < Integer.valueOf(server.getServerPersonalScore()); i++) {
			starList.get(i).setImageResource(R.drawable.star);
		}
		// The picture URL is the server base joined with the record's head path.
		mImageLoader.display(holder.headImg,
				"http://www.app-server.example/" + server.getServerPersonalHeadpath(), false);
		holder.NameText.setText(server.getServerPersonalName());
		holder.distanceText.setText(server.getDistance());
           // A score of 4 shows as "4.0分".
           holder.score.setText(server.getServerPersonalScore()+".0分");
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Nothing happens here unless the login check passes.
		if(IsLoginUtil.judeLogin(activity)){
			String index = (String) v.getTag();
			int position = Integer.valueOf(index);
			Intent intent = new Intent(activity, BookInfoActivity.class);
			intent.putExtra("workerId", serverPList.get(position).getServerPersonalId());
			intent.putExtra("typeId", type);
			activity.startActivity(intent);
		}		
	}

	/**
	 * Holds the views found once per inflated row, so binding skips findViewById.
	 */
	class ViewHolder {
		CircleImageView headImg;
		TextView NameText;
		TextView distanceText;
		TextView sureBtn;
		TextView score;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
	}

}
