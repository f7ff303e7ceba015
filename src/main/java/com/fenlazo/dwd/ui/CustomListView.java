/*
 * Draws a section header pinned over a sectioned list. The header view is measured with the list
 * and laid out at the top. It is repositioned whenever the first visible row changes and drawn
 * after the rows in dispatchDraw, so it sits above them. The adapter is kept as a BaseAdapter and
 * cast to IndexedListAdapter for row types and binding; subclasses replace those two calls for
 * other adapters.
 */
package com.fenlazo.dwd.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import com.fenlazo.phonecontrol.ui.AppListView;

/**
 * ListView that keeps the current section header pinned at its top. The adapter (an
 * IndexedListAdapter) is also the scroll listener and reports the first visible row through
 * onFirstVisibleItemChanged; the header is bound with the adapter's bindItem and pushed up by the
 * last row of a section.
 */
public class CustomListView extends AppListView {

	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private BaseAdapter adapter;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		// A fading edge would fade the pinned header too.
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Throws ClassCastException if the adapter is not a BaseAdapter.
		this.adapter = (BaseAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	protected int getRowType(int position) {
		return ((IndexedListAdapter) adapter).getRowType(position);
	}

	protected void bindHeader(View header, int position, int rowType) {
		((IndexedListAdapter) adapter).bindItem(header, position, rowType);
	}

	/**
	 * Row type 0 hides the header, 1 pins it at the top, 2 (last row of a section) lets that row
	 * push it up.
	 */
	public void onFirstVisibleItemChanged(int position) {
		if (headerView == null || adapter == null) {
			return;
		}
		int rowType = getRowType(position);
		int top = 0;
		if (rowType == 2) {
			View firstView = getChildAt(0);
			// Example: a 40 px header and a first row ending at 25 px give top = -15, so the
			// header slides 15 px up as the section's last row leaves.
			if (firstView != null && firstView.getBottom() < headerHeight) {
				top = firstView.getBottom() - headerHeight;
			}
		}
		headerVisible = rowType != 0;
		if (headerVisible) {
			bindHeader(headerView, position, rowType);
			headerView.layout(0, top, headerWidth, headerHeight + top);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// A fresh layout puts the header back at the top, so it is moved again to match the
			// current scroll position.
			onFirstVisibleItemChanged(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the children so it covers the rows beneath it.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
