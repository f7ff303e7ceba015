package com.fenlazo.dwd.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base for sectioned, paged lists. Subclasses map positions to sections, build item views and load
 * pages. getView is final so paging and header binding always run.
 */
public abstract class IndexedListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, SectionIndexer {

	public interface SectionListener {
	}

	SectionListener listener;
	protected int page = 1;
	int pageStep = 1;
	protected boolean hasMore = false;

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
		// Example: with sections starting at 0 and 5, position 4 is type 2. The last section gets
		// no type 2 row unless getPositionForSection returns something other than -1 past the end.
		if (position < 0 || getCount() == 0) {
			// nothing to show
			return 0;
		}

		int section = getSectionForPosition(position);
		int nextSection = section + 1;
		int nextSectionPosition = getPositionForSection(nextSection);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			// the position right before the next section
			return 2;
		}
		return 1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards the first visible position only to a CustomListView; other list views are
		// ignored.
		if (view instanceof CustomListView) {
			((CustomListView) view).onFirstVisibleItemChanged(firstVisibleItem);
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
