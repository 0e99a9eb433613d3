/*
 * Hosts two repair-list fragments in a pager and switches between them from two tab labels that
 * restyle themselves on click. The public list is page 0 and the personal list is page 1. onCreate
 * builds the fragment list before wiring the pager and listeners. It then registers a local
 * receiver for the "wyb_repair_change" action, which carries an edited item and its list position
 * to the public fragment's Refresh. The receiver stays registered until onDestroy.
 */
package com.dralezo.qinlaile.activity.propertyreqair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.LoginAndRegistAdapter;
import com.dralezo.qinlaile.activity.bean.CommunityMode;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业报修
 */
public class PropertyRepairListActivity extends FragmentActivity implements View.OnClickListener {
    private TextView topTitle;
    private TextView publicRe_text;//公共报修
    private TextView personalRe_text;//个人报修
    private LoginAndRegistAdapter mPReqairAdapter;
    private List<Fragment> mList;
    private CustomViewPager mViewPager;
    private PersonalRepairListFragment mPersonalRepairListFragment;
    private PublicRepairListFragment mPulbicRepairListFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.propertyreqair);
        // The list must exist before initView, which appends both fragments to it and hands it to
        // the adapter.
        mList = new ArrayList<Fragment>();
        initView();
        initEvent();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wyb_repair_change");
        publicChange = new publicChange();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it, such as the one PublicPostDetailActivity.setRe sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(publicChange, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same instance created in onCreate, tying the receiver to this activity's
        // lifetime.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(publicChange);
    }

    private void initEvent() {
        publicRe_text.setOnClickListener(this);
        personalRe_text.setOnClickListener(this);
    }

    private void initView() {
        InitTopView.initTop("物业报修", this);
        publicRe_text = (TextView) findViewById(R.id.public_reqair);
        personalRe_text = (TextView) findViewById(R.id.personal_reqair);
        mViewPager = (CustomViewPager) findViewById(R.id.propertyreqair_viewpager);
        mPulbicRepairListFragment = new PublicRepairListFragment();
        mPersonalRepairListFragment = new PersonalRepairListFragment();
        // Insertion order fixes the page indexes, public 0 and personal 1, which the
        // setCurrentItem calls in onClick rely on.
        mList.add(mPulbicRepairListFragment);
        mList.add(mPersonalRepairListFragment);
        mPReqairAdapter = new LoginAndRegistAdapter(getSupportFragmentManager(), mList);
        mViewPager.setAdapter(mPReqairAdapter);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each tab selects its page and swaps text colour and background with the other tab,
            // so exactly one tab looks selected.
            case R.id.public_reqair:
                mViewPager.setCurrentItem(0);
                publicRe_text.setTextColor(getResources().getColor(R.color.green));
                personalRe_text.setTextColor(getResources().getColor(R.color.deep_black));
                publicRe_text.setBackgroundResource(R.drawable.classify_img1);
                personalRe_text.setBackgroundResource(R.drawable.classify_img2);
                break;
            case R.id.personal_reqair:
                mViewPager.setCurrentItem(1);
                publicRe_text.setTextColor(getResources().getColor(R.color.deep_black));
                personalRe_text.setTextColor(getResources().getColor(R.color.green));
                personalRe_text.setBackgroundResource(R.drawable.classify_img1);
                publicRe_text.setBackgroundResource(R.drawable.classify_img2);
                break;
            // Finishes the activity when a view with the back-button id is clicked.
            case R.id.left_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    BroadcastReceiver publicChange;
    public class publicChange extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // posi is -1 when the extra is absent. Both values go unchanged to the public
            // fragment, so every update from this broadcast targets the public list.
            CommunityMode mode = (CommunityMode) intent.getSerializableExtra("bean");
            int posi = intent.getIntExtra("posi", -1);
            mPulbicRepairListFragment.Refresh(mode, posi);
        }
    }
}
