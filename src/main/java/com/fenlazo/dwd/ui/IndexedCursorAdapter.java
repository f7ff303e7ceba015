package com.fenlazo.dwd.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;

/**
 * Cursor-backed twin of IndexedListAdapter. Because getView is final, rows are built by
 * createItemView rather than by the newView/bindView path that CursorAdapter's getView uses.
 */
public abstract class IndexedCursorAdapter extends ResourceCursorAdapter
		implements AbsListView.OnScrollListener, SectionIndexer {

	public interface SectionListener {
	}

	private SectionListener listener;
	protected int page = 1;
	private int pageStep = 1;
	protected boolean hasMore = false;

	public IndexedCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c);
	}

	void setListener(SectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Get type of a row
	 * 
	 * @param position
	 *            position of current row
	 * @return 0 for an invalid position or an empty adapter, 1 for a normal
	 *         row and 2 for the last row of a section
	 */
	public int getRowType(int position) {
		// getCount is the cursor's row count, and CursorAdapter reports 0 when there is no cursor.
		if (position < 0 || getCount() == 0) {
			// nothing to show
			return 0;
		}

		int section = getSectionForPosition(position);
		int nextSection = section + 1;
		int nextSectionPosition = getPositionForSection(nextSection);
		// Example: with sections starting at 0 and 5, position 4 is type 2. The last section gets
		// no type 2 row when getPositionForSection returns -1 past the end.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			// the position right before the next section
			return 2;
		}
		return 1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Negative first positions are not forwarded, and other list view types are ignored.
		if (view instanceof CustomResourceCursorListView && firstVisibleItem >= 0) {
			((CustomResourceCursorListView) view).onFirstVisibleItemChanged(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// load the next page when the last row is reached and more is available
		if (position == getCount() - 1 && hasMore) {
			loadPage(page + 1);
		}
		// the first row of a section shows the section header
		int section = getSectionForPosition(position);
		// The header shows only on the first position of its section.
		boolean headerEnabled = getPositionForSection(section) == position;

		View view = createItemView(position, convertView, parent);
		// The header is bound after createItemView, so it overrides whatever header state a
		// recycled view carried.
		bindSectionHeader(view, position, headerEnabled);
		return view;
	}

	public abstract int getPositionForSection(int section);

	public abstract int getSectionForPosition(int position);

	protected abstract void bindSectionHeader(View view, int position,
			boolean displaySectionHeader);

	public abstract void bindItem(View view, int position, int rowType);

	protected abstract void loadPage(int page);

	public abstract View createItemView(int position, View convertView,
			ViewGroup parent);
}
