// Stand-in for the multi-image selector module (com.example.choicesamepic), which no registry here
// serves: it lists the image files on the device (MediaStore's images plus the files under the external
// pictures folders), lets the user tick up to "max_select_count" of them ("default_list" ticked at the
// start) and returns their paths as the ArrayList<String> "select_result" with RESULT_OK. Leaving with
// back returns no data. The views are built in code.
package com.example.choicesamepic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class MultiImageSelectorActivity extends Activity {

	private ListView listView;
	private Button doneBtn;
	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra("max_select_count", 9);
		ArrayList<String> defaults = getIntent().getStringArrayListExtra("default_list");

		Set<String> found = new LinkedHashSet<String>();
		if (defaults != null) {
			found.addAll(defaults);
		}
		queryMediaStore(found);
		addFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
		addFiles(getExternalFilesDir(Environment.DIRECTORY_PICTURES), found);
		images.addAll(found);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextSize(18);
		title.setPadding(24, 0, 0, 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		doneBtn = new Button(this);
		bar.addView(doneBtn);
		root.addView(bar);

		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, images));
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		listView.setEmptyView(empty);
		setContentView(root);

		if (defaults != null) {
			for (String path : defaults) {
				if (selected.size() < max && !selected.contains(path)) {
					selected.add(path);
					listView.setItemChecked(images.indexOf(path), true);
				}
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (!listView.isItemChecked(position)) {
					selected.remove(path);
				} else if (selected.size() >= max) {
					listView.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				updateDone();
			}
		});
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("select_result", new ArrayList<String>(selected));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		updateDone();
	}

	private void updateDone() {
		doneBtn.setText("完成(" + selected.size() + "/" + max + ")");
		// Callers read the first path of the result, so an empty pick is left with back instead.
		doneBtn.setEnabled(!selected.isEmpty());
	}

	private void queryMediaStore(Set<String> found) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					found.add(path);
				}
			}
		} catch (RuntimeException e) {
			// no media provider or no permission to read it: the folders below still count
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void addFiles(File dir, Set<String> found) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(file, found);
			} else if (file.getName().toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
				found.add(file.getAbsolutePath());
			}
		}
	}
}
