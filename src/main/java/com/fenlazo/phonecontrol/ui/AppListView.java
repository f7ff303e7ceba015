/*
 * ListView that installs an adapter implementing OnScrollListener as its scroll listener, so the
 * adapter sees every scroll; setFirstVisible stores the row the adapter reports.
 */
package com.fenlazo.phonecontrol.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List of apps split into sections. A SectionAdapter set on it also gets its scroll events, and
 * reports the first visible row back through setFirstVisible.
 */
public class AppListView extends ListView {
    private int firstVisible;

    public AppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // super runs first, so the list has the adapter before scroll callbacks can reach it.
        super.setAdapter(adapter);
        if (adapter instanceof AbsListView.OnScrollListener) {
            setOnScrollListener((AbsListView.OnScrollListener) adapter);
        }
    }

    public void setFirstVisible(int position) {
        firstVisible = position;
    }
}
