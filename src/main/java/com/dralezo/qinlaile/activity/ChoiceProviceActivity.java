/*
 * Shows a province list handed in by the caller and returns the one the user taps. The list
 * arrives as a serialized List under the "bean" extra and is shown through ProviceNameAdapter. A
 * tap returns the province at that position under "choose_province" with result code 508, then
 * finishes. No network request is made.
 */
package com.dralezo.qinlaile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.adapter.ProviceNameAdapter;
import com.dralezo.qinlaile.activity.bean.ProvinceModel;
import com.dralezo.qinlaile.activity.util.ConnectUtil;
import com.dralezo.qinlaile.activity.util.InitTopView;

import java.util.List;

/**
 * 省份选择 列表
 */
public class ChoiceProviceActivity extends Activity implements
		OnItemClickListener {

	private ListView mListView;

	private ProviceNameAdapter mProviceNameAdapter;

	private List<ProvinceModel> provinceList;
	private ConnectUtil utils;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaction_expandlistview);
		InitTopView.initTop("省份选择", this);
		utils = new ConnectUtil();
		// The caller must supply this list, because both the adapter and the tap handler index
		// into it.
		provinceList = (List<ProvinceModel>) getIntent()
				.getSerializableExtra("bean");
		initView();
		if (mProviceNameAdapter == null) {
			mProviceNameAdapter = new ProviceNameAdapter(this, provinceList);
		}
		mListView.setAdapter(mProviceNameAdapter);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.mlist);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		setResu(position);
	}

	private void setResu(int position) {
		Intent intent = new Intent();
		// The position indexes provinceList directly, because the adapter was built over the same
		// list.
		intent.putExtra("choose_province", provinceList.get(position));
		setResult(508, intent);
		finish();
	}

}
