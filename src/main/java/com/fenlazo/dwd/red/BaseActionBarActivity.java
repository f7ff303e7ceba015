package com.fenlazo.dwd.red;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnActionExpandListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlazo.dwd.utils.DeviceUtils;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

/**
 * Base activity with a native or custom action bar holding done and search controls
 */
public abstract class BaseActionBarActivity extends Activity implements View.OnClickListener {

	// The normal and search action bars replace each other
	private LinearLayout normalActionBar;
	private LinearLayout searchActionBar;
	
	// The buttons on the normal action bar
	private TextView doneButton;
	private ImageView searchButton;
	
	/**
	 * Set in onPrepareOptionsMenu and used by the search expand listener. It is package-visible.
	 */
	MenuItem doneMenuItem;
	private MenuItem searchMenuItem;
	private boolean hideSearchMenuItem;
	private boolean hideDoneMenuItem;
	
	// The search editing components
	private EditText searchEditText;
	private ImageView cancelButton;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Inflate the layout and lookup the views in it
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses add their own views into this layout after calling super.onCreate.
		setContentView(R.layout.action_bar_activity_layout);

		// Load the views
		useActionBar = DeviceUtils.hasActionBar();
		// The custom bar views are looked up only when there is no native action bar. In native
		// mode they stay null, and the hide methods set flags instead.
		if (!useActionBar) {
			setupViews();
		} else {
		    ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

    /**
     * Initializes the action bar.
     */
	private boolean useActionBar = false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_activity_layout, menu);
        // Returning false keeps the options menu hidden when the custom bar is used.
        return useActionBar;
    }
    
    /* (non-Javadoc)
     * 
     * Needed for the search action bar implementation.
     * 
     * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        
        switch(item.getItemId()){
        // In native mode, the search field and cancel button come from the item's action view,
        // replacing any found earlier.
        case R.id.menu_search:
            // Setup the search view
            View actionView = item.getActionView();
            searchEditText = (EditText) actionView.findViewById(R.id.etSearch);
            searchEditText.setHint(getSearchHint());
            cancelButton = (ImageView) actionView.findViewById(R.id.ivCancel);
            cancelButton.setOnClickListener(this);
            item.setOnActionExpandListener(new OnActionExpandListener() {
                
                public boolean onMenuItemActionExpand(MenuItem item) {
                    doneMenuItem.setVisible(false);
                    return true;
                }
                
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    doneMenuItem.setVisible(true);
                    onSearchClosed();
                    return true;
                }
            });
            setupSearch();
            searchMenuItem = item;
            break;
        case R.id.menu_done:
            // Done finishes without setting a result. Home, below, also sets RESULT_OK.
            onDonePressed();
            finish();
            break;
        case android.R.id.home:
            onDonePressed();
            BaseActionBarActivity.this.setResult(Activity.RESULT_OK);
            BaseActionBarActivity.this.finish();
            break;
        }
        // Super is called for every item, including the ones handled above.
        return super.onMenuItemSelected(featureId, item);
    }
    
    /**
     * Function to be overridden by the sub class to inject the TextWatcher for the search view.
     * 
     * @return valid text watcher
     */
    public abstract TextWatcher createSearchWatcher();
    
    /**
     * Method preparing the search view for action.
     */
    private void setupSearch() {
        // Each call clears the text and adds another watcher. Watchers from earlier calls stay
        // attached.
        searchEditText.setText("");
        searchEditText.addTextChangedListener(createSearchWatcher());

        // Post makes sure to execute the focus and keyboard update once the layout is made
        searchEditText.post(new Runnable() { 
            public void run() {
                // Request focus and show the keyboard
                searchEditText.requestFocus();
                inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
    
	/**
	 * Method to load the views and their listeners
	 */
	public void setupViews() {
		
		// Find the top level views
		normalActionBar = (LinearLayout)findViewById(R.id.llActionBarNormal);
		searchActionBar = (LinearLayout)findViewById(R.id.llActionBarSearch);
		
		// Find the normal action bar views
		LinearLayout actionBarLayout = (LinearLayout)findViewById(R.id.llActionBar);
		ImageView backButton = (ImageView)findViewById(R.id.ivUp);
		ImageView logoButton = (ImageView)findViewById(R.id.ivLogo);
		doneButton = (TextView)findViewById(R.id.tvDone);
		TextView titleView = (TextView)findViewById(R.id.tvTitle);
		searchButton = (ImageView)findViewById(R.id.ivSearch);
		
		// Find the search action bar views
		searchEditText = (EditText)findViewById(R.id.etSearch);
		cancelButton = (ImageView)findViewById(R.id.ivCancel);
		
		// Setup the click listeners
		backButton.setOnClickListener(this);
		logoButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Show the normal action bar and hide the search bar
		actionBarLayout.setVisibility(View.VISIBLE);
		// llActionBar and llActionBarNormal are separate views. The latter is the one swapped with
		// the search bar later.
		searchActionBar.setVisibility(View.GONE);
		
		// Set the page specific title
		titleView.setText(getTitleText());
		searchEditText.setHint(getSearchHint());

	}

    /**
     * Function that returns the text action to be placed on to the title view
     * @return text string
     */
    public abstract String getTitleText();
    
    /*
     * Function that returns the hint to be displayed under the search box
     * 
     * @return hint string
     */
    public abstract String getSearchHint();
    
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	
	public void onClick(View view) {
		switch (view.getId()) {
		// Up sets RESULT_OK and then falls through. Done and logo finish without setting a result.
		case R.id.ivUp:		// Exit the activity
			BaseActionBarActivity.this.setResult(Activity.RESULT_OK);
		case R.id.tvDone:	// Do the subclass specific operation
		case R.id.ivLogo:	//Purposefully no break here
			onDonePressed();
			finish();
			break;
		case R.id.ivSearch: // Swap the top level action bars and set the focus on the edit text
			normalActionBar.setVisibility(View.GONE);
			searchActionBar.setVisibility(View.VISIBLE);
			setupSearch();
			break;
		case R.id.ivCancel: // Exit the search
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			// In native mode, collapsing runs onMenuItemActionCollapse, which calls onSearchClosed.
			if (useActionBar) {
			    searchMenuItem.collapseActionView();
	        } else {
	            onSearchClosed();
	            normalActionBar.setVisibility(View.VISIBLE);
	            searchActionBar.setVisibility(View.GONE);
            }
			break;
		}
	}
	
	/*
	 * Function to be overwritten by the subclass to respond to the done, up or logo button being clicked
	 */
	public abstract void onDonePressed();
	
	/**
	 * Function to hide the done button.
	 */
	public void hideDoneButton(){
        // In custom mode this needs setupViews to have run, so call it after super.onCreate.
        if (!useActionBar) {
            doneButton.setVisibility(View.GONE);
        } else {
            // In native mode the flag is read only in onPrepareOptionsMenu, so it must be set
            // before the menu is prepared.
            hideDoneMenuItem = true;
        }
	}
	
	/**
	 *  Function to hide the search button
	 */
	public void hideSearchButton(){
        if (!useActionBar) {
            searchButton.setVisibility(View.GONE);
        } else {
            hideSearchMenuItem = true;
        }
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The indexes assume the menu resource lists search first and done second.
        doneMenuItem = menu.getItem(1);
        if (hideSearchMenuItem) {
            menu.getItem(0).setVisible(false);
        }
        if (hideDoneMenuItem) {
            menu.getItem(1).setVisible(false);
        }
        return useActionBar;
    }
	
	/*
	 * Function to be overwritten by subclass to take any additional action once the search panel has been closed
	 */
	public abstract void onSearchClosed();
	
   @Override
   public void onBackPressed() {
       if (useActionBar) {
           super.onBackPressed();
       } else {
           // With the custom bar, Back while searching closes the search as Cancel does.
           if (searchEditText.isFocused()) {
               onSearchClosed();
               inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
               normalActionBar.setVisibility(View.VISIBLE);
               searchActionBar.setVisibility(View.GONE);
           } else {
               super.onBackPressed();
           }
       }
   }
    
}
