/*
 * Hosts the public and personal repair lists as two pages of a paging view, with two header labels
 * that switch the page and swap their highlight styles. onCreateView inflates the layout and wires
 * the labels. setData then creates both list fragments, adds them to mList in the order public
 * then personal, and attaches them through an adapter. The page indexes used in onClick depend on
 * that order.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.LoginAndRegistAdapter;
import com.dralezo.qinlaile.activity.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业报修的fragment 
 *
 */
public class ProperFragment extends Fragment implements View.OnClickListener{
	private Activity activity;
	private View view;
	private CustomViewPager mViewPager;
	private LoginAndRegistAdapter mPReqairAdapter;
	private TextView topTitle;
	private TextView  publicRe_text;
	private TextView  personalRe_text;
	private PublicRepairListFragment  mPulbicRepairListFragment;
	private PersonalRepairListFragment mPersonalRepairListFragment;
	/**
	 * Pages handed to the adapter: index 0 is the public list and 1 the personal list.
	 */
	private List<Fragment> mList;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ArrayList<Fragment>();
		activity = getActivity();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.propertyreqair, container,false);
		// initView must run before initEvent, because initEvent sets listeners on the labels that
		// initView finds.
		initView();
		initEvent();
		return view;
	}
	  
	private void initEvent(){
		publicRe_text.setOnClickListener(this);
		personalRe_text.setOnClickListener(this);
	}

	private void initView(){
		RelativeLayout topRe =(RelativeLayout) view.findViewById(R.id.left_back_btn);
		topRe.setVisibility(View.GONE);
		
		topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("物业报修");
		
		publicRe_text = (TextView) view.findViewById(R.id.public_reqair);
		personalRe_text = (TextView) view.findViewById(R.id.personal_reqair);
		mViewPager = (CustomViewPager) view.findViewById(R.id.propertyreqair_viewpager);
		
	}
	
	/** 图那个pager 加载数据的地方 */
	public void setData() {
		mPulbicRepairListFragment = new PublicRepairListFragment();
		mPersonalRepairListFragment = new PersonalRepairListFragment();
		if (mList == null) {
			mList = new ArrayList<Fragment>();
		}
		mList.add(mPulbicRepairListFragment);
		mList.add(mPersonalRepairListFragment);    
		mPReqairAdapter = new LoginAndRegistAdapter(getFragmentManager(), mList);
		mViewPager.setAdapter(mPReqairAdapter);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.public_reqair:   //公共报修  
		    // The selected tab gets green text and the classify_img1 background, and the other
		    // gets deep_black text and classify_img2. The personal case mirrors this.
		    mViewPager.setCurrentItem(0);
		    publicRe_text.setTextColor(getResources().getColor(R.color.green));
		    personalRe_text.setTextColor(getResources().getColor(R.color.deep_black));
		    publicRe_text.setBackgroundResource(R.drawable.classify_img1);
		    personalRe_text.setBackgroundResource(R.drawable.classify_img2);
		    
			break;
		case R.id.personal_reqair:   // 个人报修
			 mViewPager.setCurrentItem(1);
			 publicRe_text.setTextColor(getResources().getColor(R.color.deep_black));
			 personalRe_text.setTextColor(getResources().getColor(R.color.green));
			 personalRe_text.setBackgroundResource(R.drawable.classify_img1);
			 publicRe_text.setBackgroundResource(R.drawable.classify_img2);
			break;
		default:
			break;
		}
	}

	

}
