package com.dralezo.qinlaile.activity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list that shows all its rows inside a ScrollView, like ListViewForScrollView.
 */
public class UnScollListView extends ListViewForScrollView {

	public UnScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
