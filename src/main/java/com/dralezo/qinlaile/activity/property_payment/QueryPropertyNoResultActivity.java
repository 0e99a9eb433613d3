/*
 * Shows the result screen for a property query that found nothing. The phone number comes from the
 * launching Intent's "phonenum" extra. The property name, community name and property phone are
 * read from SHPUtils stored parameters. Tapping the tell_phone view opens the dialer with that
 * stored property number already filled in.
 */
package com.dralezo.qinlaile.activity.property_payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.util.InitTopView;
import com.dralezo.qinlaile.activity.util.SHPUtils;

public class QueryPropertyNoResultActivity extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querypropertynoresult);
		InitTopView.initTop("物业查询无结果", this);
		Intent intent = getIntent();
		String phonenum = intent.getStringExtra("phonenum");
		initViews(phonenum);
	}
	private void initViews(String phonenum) {
		findViewById(R.id.tell_phone).setOnClickListener(QueryPropertyNoResultActivity.this);
		TextView query_propertyname_textview=(TextView) findViewById(R.id.query_propertyname);
		TextView query_propertyadress_textview=(TextView) findViewById(R.id.query_xiaoquname);
		TextView query_phonenum_textview=(TextView) findViewById(R.id.query_phonenum);
		TextView property_phonenum=(TextView) findViewById(R.id.property_phonenum);
		// The label text and the dialer in onClick read the same "property_phonenum" value, so the
		// number shown is the number dialled.
		property_phonenum.setText("物业联系电话："+SHPUtils.getParame(getApplicationContext(), "property_phonenum"));
		query_phonenum_textview.setText(phonenum);
		query_propertyname_textview.setText(SHPUtils.getParame(getApplicationContext(), "property_name"));
		query_propertyadress_textview.setText(SHPUtils.getParame(getApplicationContext(), "country_name"));
		
	}
	@Override
	public void onClick(View v) {
		// ACTION_DIAL only fills in the dialer, and the user still places the call, so no call
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+SHPUtils.getParame(getApplicationContext(), "property_phonenum")));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}
}
