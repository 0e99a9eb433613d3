package com.dralezo.qinlaile.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralezo.qinlaile.R;
import com.dralezo.qinlaile.activity.bean.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县选择弹窗
 * One list dialog that the caller walks down: a tap reports the row and leaves the dialog open, the
 * caller then puts the next level in with setData and closes it with dismiss.
 */
public class ChoiceCityDialog {

	public interface CityDialogCallBack {
		void dialogSure(Country country);
	}

	private Dialog dialog;
	private List<Country> items = new ArrayList<Country>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public ChoiceCityDialog() {
	}

	public void getDialogAndshow(Activity activity, final CityDialogCallBack callBack, List<Country> data) {
		dialog = new Dialog(activity, R.style.MyDialogOne);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(activity);
		listView.setBackgroundColor(activity.getResources().getColor(R.color.really_white));
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callBack.dialogSure(items.get(position));
			}
		});
		dialog.setContentView(listView);
		setData(data);
		dialog.show();
	}

	public void setData(List<Country> data) {
		items.clear();
		names.clear();
		if (data != null) {
			items.addAll(data);
			for (Country country : data) {
				names.add(country.countryName);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
