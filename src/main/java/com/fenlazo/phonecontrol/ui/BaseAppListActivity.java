/*
 * Template for the app list screens. onCreate sets up the action bar from the abstract title and
 * icon getters. onContentChanged wires the search field once a subclass calls setContentView. Menu
 * and clear-button events call back into showSavedToast and refreshList, while the subclass's text
 * watcher does the filtering.
 */
package com.fenlazo.phonecontrol.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fenlazo.phonecontrol.R;

/**
 * Base of the app list screens: the action bar with title, icon and the done / edit favorites
 * menu, and the search field with its clear button. Subclasses set their own content view and
 * choose which menu group shows.
 */
public abstract class BaseAppListActivity extends Activity implements View.OnClickListener {

    /**
     * Null until onContentChanged runs; onClick relies on it being set.
     */
    private EditText searchEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // getActionBar is null when the theme has no action bar, and the title setup is then
        // skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitleText());
            actionBar.setIcon(getTitleIcon());
        }
    }

    /**
     * Hooks up the search field once the subclass has set its content view.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // AddAppActivity shares the layout and searches from its action bar instead.
        findViewById(R.id.llSearch).setVisibility(View.VISIBLE);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        searchEditText.setHint(getSearchHint());
        // onContentChanged runs on every setContentView, so each extra call adds one more watcher.
        searchEditText.addTextChangedListener(createSearchWatcher());
        findViewById(R.id.ivCancel).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_list_menu, menu);
        return true;
    }

    /**
     * Done and home close the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled in onCreate.
        if (item.getItemId() == R.id.menu_done || item.getItemId() == android.R.id.home) {
            showSavedToast();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The clear button empties the search and shows the full list again.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivCancel) {
            // Clearing the text also fires the watcher; refreshList then shows the full list.
            searchEditText.setText("");
            refreshList();
        }
    }

    public abstract TextWatcher createSearchWatcher();

    public abstract String getTitleText();

    public abstract Drawable getTitleIcon();

    public abstract String getSearchHint();

    /** Called when the screen is closed with done or home. */
    public abstract void showSavedToast();

    public abstract void refreshList();
}
