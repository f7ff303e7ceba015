/*
 * Lets the user choose up to three phone contacts, keyed by phone number, and keeps that choice in
 * PreferenceStore as the emergency contact list. onCreate loads the saved numbers and builds the
 * views, and onResume starts ContactLoadTask. On the UI thread that task queries the contacts
 * provider, builds the A–Z section index, attaches ContactCursorAdapter and redraws the badges.
 * Search text re-runs the same query. Tapping a row toggles it or opens a replacement dialog, and
 * every badge redraw saves the selection. Going back compares the selection with the snapshot
 * taken at load and sends add and remove events, while contact photos load on background threads
 * into a shared cache.
 */
package com.fenlazo.dwd.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.model.PhoneContacts;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.ui.ContactAdapter;
import com.fenlazo.dwd.ui.CustomResourceCursorListView;
import com.fenlazo.dwd.ui.IndexedCursorAdapter;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddContactActivity extends BaseActionBarActivity implements View.OnClickListener
{
	private CustomResourceCursorListView listView;
	private LinearLayout selectedContactsLayout;
	private TextView noResultsView;
	/**
	 * Keyed by contact id and shared with every ContactPhotoHandler, which keeps its own reference
	 * to the map; onDestroy empties the map and nulls this field.
	 */
	private Map<Long, Bitmap> photoCache = null;
	/**
	 * Keyed by the raw phone number from the provider, and row clicks keep it at no more than
	 * three entries.
	 */
	private HashMap<String, PhoneContacts> selectedContacts = null;
	/**
	 * Numbers that were saved when the screen loaded, which onDonePressed diffs against to decide
	 * which events to send.
	 */
	private List<String> savedContactNos = new ArrayList<String>(3);
	private ContactCursorAdapter adapter;
	/**
	 * Replaced on every query; the adapter reads this field directly instead of its own cursor.
	 */
	private Cursor cursor = null;
	/**
	 * Maps each section letter to the count of rows up to and including its last row, in the order
	 * the sections first appear. For example, Alan, Anna, Bob gives A→2, B→3.
	 */
	private LinkedHashMap<String, Integer> sectionIndexMap = new LinkedHashMap<String, Integer>();
	private ArrayList<String> sectionLetters = new ArrayList<String>();
	private int sectionCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Photo threads write the cache while the list reads it on the UI thread.
		photoCache = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
		selectedContacts = new HashMap<String, PhoneContacts>(3);
		// Must run before initViews so that selectedContacts holds the saved numbers before any
		// row or badge is drawn.
		loadSelectedContacts();
		initViews();
	}

	/**
	 * load the selected contacts from the persisted whitelist
	 */
	public  void loadSelectedContacts()
	{
		List<String> whitelistContacts = PreferenceStore.getInstance(this).getEmergencyContacts();
		// The keys of the returned map are the phone numbers, so the snapshot below holds only
		// numbers that this lookup resolved.
		selectedContacts = DeviceUtils.getContactsForNumbers(getContentResolver(), whitelistContacts);
		savedContactNos = new ArrayList<String>(selectedContacts.keySet());
	}

	/*
	 * Reloads the selected contacts and refreshes the contact list.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Resolves the current in-session selection again rather than the saved list, so unsaved
		// toggles survive a pause while names and photo ids are refreshed from the provider.
		List<String> selectedContactNos = new ArrayList<String>(selectedContacts.keySet());
		selectedContacts = DeviceUtils.getContactsForNumbers(getContentResolver(), selectedContactNos);
		if (adapter != null)
		{
			// An empty key lists all contacts, and the actual query runs later in refreshViews.
			new ContactLoadTask().execute("");
		}
	}


	private void initViews()
	{
		LinearLayout genericActivityLayout = (LinearLayout) findViewById(R.id.llActionBarActivity);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View genericAddContactRootView = mInflater.inflate(R.layout.generic_add_contact_layout, null);
		genericActivityLayout.addView(genericAddContactRootView);

		selectedContactsLayout = (LinearLayout) genericAddContactRootView.findViewById(R.id.llSelectedContacts);
		// listView must be assigned before the adapter is built, because the adapter constructor
		// installs its pinned header on listView.
		listView = (CustomResourceCursorListView) genericAddContactRootView.findViewById(R.id.lvHeaderSeparatedApps);
		// cursor is still null here; the adapter reads the activity's cursor field later, so it
		// follows each new query.
		adapter = new ContactCursorAdapter(this, -1, cursor);
		listView.setFastScrollEnabled(true);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		noResultsView = (TextView) genericAddContactRootView.findViewById(R.id.tvNoResults);
	}

	/**
	 * Getting all contacts from contentprovider
	 * @param key
	 */
	@SuppressWarnings("deprecation")
	private  void queryContacts(String key) {

		// bindView reads these columns by index: 1 is the name, 2 the number, 3 the contact id and
		// 4 the photo id.
		String[] projection = new String[] {
				Phone._ID,
				Phone.DISPLAY_NAME,
				Phone.NUMBER,
				Phone.CONTACT_ID,
				Phone.PHOTO_ID
		};
		String filter;
		String[] filterArgs;
		if (key.length() == 0) { filter = null; filterArgs = null; } else {
			filter = Phone.DISPLAY_NAME + " like ? OR " +
					Phone.NUMBER + " like ?";
			// Substring match on either the name or the number, so the key "55" matches any number
			// containing 55.
			filterArgs = new String[] { "%" + key + "%", "%" + key + "%" };
		}
		// Sorting by name keeps each first letter in one contiguous run, which the section
		// counting below relies on.
		String order = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		if (cursor != null) {
			cursor.close();
		}
		cursor = getContentResolver().query(Phone.CONTENT_URI, projection, filter, filterArgs, order);
		// An empty result returns here, leaving sectionIndexMap, sectionLetters and sectionCount
		// as they were.
		if (cursor.getCount() == 0) return;
		sectionIndexMap.clear();
		int count = 0;
		sectionCount = 0;
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			char firstLetter = name.toUpperCase().charAt(0);
			count++;
			// Any first character outside A–Z, such as a digit or an accented letter, goes into
			// the "#" section.
			if (!("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains("" + firstLetter))) {
				// The count is the running row number after this row, so each re-put leaves the
				// letter holding the end of its run.
				sectionIndexMap.put("#", count);
			} else {
				sectionIndexMap.put("" + firstLetter, count);
			}
		}
		sectionLetters = new ArrayList<String>(sectionIndexMap.keySet());
		sectionCount = sectionLetters.size();
		// The counting loop left the cursor past the last row, so it is rewound before the list
		// reads it.
		cursor.moveToFirst();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/*
	 * This method shows a dialogue asking user to replace an existing contact with
	 * a newly selected contact.
	 * 
	 * The dialogue contains the list of already selected contacts for the user to choose from.
	 * 
	 * @param replacement contact chosen by the user to replace an existing one
	 */
	private void showReplacementDialog(final PhoneContacts replacement) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.custom_dialog));
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogHeaderView = (LinearLayout) mInflater.inflate(R.layout.custom_alert_title, null);
		TextView textView = (TextView) dialogHeaderView.findViewById(R.id.tvSelectAlertHeader);
		textView.setText(R.string.contact_select_dialog_title);
		textView = (TextView) dialogHeaderView.findViewById(R.id.tvSelectAlertDesc);
		textView.setText(R.string.contact_select_dialog_sub_title);

		alertDialog.setCustomTitle(dialogHeaderView);

		// A fixed copy of the current selection, so selectedIndex maps to the same contact the
		// dialog displays.
		final List<PhoneContacts> contacts = new ArrayList<PhoneContacts>(selectedContacts.values());
		ContactAdapter adapter = new ContactAdapter(this, R.layout.listview_two_item_row, contacts);
		alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int selectedIndex) 
			{
				// Removing the chosen contact before adding the replacement keeps the selection at
				// three entries.
				selectedContacts.remove(contacts.get(selectedIndex).contactNo);
				selectedContacts.put(replacement.contactNo, replacement);
				notifyAdapter();
				// updateBadges also saves the new selection to PreferenceStore.
				updateBadges();
				dialog.dismiss();
			}
		});

		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * notifies the underlying adapter when the data-set changes
	 */
	public void notifyAdapter()
	{

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		// Sends the change events before super finishes the activity, and setResult must also come
		// before that finish.
		onDonePressed();
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Clears and releases the cache of contact photos.
	 */
	private void clearPhotoCache()
	{
		// clear all items from the cache.
		photoCache.clear();
		// Photo threads still running keep their own reference to the map and keep writing into it
		// after this.
		photoCache = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		clearPhotoCache();
		if (cursor != null)
		{
			cursor.close();
		}
	}

	/**
	 * This method updates the small badges showing at the top of the screen, enumerating the contacts
	 * selected by the user.
	 *
	 */
	private void updateBadges()
	{
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		Bitmap separatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.badge_field3);
		// Width added to each badge's measured text to cover the badge background plus 10 pixels.
		float separatorWidth = separatorBitmap.getWidth() + 10; // extra padding of 10 pixels

		selectedContactsLayout.removeAllViews();
		//
		// Start a nested linearlayout
		//
		LinearLayout layout = new LinearLayout(this);
		// These margins go to every badge, not to the row layouts.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 13, 5, 13);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		selectedContactsLayout.addView(layout);

		int occupiedSpace = 0;

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each badge keeps its contact as its tag, and tapping a badge removes that contact.
		ArrayList<PhoneContacts> phoneContacts = new ArrayList<PhoneContacts>(selectedContacts.values());
		for (final PhoneContacts selectedContact : phoneContacts) {
			//
			// Make a linear layout containing the information of a particular contact
			//

			LinearLayout selectedContactBadge = (LinearLayout) mInflater.inflate(R.layout.contact_badge, null);
			TextView contactNameView = (TextView) selectedContactBadge.findViewById(R.id.tvContactName);

			selectedContactBadge.setLayoutParams(layoutParams);
			selectedContactBadge.setTag(selectedContact);
			selectedContactBadge.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					PhoneContacts contact = (PhoneContacts) v.getTag();
					removeContact(contact);
				}
			});

			// Shorten names longer than 16 characters on the contact badge
			if (selectedContact.contactName.length() > 16)
			{
				selectedContact.contactName = selectedContact.contactName.substring(0, 13);
				selectedContact.contactName = selectedContact.contactName.concat("...");
			}

			contactNameView.setText(selectedContact.contactName);

			int badgeWidth = (int) (contactNameView.getPaint().measureText(selectedContact.contactName) + separatorWidth);

			// Wraps to a new horizontal row when the badge would reach the screen width. For
			// example, with a width of 720, 600 already used and a badge of 150, 750 ≥ 720 starts
			// a new row, and occupiedSpace becomes 150.
			if (occupiedSpace + badgeWidth >= screenWidth) 
			{
				//
				// Start a nested linearlayout
				//
				layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				selectedContactsLayout.addView(layout);
			}
			else
			{
				// The badge fits, so badgeWidth becomes the new running total for this row.
				badgeWidth += occupiedSpace;
			}

			layout.addView(selectedContactBadge); 
			occupiedSpace = badgeWidth;
		}
		// Saves the current numbers on every redraw, so each toggle, removal or replacement is
		// stored at once, and onDonePressed only sends the events.
		PreferenceStore.getInstance(this).setEmergencyContacts(new ArrayList<String>(selectedContacts.keySet()));

	}

	/**
	 * Removes the given contact from the list of selected contacts
	 * @param selectedContact
	 */
	public void removeContact(PhoneContacts selectedContact)
	{
		selectedContacts.remove(selectedContact.contactNo);
		notifyAdapter();
		updateBadges();
	}

	@Override
	public void onDonePressed()
	{
		// The selection counts as changed if the sizes differ or any selected number is not saved.
		// For example, saved {A,B} and selected {B,C} have equal sizes, but containsAll fails.
		boolean selectionChanged = !(selectedContacts.size() == savedContactNos.size()
				&& savedContactNos.containsAll(selectedContacts.keySet()));
		if (selectionChanged) 
		{
			Toast.makeText(this, R.string.vip_contacts_saved, Toast.LENGTH_LONG).show();
			// send signal to update whitelist contacts
			ArrayList<String> savedContacts = new ArrayList<String>(savedContactNos);
			// After this step, savedContactNos holds only the removed numbers; with saved {A,B}
			// and selected {B,C}, that is {A}.
			savedContactNos.removeAll(selectedContacts.keySet());
			// This removes the previously saved numbers from the live selection, leaving only the
			// added ones ({C} in the example). Both collections are changed in place here, just
			// before onBackPressed finishes.
			selectedContacts.keySet().removeAll(savedContacts);
			sendWhitelistUpdate(savedContactNos, EventType.WHITELIST_CONTACT_REMOVE);
			sendWhitelistUpdate(new ArrayList(selectedContacts.keySet()), EventType.WHITELIST_CONTACT_ADD);
			LockService.scheduleReenable(100L);
		}
	}

	/**
	 * Displays and hides empty state for the contacts list view.
	 */
	public void updateEmptyState() 
	{
		// The null check covers calls made before initViews has found the view.
		if (noResultsView != null) 
		{
			if ((cursor == null) || (cursor.getCount() == 0)) 
			{
				noResultsView.setVisibility(View.VISIBLE);
			} 
			else 
			{
				noResultsView.setVisibility(View.GONE);
			}
		}
	}

	private void sendWhitelistUpdate(List<String> contactNos, EventType whitelistType) {
		// Only the event type is passed on, not the numbers, and an empty list sends nothing.
		if (contactNos.size() != 0) {
			ServiceLauncher.sendEventNotification(this, whitelistType);
		}
	}

	@Override
	public void onSearchClosed() 
	{
		// Runs the query on the UI thread, as ContactLoadTask does.
		queryContacts("");
		// The list is refreshed only after queryContacts has replaced the cursor and rebuilt the
		// sections.
		updateEmptyState();
		adapter.notifyDataSetChanged();
	}

	@Override
	public TextWatcher createSearchWatcher()
	{
		return new ContactSearchWatcher();
	}

	@Override
	public String getTitleText()
	{
		return getResources().getString(R.string.allowed_contacts);
	}

	/**
	 * Every text change runs queryContacts synchronously on the UI thread, with the whole text as
	 * the filter key.
	 */
	class ContactSearchWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			queryContacts(s.toString());
			updateEmptyState();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}
	}

	@Override
	public String getSearchHint()
	{
		return getResources().getString(R.string.findcontacts);
	}


	/**
	 * Created on the UI thread for each photo request with no explicit Looper, so handleMessage
	 * runs on that thread and then starts one PhotoLoadThread.
	 */
	private static class ContactPhotoHandler extends Handler
	{
		private Context context;
		private ContactViewHolder holder;
		/**
		 * The contact id the request was made for, compared later with what the holder shows when
		 * the load finishes.
		 */
		private long selectedContactId = -1;
		private Map<Long, Bitmap> photos;

		public ContactPhotoHandler(Context context, ContactViewHolder holder, Map<Long, Bitmap> photos)
		{
			this.holder = holder;
			this.photos = photos;
			this.context = context;
		}

		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			Bundle bData = message.getData();
			selectedContactId = bData.getLong("CONTACT_ID_KEY");
			PhotoLoadThread photoLoadThread = new PhotoLoadThread();
			photoLoadThread.start();
		}

		public class PhotoLoadThread extends Thread {
			@Override
			public void run() {
				// The id is read from the holder when the thread runs, and a recycled row view may
				// by then be bound to a different contact.
				final long contactId = holder.contact.contactId;
				photos.put(contactId, DeviceUtils.loadContactPhoto(context.getContentResolver(), contactId));
				
				// After loading bitmap in background thread cache it so that the photo is not
				// loaded again and again each time it appears in the list.
				// Photos stored in this cache are cleared in onDestroy.
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (holder.iconView != null) {
							// A mismatch means the row was rebound after the request; for example,
							// a request for id 42 whose holder now shows id 57 gets the generic
							// image instead.
							if (contactId == selectedContactId &&
									photos.get(selectedContactId) != null) {
								holder.iconView.setImageBitmap(photos.get(selectedContactId));
							} else {
								holder.iconView.setImageResource(R.drawable.generic_profile_image);
							}
						}
					}
				});
			}
		}

	}

	/**
	 * One holder per inflated row view; bindView gives it a fresh PhoneContacts on every bind.
	 */
	private static class ContactViewHolder
	{
		private RelativeLayout itemLayout;
		private CheckBox checkBox;
		private TextView nameView;
		private TextView numberView;
		private ImageView iconView;
		PhoneContacts contact;
	}

	/**
	 * queryContacts runs in refreshViews, on the UI thread, because it replaces the cursor and the
	 * sections that the attached list reads there. The views are refreshed right after.
	 */
	private class ContactLoadTask extends AsyncTask<String, Object, Boolean>
	{
		/**
		 * Set in doInBackground and read in onPostExecute, so no query runs off the UI thread.
		 */
		private String key;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... query)
		{
			return loadContactsInBackground(query);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			refreshViews(result);
		}

		/**
		 * Keeps the search key for refreshViews
		 *
		 */
		protected Boolean loadContactsInBackground(String... query)
		{
			key = query[0];
			// The result is always null, and refreshViews passes it on without using it.
			return null;
		}

		/**
		 * Refreshes views after loading the contacts
		 * @param result
		 */
		protected void refreshViews(Boolean result)
		{
			super.onPostExecute(result);
			queryContacts(key);
			updateEmptyState();
			// Builds the views if they are missing, because setAdapter below needs listView.
			if (listView == null)
			{
				initViews();
			}
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			findViewById(R.id.rlHeaderListLayout).setVisibility(View.VISIBLE);
			// The adapter is attached only here, after queryContacts has set the cursor that
			// getCount reads.
			listView.setAdapter(adapter);
			// Draws the badges for the selection and saves it again.
			updateBadges();
		}
	}

	private class ContactCursorAdapter extends IndexedCursorAdapter implements View.OnClickListener, ViewGroup.OnHierarchyChangeListener, AbsListView.OnScrollListener
	{

		/**
		 * While a fling is in progress, loadPhoto shows only cached photos and does not start new
		 * loads.
		 */
		int scrollState = SCROLL_STATE_IDLE;
		private Bitmap cachedPhoto = null;

		public ContactCursorAdapter(Context context, int textViewResourceId, Cursor c)
		{
			super(context, R.layout.generic_list_item, c);
			// Inflated with listView as the parent for layout params but not attached to it;
			// listView must already be set.
			View sectionHeader = getLayoutInflater().inflate(R.layout.generic_list_item_header, listView, false);
			listView.setPinnedHeaderView(sectionHeader);
		}

		@Override
		public int getCount()
		{
			// Reads the activity's current cursor, so the count changes as soon as a new query
			// replaces the cursor.
			return AddContactActivity.this.cursor.getCount();
		}

		@Override
		protected void loadPage(int sectionIndex) { }

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ContactViewHolder holder = (ContactViewHolder)view.getTag();
			holder.nameView.setText(cursor.getString(1));
			holder.numberView.setText(DeviceUtils.formatPhoneNumber(cursor.getString(2)));
			holder.contact = new PhoneContacts();
			holder.contact.contactId = cursor.getLong(3);
			holder.contact.photoId = cursor.getLong(4);
			// A photo id of 0 is stored as null, which tells loadPhoto not to start a load.
			if (holder.contact.photoId == 0)
			{
				holder.contact.photoId = null;
			}
			// The unformatted number is kept as the selection key, while the row shows the
			// formatted version.
			holder.contact.contactNo = cursor.getString(2);
			holder.contact.contactName = cursor.getString(1);
		}

		@Override
		protected void bindSectionHeader(View header, int position, boolean displaySectionHeader)
		{
			if (displaySectionHeader) 
			{
				header.findViewById(R.id.tvHeader).setVisibility(View.VISIBLE);
				TextView textView = (TextView) header.findViewById(R.id.tvHeader);
				// getSectionForPosition returns -1 for positions past the last section, and the
				// header text is then left unchanged.
				if (getSectionForPosition(position) != -1)
				{
					textView.setText(getSections()[getSectionForPosition(position)].toString());
				}
			} 
			else
			{
				header.findViewById(R.id.tvHeader).setVisibility(View.GONE);
			}            
		}   

		@Override
		public void onChildViewAdded(View parent, View child)
		{
		}

		@Override
		public void onChildViewRemoved(View parent, View child)
		{
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent)
		{
			ContactViewHolder holder;
			if (convertView == null) 
			{
				convertView = getLayoutInflater().inflate(R.layout.generic_contact_list_item, null);
				holder = new ContactViewHolder();
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rlItem);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.numberView = (TextView) convertView.findViewById(R.id.tvNumber);
				holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.itemLayout.setClickable(true);
				holder.itemLayout.setOnClickListener(this);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ContactViewHolder) convertView.getTag();
			}
			// bindView reads the row's fields from the cursor's current position, so the cursor is
			// moved there first.
			AddContactActivity.this.cursor.moveToPosition(position);
			bindView(convertView, AddContactActivity.this, AddContactActivity.this.cursor);
			loadPhoto(position, holder);
			// The click listener reads the holder from the tag of the view it receives.
			holder.itemLayout.setTag(holder);
			holder.itemLayout.setOnClickListener(this);
			// A row shows as checked when its raw number is a key in selectedContacts.
			holder.checkBox.setChecked(selectedContacts.get(holder.contact.contactNo) != null);
			return convertView;
		}

		public void loadPhoto(int position, ContactViewHolder holder)
		{
			cachedPhoto = photoCache.get(holder.contact.contactId);
			if (cachedPhoto != null) 
			{
				holder.iconView.setImageBitmap(cachedPhoto);
			}
			else 
			{
				holder.iconView.setImageResource(R.drawable.generic_profile_image);
				// Only contacts with a photo id get a load request, and none is made during a
				// fling; the placeholder set above stays until the load ends.
				if (holder.contact.photoId != null && SCROLL_STATE_FLING != scrollState) 
				{
					Message message = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putLong("CONTACT_ID_KEY", holder.contact.contactId);
					message.setData(bundle);

					ContactPhotoHandler contactPhotoHandler = new ContactPhotoHandler(AddContactActivity.this, holder, photoCache);
					contactPhotoHandler.sendMessage(message);
				}
			}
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
			// Rebinding when the state changes lets visible rows request their photos once a fling
			// stops.
			if (this.scrollState != scrollState)
			{
				this.scrollState = scrollState;
				this.notifyDataSetChanged();
			}
		}

		@Override
		public void bindItem(View view, int section, int position) {
			final TextView textView = (TextView) view;
			if (getSectionForPosition(section) != -1) {
				textView.setText(getSections()[getSectionForPosition(section)].toString());
			}           
		}   

		@Override
		public int getPositionForSection(int section) {
			// Section 0 maps to position 0. For any other section below sectionCount, the previous
			// letter's end count is the first row of this section; with A→2 and B→3, section 1 (B)
			// gives row 2. Sections at or past sectionCount return sectionCount − 1.
			if (section > 0) {
				if (section >= sectionCount) {
					section = sectionCount - 1;
				} else if (sectionCount > section) {
					section = sectionIndexMap.get(sectionLetters.get(section - 1));
				} else {
					section = 0;
				}
			}
			return section;
		}
		@Override
		public int getSectionForPosition(int position) {
			int bottom = 0;
			int index = -1;
			// Each section covers rows from the previous end count up to its own, excluding that
			// end. With A→2 and B→3, rows 0–1 give 0, row 2 gives 1, and row 3 or higher gives -1.
			for (int i = 0; i < sectionCount; ++i) {
				int top = bottom;
				bottom = sectionIndexMap.get((sectionLetters.get(i)));
				if ((position >= top) && (position < bottom)) {
					index = i;
					break;
				}
			}
			return index;
		}
		@Override
		public Object[] getSections() {
			return sectionLetters.toArray();
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.rlItem:
				ContactViewHolder holder = (ContactViewHolder) v.getTag();
				PhoneContacts contact = holder.contact;
				String contactNo = holder.contact.contactNo;
				// When tapping a new contact would make a fourth selection, the replacement dialog
				// opens and the selection stays unchanged.
				if (selectedContacts.get(contactNo) == null && selectedContacts.size() == 3)
				{
					showReplacementDialog(contact);
					break;
				}
				// The checkbox is flipped at once for feedback; the notifyDataSetChanged below
				// then redraws all rows from selectedContacts.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				boolean isSelected = selectedContacts.get(contactNo) != null;
				if (isSelected)
				{
					selectedContacts.remove(contactNo);
				}
				else
				{
					selectedContacts.put(contactNo, contact);
				}
				//Notify data changes to listviews that have been generated till now
				listView.getAdapter().notifyDataSetChanged();
				// Redraws the badges and saves the changed selection.
				updateBadges();
				break;
			}
		}
	}
}
