/*
 * Lets the user pick up to three favorite apps from the apps of the current lock rule, and stores
 * the choice in FavoritesStore. onCreate takes the rule from LockController and starts
 * LoadAppsTask, which posts applyFilter to the UI thread. applyFilter sorts the rule's apps,
 * groups them into letter sections and seeds selectedApps from the stored favorites or from
 * defaults. AppListAdapter maps flat list positions onto those sections and toggles selections
 * when a row's checkbox is touched. Back, Done and Home call saveSelection, which writes the list
 * only when it differs from the stored one; package broadcasts and search edits rebuild the
 * sections.
 */
package com.fenlazo.phonecontrol.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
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
import android.view.MotionEvent;
import android.view.TouchDelegate;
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
import com.fenlazo.util.debug.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectFavoriteAppsActivity extends BaseAppListActivity implements View.OnClickListener
{


    /**
     * Recomputed after each checkbox toggle in onTouch: true when the selection differs from
     * originalApps in size or membership.
     */
    private boolean selectionChanged = false;

    private LinearLayout selectedAppsLayout;

    private AppListView listView;

    private PackageManager packageManager = null;
    /**
     * Components whose checkbox is ticked, in the order they were added. collectApps keeps that
     * order in the list it saves. onTouch refuses a new entry once three are held.
     */
    private List<ComponentName> selectedApps = new ArrayList<ComponentName>();

    // for comparing afterwards
    private List<ComponentName> originalApps = new ArrayList<ComponentName>();

    /**
     * An AsyncTask instance can execute only once, so onCreate is the single place that starts it.
     */
    private LoadAppsTask loadTask = new LoadAppsTask();


    /**
     * Created with a Handler on the UI thread during onCreate, and released in onDestroy.
     */
    private AppIconLoader iconLoader;

    private SelectFavoriteAppsActivity.AppListAdapter adapter;
    
    private LockRule lockRule;

    private TextView emptyView;
    /**
     * Section key to apps, in sorted order. LinkedHashMap keeps keys in first-seen order, so
     * sections follow the sort; e.g. Alarm, Atlas, Bank give A:[Alarm, Atlas], B:[Bank].
     */
    private LinkedHashMap<String,List<AppInfo>>  sectionItems;
    /**
     * Flat index where each section starts; for the example above A=0 and B=2, and totalCount
     * becomes 3.
     */
    private LinkedHashMap<String,Integer> sectionOffsets;
    private Object[] sectionKeys;
    private int sectionCount;
    private int totalCount;

    private ParcelableMap<ComponentName, AppInfo> favoriteApps = null;

    @Override
    public void showSavedToast() {
        
    }
    
    /**
     * Rebuilding also reruns loadSelectedApps, which replaces selectedApps with the stored or
     * default favorites, so unsaved ticks are discarded.
     */
    @Override
    public void refreshList() {
        applyFilter(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        iconLoader = new AppIconLoader(new Handler());
        sectionOffsets = new LinkedHashMap<String,Integer>();

        // A static rule shared with the lock code. Without it there is nothing to list, so the
        // activity finishes and no receivers are registered; unregisterReceivers tolerates that
        // case.
        lockRule = LockController.currentRule;
        if(lockRule==null ){
            finish();
        }
        else {
            // The task's background step has the sections built on the UI thread. Its post step
            // reveals the list and attaches the adapter, calling initViews itself if the views are
            // not there yet.
            loadTask.execute();
            // setContentView and the adapter must exist before the posted applyFilter runs,
            // because it touches emptyView and the adapter constructor needs listView.
            initViews();
            registerReceivers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);
        // Shows the edit group and hides the more-favorites group in the menu the base class
        // inflated.
        menu.setGroupVisible(Resources2.Id.edit_group, true);
        menu.setGroupVisible(Resources2.Id.more_fav_group, false);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both the Done item and the Up button save before the base class handles the item.
        if (item.getItemId() == Resources2.Id.menu_done || item.getItemId() == android.R.id.home)
        {
            saveSelection();
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadSelectedApps()
    {

        List<AppInfo> launchableApps = FavoritesStore.getInstance(this).getLaunchableApps();

        // initialize the UI with the existing favorites
        List<AppInfo> list;
        // An empty stored list means the user has never saved favorites.
        if(launchableApps.isEmpty()) {
            // When nothing is stored yet, the first three rule apps become the defaults, or all of
            // them if the rule holds fewer. This runs after the sort in applyFilter, so they are
            // the first three by NameComparator.
            List<AppInfo> defaultFavs = lockRule.apps.subList(0, Math.min(3, lockRule.apps.size()));
            list = defaultFavs;
        } else {
            list = launchableApps;
        }

        // Replaced wholesale, so any ticks made since the last load are lost.
        selectedApps.clear();
        for (AppInfo info : list)
        {
            // originalApps is the baseline that onTouch compares against to set selectionChanged.
            originalApps.add(info.toComponentName());
            selectedApps.add(info.toComponentName());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void initViews()
    {
        this.setContentView(Resources2.Layout.generic_add_layout);

        selectedAppsLayout = (LinearLayout) this.findViewById(Resources2.Id.llSelectedApps);
        listView = (AppListView)this.findViewById(Resources2.Id.lvHeaderSeparatedApps);
        // The adapter is built after listView is found, because its constructor adds a header view
        // to that list.
        adapter = new AppListAdapter();
        // Fast scroll reads the section index from the adapter's getSections and
        // getPositionForSection.
        listView.setFastScrollEnabled(true);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        emptyView = (TextView) this.findViewById(Resources2.Id.tvNoResults);

    }





    /**
     * The argument is not consulted; every call rebuilds the sections from all of lockRule.apps
     * and then reloads the selection.
     */
    public void applyFilter(String packageName)
    {

        sectionItems = new LinkedHashMap<String,List<AppInfo>> ();
        final List<AppInfo> items = lockRule.apps;
        // With no apps, emptyView shows the no-results text in place of the list.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

        // Sorts the rule's own list in place, so other holders of the same rule also see the new
        // order.
        Collections.sort(items, new NameComparator());
        groupAppsBySection(items);
        // Must come after the sort, because the default favorites are taken from the head of the
        // sorted list.
        loadSelectedApps();

    }

    /**
     * Appends into sectionItems, so the caller must supply a fresh map, as applyFilter does.
     * Because the input is sorted, each section keeps the sort order.
     */
    public void groupAppsBySection(final List<AppInfo> list)
    {
        // group the apps by the upper-case first letter of their label, "#" for anything else
        final List<AppInfo> items = new ArrayList<AppInfo>();

        for(final AppInfo info : list) {
            // Apps with a null or empty label are left out of every section, so totalCount can be
            // smaller than the list size.
            if (TextUtils.isEmpty(info.getLabel())) {
                continue;
            }

            final String key;
            // Example: "zoom" gives key "Z", while a label starting with "3" or "@" goes under
            // "#".
            char firstChar = info.getLabel().toUpperCase().charAt(0);
            List<AppInfo> category;
            if (!Character.isLetter(firstChar)) {
                category = sectionItems.get("#");
                key = "#";
            } else {
                category = sectionItems.get(firstChar+"");
                key = firstChar+"";
            }

            if(category == null) {
                category = new ArrayList<AppInfo>();
            }

            category.add(info);
            sectionItems.put(key, category);
        }

        // Running sum of section sizes: A with 2 apps gets offset 0 and B gets 2. The final sum is
        // the adapter's row count.
        int offset = 0;
        sectionOffsets.clear();
        for(final String key : sectionItems.keySet()) {
            sectionOffsets.put(key, offset);
            offset += sectionItems.get(key).size();
        }


        totalCount = offset;
        sectionKeys = sectionItems.keySet().toArray();
        sectionCount = sectionKeys.length;

    }
    
    /**
     * Rebuilds each selected component as a fresh AppInfo through the PackageManager. A null label
     * is treated as an app that no longer resolves, and that entry is skipped.
     */
    public void collectApps(List<AppInfo> favoriteApps, boolean addToOriginalList) {

        boolean appMissing = false;
        for (int i=0; i<selectedApps.size(); i++)
        {
            ComponentName component = selectedApps.get(i);
            AppInfo app = new AppInfo(component, packageManager);
            if (app.getLabel() == null) {
                appMissing = true;
                continue;
            }

            // saveSelection passes false, so saving leaves the comparison baseline untouched.
            if (addToOriginalList) {
                originalApps.add(app.toComponentName());
            }

            favoriteApps.add(app);
        }

        /** in case any app was removed **/
        if (appMissing)
        {
            selectedApps.clear();
            for (int i=0; i<favoriteApps.size(); i++)
            {
                selectedApps.add(favoriteApps.get(i).toComponentName());
            }
        }
        
        
    }


    private class LoadAppsTask extends AsyncTask<String, Object, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            return refreshList(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            showResults(result);
        }


        /**
         * Runs on the UI thread once doInBackground returns. It hides the spinner, shows the list
         * container and attaches the adapter, whose constructor has already added the header.
         */
        protected void showResults(Boolean result)
        {
            super.onPostExecute(result);
            if (listView == null) {
                initViews();
            }
            ProgressBar indeterminateProgress = (ProgressBar) findViewById(Resources2.Id.progressbar);
            indeterminateProgress.setVisibility(View.GONE);
            
            RelativeLayout layout = (RelativeLayout)findViewById(Resources2.Id.rlHeaderListLayout);
            layout.setVisibility(View.VISIBLE);

            listView.setAdapter(adapter);
        }

        /**
         * Only posts work to the UI thread and returns at once, so the sections may still be
         * building when onPostExecute runs. The null result is passed on but never examined.
         */
        protected Boolean refreshList(String... params)
        {
            // applyFilter touches the empty view and the section maps, which the UI thread also
            // rebuilds, so it is posted there; it runs after onCreate has set the views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyFilter( null);
                }
            });
            return null;
        }
    }

    /**
     * Purely informational: the single OK button only dismisses the dialog, and the component
     * argument is not used.
     */
    private void showLimitDialog(ComponentName comp) 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Resources2.Strings.app_select_dialog_title);
        builder.setMessage(Resources2.Strings.app_select_dialog_sub_title);
        builder.setNegativeButton(Resources2.Strings.okay, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed()
    {
        // Saves before the base class finishes the activity, so the toast and the store write
        // happen while it is still alive.
        saveSelection();
        super.onBackPressed();
    }
    
    /**
     * Feeds list rows from the section maps and acts as the section indexer for fast scroll. It
     * also serves as the touch listener for each row's views.
     */
    private class AppListAdapter extends SectionAdapter implements View.OnTouchListener {

        /**
         * During a fling, icons that are not cached are not requested. A change of scroll state
         * triggers a rebind, so rows skipped during the fling load their icons once scrolling
         * slows.
         */
        int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        private Bitmap currentBitmap = null;
        private final LayoutInflater inflater;
        private AppListAdapter() {
            this.inflater = SelectFavoriteAppsActivity.this.getLayoutInflater();
            // Inflated with listView as parent only for layout params (attach is false), then
            // added as a list header.
            View pinnedHeader = inflater.inflate(Resources2.Layout.fav_app_pinned_header, listView, false);
            listView.addHeaderView(pinnedHeader);
        }

        @Override
        protected void loadPage(int page) {

        }

        @Override
        protected void bindViewState(View view, int position, boolean isHeader) {
            if (isHeader) {

                // Whether a row starts a section is decided by the base class; the header text is
                // that section's key, such as "A" or "#".
                view.findViewById(Resources2.Id.tvHeader).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(Resources2.Id.tvHeader)).setText(getSections()[getSectionForPosition(position)].toString());
            } else {
                view.findViewById(Resources2.Id.tvHeader).setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            // Counts only apps that landed in a section, meaning those with a label.
            return SelectFavoriteAppsActivity.this.totalCount;
        }

        @Override
        public Object getItem(int i) {
            return getAppAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View obtainView(int position, View convertView, ViewGroup parent){
            AppItemHolder holder = null;

            // A holder is made once per inflated row: it gets the touch listener, shows the
            // favorite checkbox, hides the star and is kept in the tag for reuse.
            if(convertView == null) {
                convertView = inflater.inflate(Resources2.Layout.fav_app_list_item, null);
                holder = new AppItemHolder(convertView);
                holder.setOnTouchListener(this);
                holder.getFavorite().setVisibility(View.VISIBLE);
                holder.getStar().setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            else {
                holder = (AppItemHolder) convertView.getTag();
            }

            bindAppItem(position, holder);
            // Must follow bindAppItem, which sets the holder's component that this check reads.
            holder.getFavorite().setChecked(selectedApps.contains(holder.getComponent()));
            return convertView;
        }
            
        public void bindAppItem(int position, AppItemHolder holder) {
            AppInfo info = this.getAppAt(position);
            holder.setName(info.getLabel());
            holder.setComponent(info.toComponentName());
            // Cached icons are shown at once. On a miss during a fling, a recycled row keeps its
            // previous image until the next rebind.
            currentBitmap = iconLoader.getIcon(holder.getComponent());
            if(currentBitmap != null) {
                holder.getIcon().setImageBitmap(currentBitmap);
            }
            else {
                if(AbsListView.OnScrollListener.SCROLL_STATE_FLING != scrollState) {
                    iconLoader.loadIcon(holder, packageManager);
                }
            }
            
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if(this.scrollState != scrollState) {
                this.scrollState = scrollState;
                notifyDataSetChanged();
            }
        }

        @Override
        public void bindView(View view, int position, int section) {
        }

        /**
         * Linear walk over the sections. With A=[Alarm, Atlas] and B=[Bank], position 2 fails A's
         * range [0,2), moves top to 2 and returns B[0], Bank. Past totalCount it returns null.
         */
        public AppInfo getAppAt(int position) {
            AppInfo item = null;
            int top = 0;
            for(int i=0; i<sectionCount; i++) {
                int size = sectionItems.get(sectionKeys[i]).size();
                if(position >= top && position < top + size) {
                    item = sectionItems.get(sectionKeys[i]).get(position-top);
                    break;
                }
                
                top += size;
            }
            return item;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            if (sectionIndex < 0) {
                sectionIndex = 0;
            }
            if (sectionIndex >= sectionCount) {
                sectionIndex = sectionCount-1;
            }
            
            return sectionCount > sectionIndex && sectionIndex >= 0?sectionOffsets.values().toArray(new Integer[sectionCount])[sectionIndex]:0;
        }
        


        /**
         * Same walk as getAppAt, but returns the section index, or -1 when the position is outside
         * all sections.
         */
        @Override
        public int getSectionForPosition(int position) {
            int top = 0;
            for(int i=0; i<sectionCount; i++) {
                int size = sectionItems.get(sectionKeys[i]).size();
                if(position >= top && position < top + size) {
                    return i;
                }
                
                top += size;
            }
            
            return -1;
        }

        @Override
        public Object[] getSections() {
            return sectionKeys;
        }

        /**
         * Only views tagged with an AppItemHolder are handled; in every other case false is
         * returned so normal handling goes on.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean retVal = false;
            if(v.getTag() instanceof AppItemHolder) {
                AppItemHolder holder = (AppItemHolder) v.getTag();
                Rect favoriteBounds = holder.getTouchRect();
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press on the checkbox itself toggles the selection on ACTION_DOWN,
                    // consuming the event either way.
                    if(v.getId()==Resources2.Id.cbFavItem) {
                        AppItemHolder cbHolder = (AppItemHolder) v.getTag();
                        ComponentName comp = cbHolder.getComponent();
                        // Adding a fourth app is refused with a dialog; unticking is always
                        // allowed.
                        if (!selectedApps.contains(comp) && selectedApps.size() == 3)
                        {
                            showLimitDialog(comp);
                            return true;
                        }
                        else
                        {
                            cbHolder.toggleFavorite();
                            if(selectedApps.contains(comp))
                                selectedApps.remove(comp);
                            else 
                                selectedApps.add(comp);
                            this.notifyDataSetChanged();
                            // Example: original [A, B] changed to [A, C] has equal sizes, but
                            // containsAll fails, so selectionChanged becomes true.
                            selectionChanged = selectedApps.size() != originalApps.size()
                                    || !originalApps.containsAll(selectedApps);
                            return true;
                        }
                    } 
                    else {
                        // Presses elsewhere in the row that fall inside the holder's touch rect
                        // are forwarded to the favorite checkbox, widening its hit area.
                        TouchDelegate touchDelegate = new TouchDelegate(favoriteBounds, holder.getFavorite());
                        if(touchDelegate.onTouchEvent(event)) {
                            return true;
                        }
                    }
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release inside the checkbox area is consumed so that it does not also
                    // launch the app.
                    if(favoriteBounds.contains((int)event.getX(), (int)event.getY())) {
                        return true;
                    } else if(v.getId() == Resources2.Id.rlItem) {
                        ComponentName comp = holder.getComponent();
                        try {
                            // getActivityInfo throws when the component no longer exists, so the
                            // launch is skipped and only logged.
                            getPackageManager().getActivityInfo(comp, 0);
                            Intent launchIntent = new Intent();
                            launchIntent.setComponent(comp);
                            startActivity(launchIntent);
                        } catch (Exception ex) {
                            Log.w("Application not found: " + comp, ex);
                        }
                    }
                }
            }
            return retVal;
        }
    }

    /**
     * Closes this screen when the lock feature broadcasts its exit action.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.fenlazo.phonecontrol.lock.EXIT".equals(intent.getAction()))
            {
                finish();
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Receivers are removed before the data is cleared, so a late broadcast cannot rebuild
        // into cleared maps.
        unregisterReceivers();
        clearData();
        iconLoader.release();
        super.onDestroy();
    }

    private void clearData() {
        // sectionItems is null when the activity closed in onCreate before any load.
        if (sectionItems != null) {
            sectionItems.clear();
        }
        // sectionOffsets is always created in onCreate, so it needs no null check here.
        sectionOffsets.clear();
        
        // drop the containers once the load task has been cancelled
        if (!loadTask.isCancelled())
        {
        }
        else
        {
            sectionItems = null;
            sectionOffsets = null;
        }

    }
    

    public void registerReceivers()
    {
        IntentFilter appIntentFilter = new IntentFilter();
        appIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appIntentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        appIntentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        appIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" URI, and the filter matches them only with this
        // data scheme declared.
        appIntentFilter.addDataScheme("package");

        registerReceiver(this.packageReceiver, appIntentFilter);

        registerReceiver(this.exitReceiver, new IntentFilter("com.fenlazo.phonecontrol.lock.EXIT"));



    }
    private BroadcastReceiver packageReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String packageName = null;
            if (intent != null || intent.getDataString() != null || intent.getDataString().split(":").length >= 2)
            {
                // Data such as "package:com.example.app" split on ':' gives the package name at
                // index 1. The sections are then rebuilt and redrawn.
                packageName = intent.getDataString().split(":")[1];
                applyFilter(packageName);
                adapter.notifyDataSetChanged();

            }

        }
    };
    private void unregisterReceivers() {
        try {
            unregisterReceiver(packageReceiver);
            unregisterReceiver(exitReceiver);
        }
        catch (IllegalArgumentException e) {
            // Reached when a receiver was never registered, for example after onCreate finished
            // early with no rule.
            Log.e("Receivers already unregistered.");
        }
    }


    /**
     * Returns whether anything was written. The store write and the toast happen only when the
     * collected list differs from the stored one.
     */
    private boolean saveSelection()
    {
        List<AppInfo> existingLaunchables = FavoritesStore.getInstance(this).getLaunchableApps();
        boolean saved = false;
        ArrayList<AppInfo> favoriteApps = new ArrayList <AppInfo>();
        collectApps(favoriteApps, false);
        if(!isSameAppSet(existingLaunchables, favoriteApps)) {
            FavoritesStore.getInstance(this).saveLaunchableApps(favoriteApps);
            adapter.notifyDataSetChanged();
            Toast.makeText(this, Resources2.Strings.driving_apps_saved, Toast.LENGTH_LONG).show();
            saved = true;
        }
        return saved;
    }

    /**
     * The two are the same when they have equal size and every stored entry is found in the new
     * list by equals. Stored [A, B] against [B, A] counts as the same; against [A, C] it counts as
     * different.
     */
    private boolean isSameAppSet(List existingLaunchables, List favoriteApps) {
        boolean changed = true;
        if(existingLaunchables.size() == favoriteApps.size()) {
            Iterator iter = existingLaunchables.iterator();
            changed = false;
            while(iter.hasNext()) {
                if(!favoriteApps.contains(iter.next())) {
                    changed = true;
                    break;
                }
            }
        }
        return !changed;
    }

    /**
     * The typed text is not read; each edit rebuilds the full list and reloads the selection.
     */
    class SearchTextWatcher implements TextWatcher 
    {

        @Override
        public void afterTextChanged(Editable s) {
            applyFilter(null);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
    }

    /**
     * These overrides are hooks the base list activity uses to build its search bar and title.
     */
    @Override
    public TextWatcher createSearchWatcher() {
        return new SearchTextWatcher();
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
