/*
 * Same pinned-header list, but row types and header binding come from an IndexedCursorAdapter.
 * Since getAdapter returns the stored adapter, any other adapter type makes these casts throw.
 */
package com.fenlazo.dwd.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * CustomListView for an IndexedCursorAdapter.
 */
public class CustomResourceCursorListView extends CustomListView {

	public CustomResourceCursorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getRowType(int position) {
		return ((IndexedCursorAdapter) getAdapter()).getRowType(position);
	}

	@Override
	protected void bindHeader(View header, int position, int rowType) {
		((IndexedCursorAdapter) getAdapter()).bindItem(header, position, rowType);
	}
}
