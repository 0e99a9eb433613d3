package com.dralezo.qinlaile.activity.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dralezo.qinlaile.R;

/**
 * Fills the title bar (top_bar): the title text and a back button that closes the screen.
 */
public class InitTopView {

	public static void initTop(String title, final Activity activity) {
		TextView titleView = (TextView) activity.findViewById(R.id.top_title);
		if (titleView != null) {
			titleView.setText(title);
		}
		View back = activity.findViewById(R.id.left_back_btn);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}
}
