package com.fenlazo.phonecontrol.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base adapter for list views with sections and paging. Subclasses create and
 * bind the row views; this class works out the row types, header state and
 * when the next page has to be loaded.
 */
public abstract class SectionAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, SectionIndexer {

	/* Listener set through setListener */
	Callback listener;

	/* Paging variables */
	int page = 1, startPage = 1;
	boolean hasMore = false;

	/* Enables sectional headers */
	boolean showHeaders = false;

	/**
	 * Listener that can be attached to the adapter
	 */
	public interface Callback {
	}

	/**
	 * Package-private, so only classes in this package can attach a listener.
	 */
	void setListener(Callback listener) {

		this.listener = listener;

	}

	/**
	 * Retrieves the type of view to use
	 * 
	 * @param position
	 *            Position to get the view type for
	 * @return The view type at this position
	 */
	public int viewTypeFor(int position) {

		// Negative positions and an empty list both get type 0, never 1 or 2.
		int viewType = 0; // invalid position or empty list

		/*
		 * Skip views that are less then 0 (corrupt entry) and when there are
		 * no rows in the list because the count is okay with a count of empty
		 * results
		 */
		if (position >= 0 && getCount() != 0) {

			viewType = 1; // item

			/* Section of this item */
			int section = getSectionForPosition(position);

			/* Get the position for next header */
			int nextPosition = getPositionForSection(section + 1);

			// -1 means there is no next section, so the last row of the final section stays an
			// item and never becomes a footer.
			if (nextPosition != -1) {

				/*
				 * We're dealing with a footer if the position is one less then
				 * the next item
				 */
				nextPosition = nextPosition - 1;

				// The footer is the row just before the next section's first row. If section 3
				// starts at row 10, row 9 gets type 2.
				if (position == nextPosition) {

					return 2; // footer

				}

			}

		}

		return viewType;
	}

	/**
	 * Create the view to be used by this instance
	 * 
	 * @param position
	 *            Position of the view to be created
	 * @param convertView
	 * @param parent
	 * @return View to be used as a row for this position
	 */
	public abstract View obtainView(final int position, View convertView, ViewGroup parent);

	/**
	 * Bind the view with data after it's obtained
	 * 
	 * @param view
	 *            View to be used at this position
	 * @param position
	 *            Position to be bound
	 */
	public abstract void bindView(View view, int position, int section);

	/**
	 * Bind general view state
	 * 
	 * @param view
	 *            View to be updated
	 * @param position
	 *            Position for view
	 * @param isHeader
	 *            Whether this is a header or not
	 */
	protected abstract void bindViewState(View view, int position, boolean isHeader);

	/**
	 * Load the page specified dynamically
	 * 
	 * @param page
	 *            Page to be returned
	 */
	protected abstract void loadPage(int page);

	/**
	 * Handles scroll events from the ListView
	 * 
	 * @param view
	 *            ListView
	 * @param firstVisibleItem
	 *            First item that is visible
	 * @param visibleItemCount
	 *            How many items are visible
	 * @param totalItemCount
	 *            Total number of items in the view
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Only AppListView is told the first visible row; other lists ignore scrolling here.
		if (view instanceof AppListView) {

			((AppListView) view).setFirstVisible(firstVisibleItem);

		}

	}

	/** Handles scroll state changes in the ListView */
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	/**
	 * Retrieves the view at the position specified
	 * 
	 * @param position
	 *            Position of the view to be created
	 * @param convertView
	 * @param parent
	 * @return View to be used as a row for this position
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {

		/*
		 * If we're at the end and we have more to display, load the next page.
		 */
		if (position == getCount() - 1 && hasMore) {

			// This class never changes page or hasMore itself. While hasMore holds, each bind of
			// the last row asks for page + 1 again.
			loadPage(page + 1);

		}

		boolean isHeader = false;

		/* Check to see if this is a header */
		if (showHeaders) {

			int section = getSectionForPosition(position);
			int header = getPositionForSection(section);
			
			// A row is a header only when it is the first row of its section. With showHeaders
			// off, isHeader stays false.
			isHeader = (header == position);
		}

		/* Set the view */
		View view = obtainView(position, convertView, parent);

		/* Bind the view state */
		bindViewState(view, position, isHeader);
		return view;

	}

	/**
	 * Get's the first postion for the section specified
	 * 
	 * @param section
	 *            Section to get the first position of
	 */
	public abstract int getPositionForSection(int section);

	/**
	 * Gets the section for the position specified
	 * 
	 * @param position
	 *            Position to lookup
	 */
	public abstract int getSectionForPosition(int position);
}
