/*
 * Lets the user pick quick-access apps from the launcher activities on the device, and reports
 * changes to the pick as whitelist add and remove events. A background AsyncTask lists, sorts and
 * groups the apps into first-letter sections. These are held in shared fields (appsBySection,
 * sections, sectionOffsets, sectionCount, itemCount) that the indexed adapter reads to map list
 * positions to apps. Searches and package broadcasts rebuild the same fields on the main thread
 * through the synchronized reloadApps. Each selection change redraws the badge rows and writes the
 * selection to PreferenceStore, while the diff against the first-loaded selection is sent only
 * when back is pressed.
 */
package com.fenlazo.dwd.red;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlazo.dwd.DwdApplication;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.model.PhoneApp;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.ui.ActivityListAdapter;
import com.fenlazo.dwd.ui.CustomListView;
import com.fenlazo.dwd.ui.IndexedListAdapter;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.phonecontrol.ui.utils.ParcelableMap;
import com.fenlazo.util.debug.Log;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAppActivity extends BaseActionBarActivity implements View.OnClickListener
{
	
	/**
	 * Set in onCreate; loadApps, loadSelectedApps and loadAppIcon use it for labels and icons.
	 */
	private PackageManager packageManager = null;
	private LinearLayout selectedAppsLayout;
	private CustomListView listView;
	/**
	 * Maps each section key to its apps in sorted order. reloadApps replaces it on every run, and
	 * the adapter's position walks read it, so its key order must match sections.
	 */
	private LinkedHashMap<String, List<PhoneApp>> appsBySection;
	private AppListAdapter adapter;
	private TextView noResultsView;
	/**
	 * Maps each section key to the list position of its first app, built in the same insertion
	 * order as appsBySection so its values line up with sections by index.
	 */
	private LinkedHashMap<String, Integer> sectionOffsets;
	/**
	 * sectionCount, sections and itemCount are all set at the end of buildSections: the section
	 * keys as an array, their number, and the total of all section sizes.
	 */
	private int sectionCount;
	private Object[] sections;
	private int itemCount;
	/**
	 * Replaced in onCreate by the stored selection; the adapter, badges, replace dialog and
	 * onDonePressed all read and change this one list and its order.
	 */
	private List<ComponentName> selectedApps = new ArrayList<ComponentName>(4);
	/**
	 * Baseline for onDonePressed: the stored pick as it resolved on the first load.
	 */
	private List<ComponentName> savedApps = new ArrayList<ComponentName>(4);
	/**
	 * Executed once from onCreate, since an AsyncTask instance cannot be executed twice.
	 */
	private LoadAppsTask loadTask = new LoadAppsTask();
	/**
	 * Shared with the application object; loadApps reads names and icons from it and adds entries
	 * it had to load itself.
	 */
	private ParcelableMap<ComponentName, PhoneApp> appCache = null;
	
	
	/**
	 * Lets loadSelectedApps fill savedApps on its first run only.
	 */
	boolean firstLoad = true;
	
	/**
	 * reloadApps runs off the main thread; onPostExecute is posted to the main thread and cannot
	 * run before onCreate returns, so by then initViews has normally set listView and adapter.
	 */
	private class LoadAppsTask extends AsyncTask<String, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(String... params)
		{
			return loadAppCount(params);
		}

		@Override
		protected void onPostExecute(Integer total)
		{
			onLoadFinished(total);
		}

		protected Integer loadAppCount(String... params)
		{
			return reloadApps(null, false, null);
		}

		/**
		 * Hides the progress bar, shows the header list, attaches the adapter and draws the badges
		 * from the selection that the reload's loadSelectedApps has just pruned.
		 */
		protected void onLoadFinished(Integer result)
		{
			super.onPostExecute(result);
			setNoResultsVisible(result);

			if (listView == null)
			{
				initViews();
			}
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			findViewById(R.id.rlHeaderListLayout).setVisibility(View.VISIBLE);

			listView.setAdapter(adapter);
			refreshSelectedViews();
		}
	}
	
	
	/**
	 * component is rewritten on every bind, so a click on a recycled row acts on the app that row
	 * currently shows.
	 */
	private static class AppViewHolder 
	{
		private RelativeLayout itemLayout;
		private TextView nameView;
		private ImageView iconView;
		private ComponentName component = null;
		private CheckBox checkBox;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		packageManager = getPackageManager();
		sectionOffsets = new LinkedHashMap<String, Integer>();
		appCache = ((DwdApplication) getApplication()).loadAppMap();
		// Read before the task starts so that the first reload both prunes this list and records
		// it as the savedApps baseline.
		selectedApps = PreferenceStore.getInstance(this).getQuickAccessApps();
		loadTask.execute();
		initViews();
		// Paired with unregisterReceiver in onDestroy.
		registerPackageReceiver();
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

	/**
	 * Inflates the list layout into the action bar container and creates the adapter; listView
	 * must be assigned first because the adapter constructor installs the pinned header on it.
	 */
	private void initViews()
	{
		LinearLayout llActionbarActivity = (LinearLayout) findViewById(R.id.llActionBarActivity);
		View rlListWrapper = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.generic_add_layout, null);
		llActionbarActivity.addView(rlListWrapper);
		
		selectedAppsLayout = (LinearLayout) rlListWrapper.findViewById(R.id.llSelectedApps);
		listView = (CustomListView) rlListWrapper.findViewById(R.id.lvHeaderSeparatedApps);
		adapter = new AppListAdapter();
		listView.setFastScrollEnabled(true);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		noResultsView = (TextView) rlListWrapper.findViewById(R.id.tvNoResults);
	}
	
	/**
	 * Turns each launcher ResolveInfo into a PhoneApp, taking name and icon from appCache when
	 * present and loading and caching them otherwise. When filterByName is set, only names
	 * containing filterString, ignoring case, are kept. For example, the filter "ma" keeps both
	 * "Maps" and "Gmail".
	 */
	public List<PhoneApp> loadApps(Context context, String ignorePackage, boolean filterByName, String filterString)
	{
		
		List<ResolveInfo> list = DeviceUtils.getLauncherActivities(context);
		
		List<PhoneApp> entries;

		if (list == null)
		{
			entries = new ArrayList<PhoneApp>();
		}
		else
		{
			entries = new ArrayList<PhoneApp>();
			for (ResolveInfo info : list)
			{
				ActivityInfo ai = info.activityInfo;
				if (ai != null)
				{
					PhoneApp app = new PhoneApp(new ComponentName(ai.packageName, ai.name));
					// A cache hit avoids reloading labels on every search keystroke.
					if (appCache.get(app.compName) != null)
					{
						app.appName = appCache.get(app.compName).appName;
						app.appImage = appCache.get(app.compName).appImage;
					}
					else
					{
						app.appName = ai.loadLabel(packageManager).toString();
						app.appImage = new WeakReference<Drawable>(loadAppIcon(app));
						appCache.put(app.compName, app);
					}
					if (app.appImage == null)
					{
						
					}
					// A changed package gets its label and icon reloaded
					if (app.appName == null || ai.packageName.equals(ignorePackage))
					{
						app.appName = ai.loadLabel(packageManager).toString();
						app.appImage = new WeakReference<Drawable>(loadAppIcon(app));
						appCache.put(app.compName, app);
					}

					// An empty filterString is contained in every name, so onSearchClosed gets the
					// full list.
					if (filterByName && !app.appName.toLowerCase().contains(filterString.toLowerCase()))
					{
						continue;
					}

					entries.add(app);
				}
			}

		}

		return entries;
	}

	/**
	 * Rebuilds the sections. The returned size counts filtered apps, including any with an empty
	 * name that buildSections leaves out, so it can exceed itemCount. Synchronized because the
	 * first load runs it in the background while a search or package change may run it on the
	 * main thread.
	 */
	public synchronized int reloadApps(String ignorePackage, boolean filterByName, String filterString)
	{
		// A new map each time, so buildSections fills empty lists instead of appending to the
		// previous result.
		appsBySection = new LinkedHashMap<String, List<PhoneApp>>();
		
	    List<PhoneApp> packageList = loadApps(this, ignorePackage, filterByName, filterString);

	    // Sorting before grouping makes every section's list come out sorted, and makes sections
	    // appear in the order their first app appears.
	    Collections.sort(packageList, new AppNameComparator());
	    buildSections(packageList);
	    
	    return packageList.size();
	 		
	}
	
	/**
	 * Takes the count returned by reloadApps; before initViews has created the view there is
	 * nothing to update.
	 */
	public void setNoResultsVisible(int appsCount)
	{
		if (noResultsView != null)
		{
			if (appsCount == 0)
			{
				noResultsView.setVisibility(View.VISIBLE);
			}
			else
			{
				noResultsView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Indexed list adapter whose positions run through the sections in key order. Its counts and
	 * lookups all come from the fields that buildSections sets, so it must be notified after every
	 * reload.
	 */
	private class AppListAdapter extends IndexedListAdapter implements View.OnClickListener, AbsListView.OnScrollListener
	{
		private final LayoutInflater inflater = getLayoutInflater();
		/**
		 * Only a change of scroll state triggers a rebind; scroll movement alone does not.
		 */
		int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		
		private AppListAdapter()
		{
			listView.setPinnedHeaderView(inflater.inflate(R.layout.generic_list_item_header, listView, false));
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
		protected void loadPage(int position)
		{
			
		}
		
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
		{
			if (displaySectionHeader)
			{
				view.findViewById(R.id.tvHeader).setVisibility(View.VISIBLE);
				TextView textView = (TextView) view.findViewById(R.id.tvHeader);
				if (getSectionForPosition(position) != -1)
				{
					textView.setText(getSections()[getSectionForPosition(position)].toString());
				}
			}
			else
			{
				view.findViewById(R.id.tvHeader).setVisibility(View.GONE);
			}
		}

		/**
		 * Reuses the row's AppViewHolder when the list recycles convertView; the holder is also
		 * the tag of the item layout, which is how onClick finds the component.
		 */
		@Override
		public View createItemView(int position, View convertView, ViewGroup parent)
		{
			AppViewHolder viewHolder = null;
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.generic_list_item, null);
				viewHolder = new AppViewHolder();
				  
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rlItem);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checKBox);
				viewHolder.itemLayout.setClickable(true);
				viewHolder.itemLayout.setOnClickListener(this);
				convertView.setTag(viewHolder);  
		    } else { 
		    	viewHolder = (AppViewHolder) convertView.getTag();
		    }
			
		    bindViewHolder(position, viewHolder);
		    // Set on every bind, because a recycled row keeps the checked state of the app it
		    // showed before.
		    viewHolder.checkBox.setChecked(selectedApps.contains(viewHolder.component));
		    
		    return convertView;
		}
		
		/**
		 * Fills name, icon and component from the app at this position; loadAppIcon refetches the
		 * icon if its weak reference has been cleared.
		 */
		public void bindViewHolder(int position, AppViewHolder viewHolder) 
		{
			PhoneApp entry = getAppAt(position);
			viewHolder.nameView.setText(entry.appName);
			viewHolder.component = entry.compName;
			viewHolder.itemLayout.setTag(viewHolder);
			viewHolder.iconView.setImageBitmap(DeviceUtils.drawableToBitmap(loadAppIcon(entry)));
		}

		

	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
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

		/**
		 * Fills the pinned header: the view is the TextView given to setPinnedHeaderView, and it
		 * shows the key of the section that holds this position.
		 */
		@Override
		public void bindItem(View view, int position, int index)
		{
			TextView textView = (TextView) view;
			
			if (getSectionForPosition(position) != -1)
			{
				textView.setText(getSections()[getSectionForPosition(position)].toString());
			}
		}

		
		/**
		 * Walks the sections adding their sizes until position falls inside one. With sections A
		 * (3 apps) and B (2), position 4 passes A at offset 0, then lands in B at index 1. A
		 * position past itemCount returns null.
		 */
		public PhoneApp getAppAt(int position)
		{
			PhoneApp result = null;
			int offset = 0;
			for (int i = 0; i < sectionCount; i++)
			{
				int size;
				size = appsBySection.get(sections[i]).size();

				if (position >= offset && position < offset + size)
				{
					result = appsBySection.get(sections[i]).get(position - offset);
					break;
				}
				offset += size;
			}
			
			return result;
		}

		/**
		 * Clamps sec into the section range, then reads that section's start from sectionOffsets.
		 * With offsets A:0 and B:3, a request for section 5 becomes 1 and returns 3.
		 */
		@Override
		public int getPositionForSection(int sec)
		{
			if (sec < 0)
			{
				sec = 0;
			}
			if (sec >= sectionCount)
			{
				sec = sectionCount - 1;
			}

			int pos = 0;
			if (sectionCount > sec)
			{
				pos = sectionOffsets.values().toArray(new Integer[sectionCount])[sec];
			}

			return pos;
		}

		/**
		 * Same walk as getAppAt, but returns the section index, or -1 when the position is outside
		 * all sections.
		 */
		@Override
		public int getSectionForPosition(int position)
		{
			int result = -1;
			int offset = 0;
			for (int i = 0; i < sectionCount; i++)
			{
				int size = appsBySection.get(sections[i]).size();

				if (position >= offset && position < offset + size)
				{
					result = i;
					break;
				}
				offset += size;
			}
			return result;
		}

		@Override
		public Object[] getSections()
		{
			return sections;
		}

		/**
		 * Tapping a row toggles its component in selectedApps; tapping an unpicked app while three
		 * are picked opens the replace dialog and leaves the list as it is.
		 */
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.rlItem:
			{
				AppViewHolder holder = (AppViewHolder) view.getTag();
				ComponentName componentName = holder.component;
				// At most three apps can be selected; a fourth one replaces an existing choice
				if (!selectedApps.contains(componentName) && selectedApps.size() == 3)
				{
					showReplaceDialog(componentName);
				} 
				else
				{
					// The checkbox is flipped at once for feedback; notifyDataSetChanged then
					// rebinds all rows from selectedApps.
					holder.checkBox.setChecked(!holder.checkBox.isChecked());
					if (selectedApps.contains(componentName))
					{
						selectedApps.remove(componentName);
					}
					else
					{
						selectedApps.add(componentName);
					}
					listView.getAdapter().notifyDataSetChanged();
					// Also saves the new selection, since refreshSelectedViews writes it to
					// PreferenceStore.
					refreshSelectedViews();
				}
				break;
			}
			default:
			{
				break;
			}
			}
		}
	}
	
	/**
	 * Resolves each selected component to a PhoneApp through the package manager. If a name lookup
	 * throws, the entry keeps whatever name the constructor gave it, and an entry with a null name
	 * counts as unresolved. On the first call it records the resolved components in savedApps as
	 * the baseline for onDonePressed.
	 */
	public List<PhoneApp> loadSelectedApps()
	{
		List<PhoneApp> phoneApps = new ArrayList<PhoneApp>();
		boolean appNameIsNull = false;
		for (int i = 0; i < selectedApps.size(); i++)
		{
			PhoneApp phoneApp = new PhoneApp(selectedApps.get(i));
			try
			{
				phoneApp.appName = DeviceUtils.getAppName(packageManager, phoneApp.compName);
				phoneApp.appImage = new WeakReference<Drawable>(DeviceUtils.getAppIcon(packageManager, phoneApp.compName));
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (phoneApp.appName == null)
			{
				appNameIsNull = true;
			}
			else
			{
				if (firstLoad)
				{
					savedApps.add(phoneApp.compName);
				}
				phoneApps.add(phoneApp);
			}
		}
		// Cleared after the loop, so later reloads leave savedApps alone.
		firstLoad = false;
		
		// Drop selections whose app could not be resolved
		if(appNameIsNull)
		{
			selectedApps.clear();
			// Rebuilding from the resolved entries keeps the order of the apps that remain.
			for (int index = 0; index < phoneApps.size(); index++) 
			{
				selectedApps.add(phoneApps.get(index).compName);		
			}
		}
		
		return phoneApps;
	}
	
	/**
	 * Fetches a fresh icon only when the weak reference is missing or cleared, and stores it back
	 * on the PhoneApp; an unknown component is logged and yields null.
	 */
	private Drawable loadAppIcon(PhoneApp phoneApp)
	{
		Drawable drawable = null;
		if (phoneApp.appImage == null || phoneApp.appImage.get() == null)
		{
			try
			{
				phoneApp.appImage = new WeakReference<Drawable>(DeviceUtils.getAppIcon(packageManager, phoneApp.compName));
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e(e.getMessage());
				return drawable;
			}
		}
		drawable = phoneApp.appImage.get();
		return drawable;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Lists the current picks and lets the user choose which one newComponent replaces; Cancel
	 * leaves the selection unchanged.
	 */
	private void showReplaceDialog(final ComponentName newComponent)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.custom_dialog));
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		builder.setCustomTitle(inflater.inflate(R.layout.custom_alert_title, null));
		
		builder.setAdapter(
				new ActivityListAdapter(this, R.layout.listview_item_row, selectedApps), 
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int item) 
					{
						// Replacing at the same index keeps the other picks in their slots and
						// their badge order.
						selectedApps.remove(item);
						selectedApps.add(item, newComponent);
						adapter.notifyDataSetChanged();
						// Redraws the badges and saves the new selection.
						refreshSelectedViews();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		builder.show();
		
	}
	
	@Override
	public void onBackPressed()
	{
		// onDonePressed must run before super.onBackPressed finishes the activity.
		onDonePressed();
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * Synchronized with reloadApps so a rebuild still in progress is not emptied halfway.
	 */
	private synchronized void clearCaches()
	{
		// appsBySection is still unset if the load task had not started its reload.
		if (appsBySection != null)
		{
			appsBySection.clear();
		}
		sectionOffsets.clear();
		// Once the load task reports cancelled, the maps are also dropped.
		if (loadTask.isCancelled())
		{
			appsBySection = null;
			sectionOffsets = null;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(packageReceiver);
		// A load still running never reaches onPostExecute, which would touch this destroyed screen.
		loadTask.cancel(true);
		clearCaches();
	}
	public void registerPackageReceiver()
	{
		registerReceiver(packageReceiver, DeviceUtils.getPackageChangeFilter());
	}
	
	/**
	 * Reacts to the package-change broadcasts given by DeviceUtils.getPackageChangeFilter. The
	 * data string is split on ':', so "package:com.example.app" yields "com.example.app"; data
	 * without a ':' is ignored.
	 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getDataString() != null && intent.getDataString().split(":").length >= 2)
			{
				String packageName = intent.getDataString().split(":")[1];
				// The package is passed as ignorePackage so loadApps reloads its label and icon
				// instead of using the cache.
				int appsCount = reloadApps(packageName, false, null);
				setNoResultsVisible(appsCount);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Rebuilds the badge rows from selectedApps, starting a new horizontal row whenever the next
	 * badge would reach the screen width. Tapping a badge removes its app. The selection is then
	 * written to PreferenceStore.
	 */
	private void refreshSelectedViews()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap separatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.badge_field3);
		
		int width = metrics.widthPixels;
		// Width added to each badge's text to allow for padding and the separator image.
		float extra = 10  + separatorBitmap.getWidth(); 
		
		int runningWidth = 0;
		selectedAppsLayout.removeAllViews();
		LinearLayout current = new LinearLayout(this);
		current.setOrientation(LinearLayout.HORIZONTAL);
		selectedAppsLayout.addView(current);	
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 13, 5, 13); 
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		for (ComponentName compName : selectedApps)
		{
			String appName = DeviceUtils.getAppLabel(this, compName);
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.contact_badge, null);
			TextView appNameView = (TextView) linearLayout.findViewById(R.id.tvContactName);
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setTag(compName);
			linearLayout.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					ComponentName componentName = (ComponentName) v.getTag();
					removeSelectedApp(componentName);
				}
			});
			
			// Names longer than 16 characters are cut to 13 plus "...", so a 20-character name is
			// shown as 16.
			if (appName.length() > 16)
			{
				appName = appName.substring(0, 13).concat("...");
			}
			appNameView.setText(appName);
			 
			// Badges wrap onto a new row once the screen width is reached
			float nameLen = appNameView.getPaint().measureText(appName) + extra;
			// With a 720-pixel screen and badges of 300 pixels each, the running width goes 300,
			// then 600; the third badge would reach 900, so it starts a new row and the running
			// width resets to 300.
			if (runningWidth + (int) nameLen >= width)
			{
				current = new LinearLayout(this);
				current.setOrientation(LinearLayout.HORIZONTAL);
				selectedAppsLayout.addView(current);
				runningWidth = (int) nameLen;
			} else {
				runningWidth = runningWidth + (int) nameLen;
			}
			
			current.addView(linearLayout);
		}
		// Every badge redraw saves the selection; whitelist events are sent only from
		// onDonePressed.
		PreferenceStore.getInstance(AddAppActivity.this).setQuickAccessApps(selectedApps);
	}
	
	/**
	 * Orders apps by name ignoring case, by comparing upper-cased copies.
	 */
	private class AppNameComparator implements Comparator<Object> 
	{	
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareAppNames((PhoneApp) o1, (PhoneApp) o2);
		}

		public int compareAppNames(PhoneApp lhs, PhoneApp rhs) {
		    String lhsString = lhs.appName;
		    String rhsString = rhs.appName;

		    // A null name on the left compares as lower, so null names move toward the front.
		    return lhsString == null ? -1
			    : rhsString == null ? 1 : (lhsString.toUpperCase().compareTo(rhsString.toUpperCase()));
		}
    }	
	
	
	/**
	 * Groups the sorted entries under the upper-cased first character of their name, putting every
	 * non-letter under "#" and skipping empty names. It then records each section's start offset
	 * and the total count. It expects appsBySection to have just been emptied by reloadApps.
	 */
	public void buildSections(List<PhoneApp> entries)
	{
		// Run first, so every rebuild also prunes selections whose app no longer resolves.
		loadSelectedApps();
		
		for (PhoneApp entry : entries)
		{
			if (!TextUtils.isEmpty(entry.appName))
			{
				char sectionChar = entry.appName.toUpperCase().charAt(0);
				String sectionString = "" + sectionChar;
				List<PhoneApp> apps;
				if (!Character.isLetter(sectionChar))
				{
					sectionString = "#";
					apps = appsBySection.get(sectionString);
				}
				else
				{
					apps = appsBySection.get(sectionString);
				}
				if (apps == null)
				{
					apps = new ArrayList<PhoneApp>();
				}

				apps.add(entry);
				appsBySection.put(sectionString, apps);
			}
		}
		// Offsets add up the section sizes in key order. For example, "2048", "Apple", "Avocado"
		// and "Bank" give "#":0, "A":1 and "B":3, with itemCount 4.
		int offset = 0;
		sectionOffsets.clear();
		for (String tag : appsBySection.keySet())
		{		
			sectionOffsets.put(tag, offset);
			offset += appsBySection.get(tag).size();
		}
		itemCount = offset;

		sections = appsBySection.keySet().toArray();
		sectionCount = sections.length;

    }
	
	/**
	 * Called from a badge click; the list is rebound so the app's row loses its check, and the
	 * badges are redrawn and saved.
	 */
	public void removeSelectedApp(ComponentName name)
	{
		selectedApps.remove(name);
		listView.getAdapter().notifyDataSetChanged();
		refreshSelectedViews();
	}
	
	/**
	 * Compares the current pick with the savedApps baseline. If they differ, it sends removals
	 * (baseline minus pick) and additions (pick minus baseline). With baseline [A, B] and pick [B,
	 * C], A is removed and C is added. Both lists are changed in place, so afterwards they hold
	 * only these differences.
	 */
	@Override
	public void onDonePressed()
	{
		boolean isChangeRequired = true;
		if (selectedApps.size() == savedApps.size() && savedApps.containsAll(selectedApps))
		{
			isChangeRequired = false;
		}
		if (isChangeRequired)
		{
			Toast.makeText(this, R.string.driving_apps_saved, Toast.LENGTH_LONG).show();
			// A copy of the baseline is needed because savedApps is changed before selectedApps is
			// diffed against it.
			List<ComponentName> currentApps = new ArrayList<ComponentName>(savedApps);
			savedApps.removeAll(selectedApps);
			selectedApps.removeAll(currentApps);

			notifyWhitelistChanges(savedApps, EventType.WHITELIST_APP_REMOVE);
			notifyWhitelistChanges(selectedApps, EventType.WHITELIST_APP_ADD);
		}
	}
	/**
	 * Sends one event of the given type whose "json_data" is a JSON array with label, package and
	 * activity for each app. An entry that fails to serialize is logged and left out, and an empty
	 * list sends nothing.
	 */
	private void notifyWhitelistChanges(List<ComponentName> apps, EventType type)
	{
		
		if(apps.size() == 0)
			return;
		JSONArray array = new JSONArray();
		
		for (int i = 0; i < apps.size(); i++) {
			JSONObject object = new JSONObject();
			try {
				object.put("applicationName", DeviceUtils.getAppLabel(this,apps.get(i)));
				object.put("packageName", apps.get(i).getPackageName());
				object.put("activityName", apps.get(i).getClassName());

				array.put(object);
			} catch (JSONException e) {
				Log.e("error while making JSON data for add_white_app notification : ", e);
			}

		}
		Bundle bundle = new Bundle();
		bundle.putString("json_data", array.toString());

		ServiceLauncher.sendEventNotification(this, type, bundle);
	}
	
	/**
	 * An empty filter brings the full list back after a search.
	 */
	@Override
	public void onSearchClosed()
	{
		setNoResultsVisible(reloadApps(null, true, ""));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public TextWatcher createSearchWatcher()
	{
		return new AddAppActivity.SearchWatcher();
	}
	
	/**
	 * Rebuilds the list on the main thread after each edit of the search text; the resulting count
	 * decides whether the no-results text is shown.
	 */
	class SearchWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			int appsCount = reloadApps(null, true, s.toString());
			setNoResultsVisible(appsCount);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			
		}

	}
	
	@Override
	public String getTitleText()
	{
		return getResources().getString(R.string.allowed_apps);
	}

	@Override
	public String getSearchHint()
	{
		return getResources().getString(R.string.findapps);
	}
	
}
