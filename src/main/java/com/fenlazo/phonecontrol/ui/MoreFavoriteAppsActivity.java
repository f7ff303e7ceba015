/*
 * Lists the apps of the current lock rule, sorted and grouped into first-letter sections, marks
 * favorites with a star, and launches an app when its row is tapped. onCreate finishes at once
 * when LockController has no current rule; otherwise it starts LoadAppsTask, sets the views and
 * registers receivers for package changes and an exit broadcast. reloadApps rebuilds the shared
 * fields sectionedApps, sectionOffsets, itemCount, sectionTitles and sectionCount plus the
 * favorite lists. AppListAdapter reads those fields to map flat list positions to apps and
 * sections. onResume, every search edit and every package broadcast rebuild them and notify the
 * adapter, and the menu opens SelectFavoriteAppsActivity.
 */
package com.fenlazo.phonecontrol.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.phonecontrol.Resources2;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.ui.items.AppIconLoader;
import com.fenlazo.phonecontrol.ui.items.AppItemHolder;
import com.fenlazo.phonecontrol.ui.items.NameComparator;
import com.fenlazo.phonecontrol.ui.utils.ParcelableMap;
import com.fenlazo.prefs.FavoritesStore;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.debug.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class MoreFavoriteAppsActivity extends BaseAppListActivity implements View.OnClickListener 
{
	/**
	 * showSavedToast shows its toast only while this is true.
	 */
	private boolean changesSaved = false;
	private PackageManager packageManager = null;
	/**
	 * obtainView stars each row whose component is in this list; refreshFavorites refills it
	 * together with displayedComponents.
	 */
	private  List<ComponentName> selectedComponents = new ArrayList<ComponentName>(); // used to highlight selected items
	private  List<ComponentName> displayedComponents = new ArrayList<ComponentName>();
		
	private LockRule lockRule;

	/**
	 * One task per activity, run once from onCreate, since an AsyncTask can only be executed once.
	 */
	private LoadAppsTask loadTask = new LoadAppsTask();

	// UI stuff
	private LinearLayout selectedAppsLayout;
	private TextView emptyView;
	private AppListAdapter adapter; 
	
	private AppIconLoader iconLoader;
	private ParcelableMap<ComponentName, AppInfo> savedSelection = null;
	/**
	 * Maps each section title to its apps in insertion order; because apps are sorted before
	 * grouping, sections follow the order in which each first appears.
	 */
	private LinkedHashMap<String, List<AppInfo>> sectionedApps;
    /**
     * Flat position of each section's first app: with 3 apps under A and 2 under B, A maps to 0
     * and B to 3.
     */
    private LinkedHashMap<String, Integer> sectionOffsets;
    
    private int itemCount; // the total number of items in the list
    /**
     * Section titles in the map's key order, so index i matches the i-th value of sectionOffsets.
     */
    private Object[] sectionTitles;
    private int sectionCount;
    
	private BroadcastReceiver exitReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenlazo.phonecontrol.lock.EXIT".equals(action)) {
            	finish();
            }
		}
    };
	
	// callback when packages are added or removed
	private BroadcastReceiver packageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent newPackageIntent)
		{
			// handle package add/remove actions
			if (newPackageIntent == null || newPackageIntent.getDataString() == null || newPackageIntent.getDataString().split(":").length < 2) {
				return;
			}
			final String packageName = newPackageIntent.getDataString().split(":")[1];
			reloadApps(packageName);
			adapter.notifyDataSetChanged();			
		}
	};
	private AppListView listView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageManager = getPackageManager();
		iconLoader = new AppIconLoader(new Handler());

		sectionOffsets = new LinkedHashMap<String, Integer>();

		// Without a current rule there is nothing to list, so the activity finishes before the
		// task, views or receivers are set up; the early return matters because later steps read
		// lockRule.
		lockRule = LockController.currentRule;
		
		if (lockRule == null) {
			finish();
			return;
		}
		
		// reload the app list
	    loadTask.execute(new String[0]);
		
		initViews();

		registerReceivers();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		
		// Hides the edit group and shows this screen's own group in the menu built by the base
		// class.
		menu.setGroupVisible(Resources2.Id.edit_group, false);
		menu.setGroupVisible(Resources2.Id.more_fav_group, true);
		
		return res;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// After starting the editor, control leaves the switch and still returns the base
		// handler's result.
		case Resources2.Id.menu_edit_fav:
			Context context = AppEntry.getAppContext();
			startActivity(new Intent(context, SelectFavoriteAppsActivity.class));
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * When the store is empty, the first three apps of the rule are used, or all of them if the
	 * rule holds fewer than three.
	 */
	private void refreshFavorites() {
		List<AppInfo> apps = FavoritesStore.getInstance(this).getLaunchableApps();
		if (apps.isEmpty()) { // no saved favorites, so just use ones from the rule
			// The subList is a view over the rule's list, which reloadApps has just sorted, so
			// these are the first three in sorted order.
			apps = lockRule.apps.subList(0, Math.min(3, lockRule.apps.size()));
		}
		
		// Both lists get the same components, so every displayed favorite is also starred.
		this.displayedComponents.clear();
		this.selectedComponents.clear();
		for (AppInfo app : apps) {
			displayedComponents.add(app.toComponentName());
			selectedComponents.add(app.toComponentName());
		}
	}
	
	@Override
	protected void onResume() {
		// Rebuilding before the base resume means that returning from the favorites editor shows
		// the current stars.
		refreshList();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initViews()
	{
    	// Must come before the lookups below, which search this layout.
    	setContentView(Resources2.Layout.generic_add_layout);

		// initialize the UI components
		selectedAppsLayout = (LinearLayout) findViewById(Resources2.Id.llSelectedApps);
    	listView = (AppListView) findViewById(Resources2.Id.lvHeaderSeparatedApps);
    	adapter = new AppListAdapter();

    	listView.setFastScrollEnabled(true);
    	listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	
    	emptyView = (TextView) findViewById(Resources2.Id.tvNoResults);
	}

	/**
	 * Sorts lockRule.apps in place, so the rule's own list keeps the new order, then groups it and
	 * refreshes favorites; callers notify the adapter afterwards.
	 */
	public void reloadApps(String packageName) {
		this.sectionedApps = new LinkedHashMap<String, List<AppInfo>>();
		
		List<AppInfo> apps = lockRule.apps;
		
		if(apps.size() == 0) {
    		emptyView.setVisibility(View.VISIBLE);
    	}
    	else if(emptyView != null) {
    		emptyView.setVisibility(View.GONE);
		}
        Collections.sort(apps, new NameComparator());
        
        groupAppsBySection(apps);
        refreshFavorites();
	}

	/**
	 * Skips apps with empty labels, uppercases the first character, and files letters under that
	 * letter and anything else under #. If the sorted labels were Calc, clock and 7Min, the
	 * sections would be C with two apps and # with one, at offsets 0 and 2, with itemCount 3.
	 */
	public void groupAppsBySection(List<AppInfo> apps)
	{
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (AppInfo app : apps) {

			if (TextUtils.isEmpty(app.getLabel())) {
				continue;
			}
			
			Character firstChar = app.getLabel().toUpperCase().charAt(0);
			String section = firstChar.toString();
			if (Character.isLetter(firstChar)) {
    			list = sectionedApps.get(section);
			}
			else {
				section = "#";
	    		list = sectionedApps.get(section);
				
			}
			// A new list is created for a section's first app; put then adds it, and for an
			// existing section put just stores the same list again.
			if (list == null) {
				list = new ArrayList<AppInfo>();
    		}
    		
			list.add(app);
			sectionedApps.put(section, list);
		}

    	this.sectionOffsets.clear();
    	
        int count = 0;
        for (String section : sectionedApps.keySet()) {
    		sectionOffsets.put(section, count);
    		count += sectionedApps.get(section).size();
        }
        // Apps skipped for empty labels are not counted, so itemCount can be below the rule's app
        // count.
        itemCount = count;
        sectionTitles = sectionedApps.keySet().toArray();
        sectionCount = sectionTitles.length;

	}
	
	/**
	 * Both maps are emptied; they are set to null only when the load task was cancelled.
	 */
	private void clearCaches() {
		if (sectionedApps != null) {
			sectionedApps.clear();
		}
		
		if (sectionOffsets != null) {
			sectionOffsets.clear();
		}
		
		if (loadTask.isCancelled()) {
			sectionedApps = null;
			sectionOffsets = null;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceivers();
		clearCaches();
		this.iconLoader.release();
		
		super.onDestroy();
	}

	private void registerReceivers()
	{
		final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        this.registerReceiver(packageReceiver, packageFilter);
        
	    this.registerReceiver(exitReceiver, new IntentFilter("com.fenlazo.phonecontrol.lock.EXIT"));
	}

	private void unregisterReceivers()
	{
		// Unregistering a receiver that was never registered throws IllegalArgumentException, as
		// happens after onCreate finishes early for lack of a rule.
		try {
	        this.unregisterReceiver(packageReceiver);
	        this.unregisterReceiver(exitReceiver);
		}
		catch (IllegalArgumentException e) {
			// it's OK this happens
			Log.e("Receivers already unregistered."); // for debugging
		}
	}

	@Override
	public void showSavedToast() {
		
		if (this.changesSaved) {
			Toast.makeText(this, Resources2.Strings.driving_apps_saved, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Rebuilds the sections and favorites, then makes the list redraw from them.
	 */
	@Override
	public void refreshList() {
    reloadApps(null);
    adapter.notifyDataSetChanged();
	}

	@Override
	public TextWatcher createSearchWatcher() {
		return new SearchWatcher();
	}
	
	class SearchWatcher implements TextWatcher
	{
		public SearchWatcher()
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		reloadApps(null);
		adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
	
	private class LoadAppsTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... args) {
			return loadInBackground((String[]) args);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onLoadFinished((Boolean)result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean loadInBackground(String... args)
		{
			// The sections and the empty view belong to the UI thread, where onResume rebuilds
			// them too, so the rebuild is posted there; it runs after onCreate has set the views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadApps(null);
				}
			});
			
			return null;
		}
		
		/**
		 * Creates the views if they are missing, hides the progress bar, shows the list layout and
		 * only then attaches the adapter.
		 */
		protected void onLoadFinished(Boolean success) {
			super.onPostExecute(success);
			if(listView == null) {
				initViews();
			}
	        ProgressBar progressBar = (ProgressBar)findViewById(Resources2.Id.progressbar);
			progressBar.setVisibility(View.GONE);
	        RelativeLayout listLayout = (RelativeLayout)findViewById(Resources2.Id.rlHeaderListLayout);
			listLayout.setVisibility(View.VISIBLE);

			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Maps flat list positions to apps and section headers through the activity's section fields,
	 * and launches the app of a tapped row.
	 */
	private class AppListAdapter extends SectionAdapter implements View.OnClickListener
	{	
		private final LayoutInflater inflater;
        private Bitmap cachedIcon = null;
		/**
		 * Icon loading is skipped while flinging; a change of state rebinds the visible rows, so
		 * missing icons load once the fling ends.
		 */
		int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

		public AppListAdapter()
		{
			inflater = getLayoutInflater();
		}
		
		@Override
		public Object getItem(int position)
		{
			return getAppAt(position);
		}

		@Override
		public int getCount()
		{
			return itemCount;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		protected void loadPage (int page)
		{}
		
		/**
		 * Header rows show their section's title; other rows hide the header view, which a
		 * recycled row may still show.
		 */
		@Override
		protected void bindViewState(View v, int position, boolean isHeader)
		{
        	if (isHeader) {
            	v.findViewById(Resources2.Id.tvHeader).setVisibility(View.VISIBLE);
                ((TextView)v.findViewById(Resources2.Id.tvHeader)).setText(
                        getSections()[getSectionForPosition(position)].toString());
        	}
        	else {
            	v.findViewById(Resources2.Id.tvHeader).setVisibility(View.GONE);
        	}
		}
		
		@Override
		public View obtainView(int position, View convertView, ViewGroup parent)
		{
			AppItemHolder holder;

			// New rows get a holder stored as the view's tag, and recycled rows reuse it, so each
			// row's views are looked up only once.
			if (convertView == null) {
			    convertView = inflater.inflate(Resources2.Layout.fav_app_list_item, null);
			    holder = new AppItemHolder(convertView);
			    holder.setOnClickListener(this);
			    convertView.setTag(holder);
			}
			else {
				holder = (AppItemHolder) convertView.getTag();
			}
			
			bindAppView(position, holder);
	        // The star is reset on every bind, since a recycled row may carry another app's star.
	        holder.getStar().setVisibility(selectedComponents.contains(holder.getComponent()) ? View.VISIBLE : View.GONE);
	        return convertView;
		}

		public void bindAppView(int position, AppItemHolder holder)
		{
	    	AppInfo app = getAppAt(position);
	    	holder.setName(app.getLabel());
	
	    	holder.setComponent(app.toComponentName());
	        // A cached icon is set at once; otherwise the loader fetches it through the package
	        // manager unless the list is flinging.
	        cachedIcon = iconLoader.getIcon(holder.getComponent());
	        if(cachedIcon != null) {
	        	holder.getIcon().setImageBitmap(cachedIcon);
	        }
	        else if (AbsListView.OnScrollListener.SCROLL_STATE_FLING != scrollState) {
	           iconLoader.loadIcon(holder, packageManager);
	        }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
        	super.onScrollStateChanged(view, scrollState);
        	if (this.scrollState != scrollState)
            {
        		this.scrollState = scrollState;
        		notifyDataSetChanged();
            }
		}
		
        @Override
        public void bindView(View v, int position, int sectionIndex) {
            // Then update the text in your view
            ((TextView)v).setText(getSections()[getSectionForPosition(position)].toString());
        }
        
        /**
         * Walks the sections, adding up their sizes: with sizes 3 and 2, position 4 is past the
         * first range 0-2 and is item 1 of the second section. Returns null for a position outside
         * 0 to itemCount - 1.
         */
        public AppInfo getAppAt(int position)
        {
        	AppInfo item = null;
        	int prevCount = 0; // the total list items from previous sections
        	for (int i = 0; i < sectionCount; i++) {
        		int sectionSize = sectionedApps.get(sectionTitles[i]).size();
        		
        		if ((position >= prevCount)
        				&& (position < prevCount + sectionSize)) {
        			item = sectionedApps.get(sectionTitles[i]).get(position - prevCount);
        			break;
        		}
        		prevCount += sectionSize;
        	}
        	return item;
        }

        @Override
        public int getPositionForSection(int section)
        {
            // Clamps the index into range: with 2 sections, 5 becomes 1 and returns offset 3 in
            // the 3-and-2 example; with no sections it ends up at -1 and the result is 0.
            if (section < 0) section = 0;
            if (section >= sectionCount) section = sectionCount - 1;
            
            return sectionCount > section && section >= 0 ?
		                    sectionOffsets.values().toArray(new Integer[sectionCount])[section] :
		                    0;            
        }

        @Override
        public int getSectionForPosition(int position)
        {
        	// Same walk as getAppAt, but returns the section index, or -1 for a position outside
        	// every section.
        	int sectionIndex = -1;
        	int sectionCountStart = 0; // the total list items from previous sections
        	
        	for (int i = 0; i < sectionCount; i++) {
        		int sectionSize = sectionedApps.get(sectionTitles[i]).size();
        		
        		if ((position >= sectionCountStart)
        				&& (position < sectionCountStart + sectionSize)) {
        			sectionIndex = i;
        			break;
        		}
        		sectionCountStart += sectionSize;
        	}
        	return sectionIndex;
        }

        @Override
        public Object[] getSections()
        {
            return sectionTitles;
        }

		@Override
		public void onClick(View view)
		{
            // Only taps on the item row count; getActivityInfo throws when the component no longer
            // exists, and then the failure is logged and nothing starts.
            if (view.getId() == Resources2.Id.rlItem) {
            	ComponentName app = ((AppItemHolder) view.getTag()).getComponent();
            	try
                {
					getPackageManager().getActivityInfo(app, 0);
	            	Intent launchIntent = new Intent();
	            	launchIntent.setComponent(app);
	            	startActivity(launchIntent);
	            }
                catch(Exception e) {
                	Log.w("Application not found: " + app, e);

                }
            }
		}
	}
	
	@Override
	public String getTitleText() {
		return getResources().getString(Resources2.Strings.allowed_apps);
	}


	@Override
	public Drawable getTitleIcon() {
		return getResources().getDrawable(Resources2.Drawable2.icon_app_home);
	}
	
	@Override
	public String getSearchHint() {
		return getResources().getString(Resources2.Strings.findapps);
	}
}
