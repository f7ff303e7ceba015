/*
 * Settings screen built from a preference XML resource. Tapping an entry opens the apps, contacts,
 * parenting, tutorial, terms, rating, share or debug screens, and checkbox changes toggle driving
 * detection and log events. In strict parent mode, changes to quick-access apps, emergency
 * contacts and the Bluetooth option go through a MAKE_CHANGE dialog first; turning off auto
 * detection needs the dialog whenever device admin is active. The request is held in one pending
 * change and is applied or rolled back in the dialog callbacks. Summaries are rebuilt on each
 * resume, and leaving by Back or up returns whether the location prompt was shown.
 */
package com.fenlazo.dwd.red;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.debug.DebugToolsActivity;
import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.model.PhoneContacts;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.admin.ParentModeConstants;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler.DialogListener;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler.DialogType;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.tutorial.TutorialFragmentActivity;
import com.fenlazo.dwd.ui.LocationPrompt;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.dwd.utils.Links;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.IntentLauncher;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Settings screen to add/remove apps and contacts. 
 */
public class SettingsPreferenceActivity 
    extends PreferenceActivity 
    implements OnSharedPreferenceChangeListener,
               OnPreferenceChangeListener,
               OnPreferenceClickListener,
               DialogListener {
	  /**
	   * Preferences are looked up by key in onCreate. They are kept for summary updates and for
	   * identity checks against the pending change.
	   */
	  private CheckBoxPreference autoDriveDetectCheckbox;
	  private Preference quickAccessPreference;
      private EditTextPreference autoResponseEditText;
      private Preference emergencyContactsPreference;
      private CheckBoxPreference bluetoothCheckbox;
      /**
       * The screen's shared preferences, which get change callbacks only between onResume and
       * onPause.
       */
      private SharedPreferences sharedPreferences;
      /**
       * Built with this activity as both context and DialogListener, so its answers arrive in
       * onDialogConfirmed and onDialogCancelled.
       */
      private ParentModeSetupHandler parentModeSetupHandler;
      
      /**
       * The change waiting on the MAKE_CHANGE dialog: which preference was touched and, for
       * checkboxes, the value that was asked for.
       */
      private static class PendingChange {
          public Preference preference;
          public boolean enabled;
      }
      
      /**
       * A single reused instance, so a new request overwrites any earlier one that is still
       * unanswered.
       */
      PendingChange pendingChange = new PendingChange();
      /**
       * Tracks whether the location prompt dialog was shown; sendDialogResult hands the flag back
       * to the caller.
       */
      private LocationPrompt dialogShownTracker = null;
      
      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          
          parentModeSetupHandler = new ParentModeSetupHandler(this, this);
          
          // The preferences must be inflated before any of the findPreference lookups below, which
          // return null for keys that are not on the screen.
          addPreferencesFromResource(R.xml.preference_settings_screen);
          
          autoResponseEditText = (EditTextPreference) getPreferenceScreen().findPreference("auto_response_edittext");
          
          emergencyContactsPreference = getPreferenceScreen().findPreference("emergency_contacts");
          
          quickAccessPreference = getPreferenceScreen().findPreference("quick_access_apps");

          Preference parentingToolsPreference = getPreferenceScreen().findPreference("parenting_tools");
          
           Preference termsOfServicePreference = getPreferenceScreen().findPreference("terms_of_service");
           Preference rateThisAppPreference = getPreferenceScreen().findPreference("rate_this_app");
           Preference tutorialPreference = getPreferenceScreen().findPreference("tutorial");
           Preference shareThisAppPreference = getPreferenceScreen().findPreference("share_this_app");
           autoDriveDetectCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("auto_drive_detect_checkbox");
           bluetoothCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_bluetooth");
           
          termsOfServicePreference.setOnPreferenceClickListener(this);
          rateThisAppPreference.setOnPreferenceClickListener(this);
          tutorialPreference.setOnPreferenceClickListener(this);
          shareThisAppPreference.setOnPreferenceClickListener(this);
          quickAccessPreference.setOnPreferenceClickListener(this);
          emergencyContactsPreference.setOnPreferenceClickListener(this);
          parentingToolsPreference.setOnPreferenceClickListener(this);
          // The debug entry is looked up and wired inline, without keeping a field.
          getPreferenceScreen().findPreference("debug_tools").setOnPreferenceClickListener(this);
          autoDriveDetectCheckbox.setOnPreferenceChangeListener(this);
          bluetoothCheckbox.setOnPreferenceChangeListener(this);
          
          Preference autoResponseCheckbox = getPreferenceScreen().findPreference("auto_response_checkbox");
          autoResponseCheckbox.setOnPreferenceChangeListener(this);
          
          sharedPreferences = getPreferenceScreen().getSharedPreferences();

          // The up arrow enabled here is handled in onOptionsItemSelected, which sets the same
          // result as Back.
          if (DeviceUtils.hasActionBar()) {
              ActionBar actionBar = getActionBar();
              actionBar.setTitle(R.string.setting_title);
			  actionBar.setDisplayHomeAsUpEnabled(true);
		  }

          dialogShownTracker = new LocationPrompt();
      }
      
      /**
       * Strict mode needs both an active device admin and the STRICT drive experience setting.
       * Either one alone returns false.
       */
      private boolean isStrictModeEnabled() {
          return DeviceUtils.isDeviceAdminActive(this) &&
                  (PreferenceStore.getInstance(this).getCustomizeDriveExperience() == ParentModeConstants.CustomizeDriveExperience.STRICT);
      }
      
      /**
       * Records the request and opens the MAKE_CHANGE dialog; nothing changes until the dialog
       * answers. The app and contact entries pass null, which leaves the previous flag untouched,
       * because only the checkbox cases read it.
       */
      private void requestChange(Preference preference, Boolean enabled) {
          pendingChange.preference = preference;
          if( enabled != null)
        	  pendingChange.enabled = enabled;
          parentModeSetupHandler.showDialog(ParentModeSetupHandler.DialogType.MAKE_CHANGE);
      }

      @Override
      public boolean onPreferenceClick(Preference preference) {
          
          // Returns true for each handled key so the click counts as consumed. Unknown or null
          // keys return false.
          boolean consumed = false;
          String key = preference.getKey();
          if (key != null) {
              switch (key) {
                  case "quick_access_apps": 
                      // In strict mode the apps screen opens only after the dialog is confirmed,
                      // through onDialogConfirmed.
                      if (isStrictModeEnabled()) {
                          requestChange(quickAccessPreference, null);
                      } else {
                          openAddApps();
                      }
                      consumed = true;
                      break;
                  case "emergency_contacts": 
                      if (isStrictModeEnabled()) {
                          requestChange(emergencyContactsPreference, null);
                      } else {
                          openAddContacts();
                      }
                      consumed = true;
                      break;
                  case "parenting_tools":
                      openParentingTools();
                      consumed = true;
                      break;
                  case "tutorial": 
                      openTutorial();
                      consumed = true;
                      break;
                  case "terms_of_service": 
                      openTerms();
                      consumed = true;
                      break;
                  case "rate_this_app": 
                      DeviceUtils.openRateApp(this);
                      // Rating and sharing report an event after starting the outside screen.
                      logEvent(EventType.RATE_APP_SETTINGS);
                      consumed = true;
                      break;
                  case "share_this_app": 
                      Links.openLink(this, "http://share-link.example/SDFS", false);
                      logEvent(EventType.SHARE_APP_SETTINGS);
                      consumed = true;
                      break;
                  case "debug_tools":
                      IntentLauncher.startActivity(this, new Intent(this, DebugToolsActivity.class));
                      consumed = true;
                      break;
              }
          }
          return consumed;
      }

      private void openParentingTools() {
          IntentLauncher.startActivity(this, new Intent(this, ParentingToolsActivity.class));
      }

        private void openAddApps() {
        Intent intent = new Intent();
       intent.setClass(this, AddAppActivity.class);
        startActivity(intent);
        }
        
      @Override      
      protected void onDestroy() {
            super.onDestroy();  
      }
      
        
        private void openAddContacts() {
        Intent intent = new Intent();
        intent.setClass(this, AddContactActivity.class);

        startActivity(intent);
        }


    /**
     * Registers for changes and refreshes every summary, so edits made in the app and contact
     * screens show on return.
     */
    @Override
    protected void onResume() {
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        
        String autoResponseText;
        if (DeviceUtils.isCarrier(this, "Verizon")) {
            autoResponseText = getString(R.string.auto_response_text);
        } else {
            autoResponseText = getString(R.string.auto_response_text);
        }
        // The stored text wins. The resource string is used only when nothing has been saved, and
        // the same value fills both the field and its summary.
        autoResponseEditText.setText(sharedPreferences.getString("auto_response_edittext", autoResponseText));
        autoResponseEditText.setSummary(sharedPreferences.getString("auto_response_edittext", autoResponseText));
        
        updateAppsSummary();
        updateContactsSummary();
        // The checkbox is set from PreferenceStore, not from the value the preference itself
        // saved.
        refreshAutoDriveCheckbox();
        super.onResume();
    }
    
    private void refreshAutoDriveCheckbox() {
        PreferenceStore prefStore = PreferenceStore.getInstance(this);
        autoDriveDetectCheckbox.setChecked(prefStore.getAutoDriveDetectEnabled());
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so no change callbacks arrive while the screen
        // is paused.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the auto-response text gets a live summary update; a missing value shows a single
        // space.
        if (key.equals("auto_response_edittext")) {
            autoResponseEditText.setSummary(sharedPreferences.getString("auto_response_edittext", " "));
        }
    }

  
    @Override
    public void onBackPressed() {
        
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        sendDialogResult();
        super.onBackPressed();
    }
  
    private void sendDialogResult() {
      Intent intent = new Intent();
      // Tells the caller whether LocationPrompt showed its dialog, e.g. after auto detection was
      // turned on while location was off.
      intent.putExtra("IS_DIALOG_ALREADY_SHOWN", dialogShownTracker.getDialogShown());
      setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
          sendDialogResult();
          finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
   
        /**
         * Looks up each stored emergency number in the contacts and joins the display names, using
         * the number when the name is empty.
         */
        private void updateContactsSummary() {
        PreferenceStore prefStore = PreferenceStore.getInstance(this);
        List<String> emgList = prefStore.getEmergencyContacts();

        
        // With no stored numbers the summary falls back to the description text.
        if(!emgList.isEmpty()){
            // The names come from the map's values, so they follow HashMap order and may not match
            // the order of the stored list.
            HashMap<String, PhoneContacts> contactsMap = DeviceUtils.getContactsForNumbers(getContentResolver(), emgList);
            ListIterator<PhoneContacts> contactsList  = new ArrayList<>(contactsMap.values()).listIterator();
            
            String emgContact = "";
            while(contactsList.hasNext()){
                PhoneContacts contact = contactsList.next();
                String name;
                if("".equals(contact.contactName)){
                	name = contact.contactNo;
                }
                else{
                	name = contact.contactName;
                }
                emgContact = emgContact + name;
                // After item i, nextIndex is i+1. A comma follows until that reaches the found
                // count, e.g. three names give "A, B, C".
                emgContact = emgContact + ((contactsList.nextIndex() < contactsMap.size()) ? ", " : "");
            }
            emergencyContactsPreference.setSummary(emgContact);
        }
        else{
            emergencyContactsPreference.setSummary(R.string.allowed_contacts_description);
        }
    }
    
    /**
     * Joins the labels of the stored quick-access activities, looked up through the
     * PackageManager.
     */
    private void updateAppsSummary() {
        PreferenceStore prefStore = PreferenceStore.getInstance(this);
        List<ComponentName> appList = prefStore.getQuickAccessApps();

        if(!appList.isEmpty()){
            ListIterator<ComponentName> appListIterator = appList.listIterator();
            String appLabels = "";
            PackageManager pm = getPackageManager();
            while(appListIterator.hasNext()){
                try {
                    // An app whose activity is no longer found throws NameNotFoundException and is
                    // left out of the summary.
                    // The comma goes before each name after the first one shown.
                    CharSequence label = pm.getActivityInfo(appListIterator.next(), PackageManager.GET_META_DATA).loadLabel(pm);
                    appLabels = appLabels + (appLabels.isEmpty() ? "" : ", ") + label;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
                // If every lookup failed, the summary is set to the empty string rather than to
                // the description.
                quickAccessPreference.setSummary(appLabels);
            }
           else{
            quickAccessPreference.setSummary(R.string.allowed_apps_description);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework store the new checkbox value; returning false leaves
        // that to the code here.
        if (preference.getKey().equals("auto_drive_detect_checkbox")) {
            // Turning auto detection off: with device admin active the change waits for the
            // dialog, otherwise detection is disabled at once. Either way true is returned, so the
            // box shows unchecked until a cancel re-checks it.
            if (!(Boolean)newValue) {
                if (DeviceUtils.isDeviceAdminActive(this)) {
                    requestChange(autoDriveDetectCheckbox, (Boolean)newValue); 
      } else {
                    setDriveDetectEnabled(false);
      }
      return true;
            }
            // Turning detection on needs no confirmation. setDriveDetectEnabled checks the box
            // itself, and this branch falls through to return false.
            setDriveDetectEnabled(true);

            // check whether location is enabled and prompt if it is not
            dialogShownTracker.checkLocationEnabled(this);
        } else if (preference.getKey().equals("pref_bluetooth")) {
            // In strict mode the new Bluetooth value shows right away, and onDialogCancelled
            // reverts it if the dialog is cancelled. Outside strict mode only the event is logged.
            if (isStrictModeEnabled()) {
                requestChange(bluetoothCheckbox, (Boolean)newValue);
            } else {
                logEvent(((Boolean)newValue).booleanValue() ? EventType.BLUETOOTH_ON : EventType.BLUETOOTH_OFF);
            }
            return true;
        } else if (preference.getKey().equals("auto_response_checkbox")) {
            // The auto-reply checkbox is only reported here; the framework stores its value
            // because true is returned.
            logEvent(((Boolean)newValue).booleanValue() ? EventType.AUTO_REPLY_ON : EventType.AUTO_REPLY_OFF);
            return true;
        }
        return false;
    }
    
    /**
     * Turns the lock rules on or off in LockService and keeps the checkbox matching that state.
     */
    private void setDriveDetectEnabled(boolean enabled) {
        LockService.setLockRulesEnabled(AppEntry.getAppContext(), enabled);
        autoDriveDetectCheckbox.setChecked(enabled);
    }
    
    private void openTerms(){
		Intent intent = new Intent(this, WebViewActivity.class);
		// 101 is the screen id that WebViewActivity maps to its terms page.
		intent.putExtra("WebViewActivity.EXTRA_SCREEN_ID", 101);
		this.startActivity(intent);
    }
    
   
    private void openTutorial(){
        Intent intent = new Intent();
        intent.setClass(this, TutorialFragmentActivity.class);
        intent.putExtra(TutorialFragmentActivity.callerExtra, TutorialFragmentActivity.TutorialCaller.SETTING.name());
       
        this.startActivity(intent);
       
          // The settings screen closes once the tutorial starts, and no result is set on this
          // path.
          SettingsPreferenceActivity.this.finish();
      }

    /**
     * Applies the held request. Checkboxes take the requested value, and detection is switched or
     * an event is logged. App and contact requests open their screens. Other dialog types are
     * ignored.
     */
    @Override
    public void onDialogConfirmed(DialogType type, String password) {
        if (type == DialogType.MAKE_CHANGE) {
            if (pendingChange.preference == autoDriveDetectCheckbox) {
                autoDriveDetectCheckbox.setChecked(pendingChange.enabled);
                setDriveDetectEnabled(pendingChange.enabled);
            } else if (pendingChange.preference == bluetoothCheckbox) {
                bluetoothCheckbox.setChecked(pendingChange.enabled);
                logEvent(pendingChange.enabled ? EventType.BLUETOOTH_ON : EventType.BLUETOOTH_OFF);
            } else if (pendingChange.preference == emergencyContactsPreference) {
                openAddContacts();
            } else if (pendingChange.preference == quickAccessPreference) {
                openAddApps();
            }
        }
    }
    
    private void logEvent(EventType eventType) {
        ServiceLauncher.sendEventNotification(this, eventType);
    }

    /**
     * Rolls back what onPreferenceChange already showed: each checkbox returns to the opposite of
     * the requested value, and drive detection is switched back. App and contact requests opened
     * nothing, so they need no rollback.
     */
    @Override
    public void onDialogCancelled(DialogType type, String password) {
        if (type == DialogType.MAKE_CHANGE) {
            if (pendingChange.preference == autoDriveDetectCheckbox) {
                autoDriveDetectCheckbox.setChecked(!pendingChange.enabled);
                setDriveDetectEnabled(!pendingChange.enabled);
            } else if (pendingChange.preference == bluetoothCheckbox) {
                bluetoothCheckbox.setChecked(!pendingChange.enabled);
            }
        }
    }
}
