/*
 * Runs a full-screen lock activity that shows the current rule from LockController: clock, date,
 * battery, a shelf of whitelisted contacts and allowed apps, override and emergency buttons, and
 * incoming SMS conversations shown as dialogs. onCreate and onNewIntent go through initLock, which
 * builds the views with setUpViews and restores the SMS state. The eventReceiver registered in
 * onResume sends time, battery, SMS-update, redraw, exit and power-dialog broadcasts to the
 * matching methods. Incoming SMS are grouped by sender in smsByContact, while the static
 * smsContactOrder keeps senders oldest first; each conversation dialog is tagged with its sender's
 * number, and normally only one stays on screen. A StatusBarBlocker is started, stopped, timed or
 * unblocked from the focus, key and lifecycle callbacks, and lifecycle broadcasts report creation,
 * emergency calls and destruction.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.phonecontrol.R;
import com.fenlazo.phonecontrol.impl.appmonitor.ForegroundMonitor;
import com.fenlazo.phonecontrol.impl.sms.SMSAutoreplyManager;
import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.LockResources;
import com.fenlazo.phonecontrol.rules.LockResources.Color;
import com.fenlazo.phonecontrol.rules.LockResources.Image;
import com.fenlazo.phonecontrol.rules.LockResources.Text;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.ui.NetworkSignalView;
import com.fenlazo.phonecontrol.ui.utils.StatusBarBlocker;
import com.fenlazo.util.android.DisplayUtil;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.android.PackageUtils;
import com.fenlazo.util.android.clock.Clock;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.Timestamps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Displays the Lock Screen. Here some apps are shown to be launched. The SMS Dialog also is displayed on this screen.
 */
public class LockScreen extends FragmentActivity
    implements ContactDialogFragment.ContactActionListener {

  /**
   * Share of the screen height above the base layout that setUpViews adds as top margin to the
   * list views.
   */
  private static float heightRatio = .25f;
  /**
   * Fallback for the LOCK_SCREEN_POWER_DIALOG_TIMEOUT setting read through Conf, both in the
   * receiver and in onKeyDown.
   */
  private static final int POWER_DIALOG_TIMEOUT_MS = 60_000; // 1 minute.

  /**
   * Shared by all instances and used by getLockResources whenever the current rule carries no
   * resources of its own.
   */
  private static LockResources defaultResources = new AppLockResources();

  /**
   * Re-read from LockController.currentRule in initLock, onNewIntent and onResume; each of those
   * finishes the activity when it is null, so the remaining methods use it without a null check.
   */
  private LockRule lockState;

  private List<String> allowedContacts;
  private List<AppInfo> allowedApps;

  private ViewGroup topListView;
  private ViewGroup bottomListView;
  private ContactShelf topList;
  private AppShelf bottomList;
  private NetworkSignalView signalView;

  /**
   * Set only by overrideLock and sent in the ON_DESTROY broadcast, so listeners can tell a user
   * override from any other way the screen closes.
   */
  private boolean manuallyUnlocked;

  /**
   * The order we should display/access SMS dialogs.
   */
  public static ArrayList<String> smsContactOrder;

  /**
   * An in-memory map of incoming SMS messages that haven't been acknowledged, keyed by phone number.
   */
  private HashMap<String, ArrayList<SMSRecord>> smsByContact;

  /**
   * Registered in onResume and unregistered in onPause, so these updates only reach the screen
   * while it is in the foreground.
   */
  private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (Intent.ACTION_DATE_CHANGED.equals(action)) {

        updateDate();

      } else if (Intent.ACTION_TIME_TICK.equals(action)) {

        updateTime();

      } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        // The level selects the frame of a LevelListDrawable battery icon; any other drawable type
        // is shown unchanged.
        int level = intent.getIntExtra("level", 0);
        int batteryImage = intent.getIntExtra("icon-small", 0);
        ImageView batteryView = (ImageView) findViewById(R.id.battery_status);

        if (getResources().getDrawable(batteryImage) instanceof LevelListDrawable) {
          LevelListDrawable bgDrawable = (LevelListDrawable) getResources().getDrawable(batteryImage);
          bgDrawable.setLevel(level);
          batteryView.setBackgroundDrawable(bgDrawable);
        } else {
          Drawable bgDrawable = getResources().getDrawable(batteryImage);
          batteryView.setBackgroundDrawable(bgDrawable);
        }

      } else if ("com.fenlazo.sparkle.action.UPDATE_LOCKSCREEN_SMS_VIEW".equals(action)) {

        // Carries the list of SmsIncomingEntry objects that is merged into the conversation queue.
        onSmsUpdateIntent(intent);

      } else if ("com.fenlazo.phonecontrol.lock.EXIT".equals(action)) {

        LockScreen.this.finish();

      } else if ("com.fenlazo.phonecontrol.lock.REDRAW".equals(action)) {

        // Rebuilds the whole layout and both shelves from the current lockState.
        setUpViews();

      } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {

        // The "globalactions" reason marks the power menu; any other reason for closing system
        // dialogs is ignored.
        String reason = intent.getStringExtra("reason");
        if ("globalactions".equals(reason)) {

          // user opened the global actions (power) dialog.
          statusBarBlocker.blockFor(Conf.getLong("LOCK_SCREEN_POWER_DIALOG_TIMEOUT", POWER_DIALOG_TIMEOUT_MS));
        }
      }
    }
  };

  private StatusBarBlocker statusBarBlocker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A window feature must be requested before setContentView, which initLock reaches through
    // setUpViews, so these calls must stay above initLock.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    // Get lock details from LockController

    initLock();

    // Broadcast that lockscreen onCreate has been called
    IntentLauncher.sendBroadcast(this, new Intent("com.fenlazo.phonecontrol.lock.ON_CREATE"));

    // Created here, before onStart, onWindowFocusChanged and the receiver registered in onResume
    // first use it.
    statusBarBlocker = new StatusBarBlocker(this);

    manuallyUnlocked = false;
  }

  /**
   * Loads the current lock rule, builds the views and sets up the SMS whitelist.
   */
  private void initLock() {
    // When no rule is active the activity finishes without building views or touching the SMS
    // state.
    lockState = LockController.currentRule;

    if(lockState == null) {
      finish();
    } else {
      setUpViews();

      // The SMS whitelist follows the emergency setting: the SMSIncomingWhitelist receiver
      // component is enabled and loaded with the rule's SMS whitelist, or with its contact
      // whitelist when the rule has no SMS whitelist.
      SMSReceiverWhileLock.whitelistEnabled = lockState.emergencyEnabled;
      if(SMSReceiverWhileLock.whitelistEnabled) {
        PackageUtils.enableComponent(this, SMSIncomingWhitelist.class);
        if(lockState.smsWhitelist != null) {
          SMSIncomingWhitelist.setWhitelist(lockState.smsWhitelist);
        } else if(lockState.whitelist != null) {
          SMSIncomingWhitelist.setWhitelist(lockState.whitelist);
        }
      }

      // Runs after setUpViews so that a restored conversation dialog is shown over the new layout.
      restoreSmsDialogs();
    }
  }

  /**
   * Restores/creates an in-memory map of incoming SMS messages and associated dialogs that haven't been handled yet.
   */
  private void restoreSmsDialogs() {
    // The clearing branch needs existing state; on a first call with emergency disabled the else
    // branch only creates empty structures.
    if(!lockState.emergencyEnabled && smsByContact != null) {

      // emergency calls not allowed.  dismiss any existing messages and clear their backlog.
      dismissAllSmsDialogs(true);

    } else {

      // make sure our in-memory objects are initialized so nothing faults or throws exceptions.
      if(smsByContact == null) {
        // Insertion order matters: addSmsRecords removes and re-puts a sender so the newest sender
        // is always last when dialogs are rebuilt.
        smsByContact = new LinkedHashMap<String, ArrayList<SMSRecord>>();
      }

      if(smsContactOrder == null) {
        // This list is static and can outlive the instance, while smsByContact starts empty on
        // every new instance.
        smsContactOrder = new ArrayList<String>();
      }

      if(SMSReceiverWhileLock.pendingSms == null) {
        SMSReceiverWhileLock.pendingSms = new ArrayList<SmsIncomingEntry>();
      }

      if(!smsByContact.isEmpty()) {

        // clean up dialogs for senders who are no longer whitelisted.
        List<String> invalidSenders = new ArrayList<String>();
        // Senders are collected first because dismissSmsDialog with a cleared backlog removes them
        // from smsContactOrder, and removing inside this for-each loop would throw
        // ConcurrentModificationException.
        for(String contact : smsContactOrder) {
          if(!lockState.whitelist.contains(contact)) {
            invalidSenders.add(contact);
          }
        }

        for(String sender : invalidSenders) {
          dismissSmsDialog(sender, true);
        }

        // see if there are any sms msgs that still need handling
        if(smsContactOrder.size() > 0) {

          boolean displaying = false;

          // if any are currently active, then continue displaying them.
          for(String sender : smsContactOrder) {
            getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(sender);
            // A fragment found under the sender's tag counts only if its dialog is still on
            // screen.
            if(fragment != null && ((DialogFragment) fragment).getDialog().isShowing()) {
              displaying = true;
              break;
            }
          }

          if(!displaying) {

            // display a dialog for the oldest contact.
            // As contacts are added, order is maintained, so first should be oldest, last should be newest.
            String oldestContact = smsContactOrder.get(0);
            // With order [A, B, C] and nothing showing, A's conversation reopens, sliding in with
            // the left animation.
            createSmsDialog(oldestContact, smsByContact.get(oldestContact), R.style.sms_dialog_window_anim_left);
          }
        }
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Re-checks the rule because the controller may have ended or replaced it since the activity
    // was created.
    lockState = LockController.currentRule;

    if(lockState == null) {
      finish();
    } else if(intent != null && "com.fenlazo.phonecontrol.lock.NEW_LOCK".equals(intent.getAction())) {
      initLock();
    }
  }

  private void setUpViews() {
    // Replacing the content view discards the old view tree, so every view below is looked up
    // again.
    setContentView(R.layout.lock);

    topListView = ((ViewGroup) findViewById(R.id.top_list_view));
    bottomListView = ((ViewGroup) findViewById(R.id.bottom_list_view));

    setUpListViews();

    LockResources resources = getLockResources();

    // Clearing the background resource first makes the plain colour from the lock resources
    // replace the layout's drawable.
    findViewById(R.id.ls_top_bar1).setBackgroundResource(0);
    findViewById(R.id.ls_top_bar1).setBackgroundColor(resources.getColor(Color.TOP_BAR1));

    findViewById(R.id.ls_top_bar2).setBackgroundResource(0);
    findViewById(R.id.ls_top_bar2).setBackgroundColor(resources.getColor(Color.TOP_BAR2));

    findViewById(R.id.ls_top_bar3).setBackgroundResource(0);
    findViewById(R.id.ls_top_bar3).setBackgroundColor(resources.getColor(Color.TOP_BAR3));

    ((ImageView) findViewById(R.id.branding_image)).setImageDrawable(resources.getImage(Image.BRANDING));

    TextView willUnlock = ((TextView) findViewById(R.id.will_unlock_text));
    // Example: with lastChangeSeconds 1,000,000 and a finite unlockTime, the text becomes the
    // WILL_UNLOCK_AT text, a line break and the time of 1,000,000,000 ms; otherwise the separator
    // is hidden and the time text is centred.
    if(LockController.lastChangeSeconds > 0 && LockController.currentRule.unlockTime < Integer.MAX_VALUE) {
      willUnlock.setText(resources.getText(LockResources.Text.WILL_UNLOCK_AT) + "\n" + Timestamps.format(
          LockController.lastChangeSeconds * 1000L, Timestamps.TIME));
    } else {
      //Lock won't be unlocking (override)
      findViewById(R.id.lock_text_separator).setVisibility(View.GONE); //Hide the will_unlock_text separator
      // The layout is assumed to give time_text RelativeLayout parameters; this cast fails
      // otherwise.
      RelativeLayout.LayoutParams timeTextParams = (RelativeLayout.LayoutParams)(((TextView) findViewById(R.id.time_text)).getLayoutParams());
      timeTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL); //Center time text
      timeTextParams.setMargins(0, 0, DisplayUtil.dpToPx(this, 25), 0); //Give space on right
    }

    //If autoreplies are enabled, show text
    if(SMSAutoreplyManager.isEnabled()) {
      TextView autoreplyText = (TextView) findViewById(R.id.autoreply_text);
      TextView autoreplyOnText = (TextView) findViewById(R.id.autoreply_on_text);
      autoreplyText.setVisibility(View.VISIBLE);
      autoreplyOnText.setVisibility(View.VISIBLE);
    }

    Button overrideButton = (Button) findViewById(R.id.override_button);
    Button emergencyButton = (Button) findViewById(R.id.emergency_call_button);
    overrideButton.setText(resources.getText(Text.OVERRIDE_BUTTON));
    emergencyButton.setText(resources.getText(Text.EMERGENCY_BUTTON));

    RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)emergencyButton.getLayoutParams();

    // Without an active lock there is nothing to override, so only the emergency button stays,
    // centred.
    if(!lockState.locked) {

      // disable override button when not locked.
      overrideButton.setVisibility(View.GONE);

      // re-arrange the emergency button params so it is centered.
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
      // Passing 0 as the subject removes the ALIGN_PARENT_LEFT rule before centring.
      buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

    } else {
      overrideButton.setVisibility(View.VISIBLE);
    }

    ((TextView) findViewById(R.id.time_text)).setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf"));

    // Example: on a 640 dp tall screen, (640 - 426) * 0.25 = 53.5, truncated to 53 dp; screens of
    // 426 dp or less get no extra margin because ratio is not positive.
    float ratio = (DisplayUtil.getScreenHeightDp(this) - 426.0f) * heightRatio;
    int ratioPx = DisplayUtil.dpToPx(this, (int)ratio);

    if(ratio > 0) {
      MarginLayoutParams params = (MarginLayoutParams) topListView.getLayoutParams();
      params.topMargin = ratioPx;
      params = (MarginLayoutParams) bottomListView.getLayoutParams();
      // The top list's margin is overwritten, while the bottom list's margin from the layout is
      // kept and increased.
      params.topMargin += ratioPx;
    }

    signalView = (NetworkSignalView) findViewById(R.id.nw_sig_view);
  }

  /**
   * Contacts go to the top view and apps to the bottom; with no contacts the app shelf moves up
   * into the top view. An empty list builds no shelf.
   */
  private void setUpListViews() {
    allowedContacts = lockState.whitelist;
    allowedApps = lockState.apps;
    if (!allowedContacts.isEmpty()) {
      topList = new ContactShelf(this, lockState);
      topList.populate(topListView);
      if (!allowedApps.isEmpty()) {
        bottomList = new AppShelf(this, lockState);
        bottomList.populate(bottomListView);
      }
    } else if (!allowedApps.isEmpty()) {
      bottomList = new AppShelf(this, lockState);
      bottomList.populate(topListView);
    }
  }

  private void updateDate() {
    // Example output: "Tue, Mar 5, 2024" style, weekday and month names taken from the default
    // locale.
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
    // Use trusted time
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(Clock.currentTime());
    String dateString = sdf.format(cal.getTime());
    TextView date = ((TextView) findViewById(R.id.curr_date));
    date.setText(dateString);
  }

  private void updateTime() {
    // Use trusted time
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(Clock.currentTime());
    Date currentTime = cal.getTime();

    // A "24" setting uses k:mm, which runs 1 to 24, so 00:05 shows as "24:05" with no AM/PM text;
    // any other value, including null, gives h:mm plus the period, so 13:05 shows as "1:05" and
    // "PM".
    String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
    SimpleDateFormat timeSdf;
    String time;
    String timePeriod;
    if ("24".equals(timeFormat)) {
      timePeriod = "";
      timeSdf = new SimpleDateFormat("k:mm");
    } else {
      timePeriod = new SimpleDateFormat("a").format(currentTime);
      timeSdf = new SimpleDateFormat("h:mm");
    }
    time = timeSdf.format(currentTime);

    TextView timeView = ((TextView) findViewById(R.id.time_text));
    timeView.setText(time);
    TextView timePeriodView = ((TextView) findViewById(R.id.pm_am_text));
    timePeriodView.setText(timePeriod);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Losing focus, for example when something opens over the lock, starts the blocker; regaining
    // focus stops it.
    if(hasFocus) {
      statusBarBlocker.stop();
    } else {
      statusBarBlocker.start();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret;

    // Returning false lets the system handle volume and media keys; every other key is reported as
    // handled.
    switch(event.getKeyCode()) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_STOP:
      case KeyEvent.KEYCODE_MEDIA_NEXT:
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
      case KeyEvent.KEYCODE_MEDIA_REWIND:
      case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
      case KeyEvent.KEYCODE_MEDIA_PLAY:
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_RECORD:
      case KeyEvent.KEYCODE_VOLUME_MUTE:
        // volume and media keys are passed on
        ret = false;
        break;

      // Only a held power key whose repeat count exceeds 1 starts the timed block; a short press
      // is just consumed.
      case KeyEvent.KEYCODE_POWER:
        // make sure the lock screen returns after a timeout if the main power dialog is displayed.
        if(event.getRepeatCount() > 1) {
          statusBarBlocker.blockFor(Conf.getLong("LOCK_SCREEN_POWER_DIALOG_TIMEOUT", POWER_DIALOG_TIMEOUT_MS));
        }
        ret = true;
        break;

      default:
        ret = true;
        break;
    }

    return ret;
  }

  /**
   * Without an OVERRIDE_MESSAGE text the lock is overridden at once, with no confirmation dialog.
   */
  public void overridePressed(View view) {
    Log.i("Override Button Pressed");
    
    LockResources resources = getLockResources();

    String message = resources.getText(Text.OVERRIDE_MESSAGE);
    if(message != null) {
      // Id 0 is the only id onCreateDialog builds; its yes button calls overrideLock.
      showDialog(0);
    } else {
      overrideLock();
    }
  }

  private void overrideLock() {
    // Locks on the same list as onSmsUpdateIntent so the pending SMS and the in-memory queue are
    // cleared together. The local queue is cleared only when pending messages exist.
    if(SMSReceiverWhileLock.whitelistEnabled) {

      // Get the synchronization lock before using pendingSMS
      synchronized(SMSReceiverWhileLock.pendingSms) {

        if(!SMSReceiverWhileLock.pendingSms.isEmpty()) {
          SMSReceiverWhileLock.clearPendingSms();
          smsByContact.clear();
          smsContactOrder.clear();
        }
      }
    }

    // The controller re-evaluates the rules after the override; manuallyUnlocked is then reported
    // in onDestroy.
    LockController.refresh();
    manuallyUnlocked = true;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
      case 0:
        LockResources resources = getLockResources();

        String message = resources.getText(Text.OVERRIDE_MESSAGE);

        String yesText = resources.getText(Text.OVERRIDE_YES);
        String noText = resources.getText(Text.OVERRIDE_NO);

        // Not cancelable, so the dialog closes only through the yes or no button.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.custom_dialog));
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                overrideLock();
              }
            })
            .setNegativeButton(noText, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
        dialog = builder.create();
        break;
      default:
        // Any id other than 0 gets no dialog.
        Log.w("Unexpected dialog id in LockScreen.onCreateDialog(): " + id);
        dialog = null;
    }
    return dialog;
  }

  ///////////////////////////
  // SMS Dialog Support
  ///////////////////////////
  void onSmsUpdateIntent(Intent smsUpdateIntent) {

    // The extra under "_INTENT_EXTRA_LIST" must be a List of SmsIncomingEntry; anything else, or
    // an empty list, changes nothing.
    synchronized(SMSReceiverWhileLock.pendingSms) {
      Object o = smsUpdateIntent.getExtras().get("_INTENT_EXTRA_LIST");
      List<SmsIncomingEntry> updatedSMSList;
      if(o instanceof List<?>) {
        updatedSMSList = (List) o;
        if (updatedSMSList != null && updatedSMSList.size() != 0) {
          // add unhandled messages.
          addSmsRecords(updatedSMSList);
        }
      }
    }
  }

  /**
   * Example: entries from A, then B, then A give order [B, A], with two messages under A. Then
   * every dialog is closed and rebuilt in map order, and all but the last are dismissed again, so
   * only the newest sender's dialog stays shown.
   */
  private void addSmsRecords(List<?> entries) {

    // First we need to separate the SMS records into phone number-specific groups
    for(Object o : entries) {
      if(o instanceof SmsIncomingEntry) {
        SmsIncomingEntry entry = (SmsIncomingEntry)o;

        // The key is the phone number from the ContactDetails lookup, not the raw sender address,
        // so the same sender in different formats can share a key when the lookup returns the same
        // number.
        ContactDetails contact = ContactDetails.fromNumber(getContentResolver(), getResources(), entry.from);

        String timestamp = Timestamps.format(entry.timeMs, Timestamps.TIME);
        SMSRecord record = new SMSRecord(entry.body, timestamp);

        String senderKey = contact.phoneNumber;

        // add our incoming sms message to our local list of contacts & messages
        ArrayList<SMSRecord> messages = smsByContact.get(senderKey);
        if(messages == null) {
          messages = new ArrayList<SMSRecord>();
        }
        messages.add(record);

        // now we ensure only 1 instance of the contact exists in our list, in order by last received.
        smsByContact.remove(senderKey);
        smsByContact.put(senderKey, messages);

        smsContactOrder.remove(senderKey);
        smsContactOrder.add(senderKey);
      }
    }

    // false keeps the queued messages; only the dialogs are closed before being rebuilt.
    dismissAllSmsDialogs(false);

    // only allow 1 presently showing.
    Iterator<String> iter = smsByContact.keySet().iterator();
    while(iter.hasNext()) {
      String contact = iter.next();
      DialogFragment dialogFragment = createSmsDialog(
          contact, smsByContact.get(contact), R.style.sms_dialog_window_anim_left);
      if(iter.hasNext()) {
        dialogFragment.dismiss(); // dismiss our conversation dialogs IF there are more than one.
      }
    }
  }

  /**
   * The sender is also the fragment tag, which dismissSmsDialog, removeSmsDialog and
   * restoreSmsDialogs use to find the dialog; it can only be closed through its own controls.
   */
  private DialogFragment createSmsDialog(String sender, ArrayList<SMSRecord> msgs, int animationStyle) {

    ContactDetails contact = ContactDetails.fromNumber(getContentResolver(), getResources(), sender);

    DialogFragment newFragment = ConversationDialogFragment.newInstance(contact, msgs, animationStyle);
    newFragment.setCancelable(false);

    newFragment.show(getSupportFragmentManager().beginTransaction(), sender);

    return newFragment;
  }

  private void dismissAllSmsDialogs(boolean clearBacklog) {

    // Iterates over a copy because dismissSmsDialog with a cleared backlog removes entries from
    // smsContactOrder.
    List<String> contacts = new ArrayList<String>(smsContactOrder);
    for(String contact : contacts) {
      dismissSmsDialog(contact, clearBacklog);
    }
  }

  private void dismissSmsDialog(String sender, boolean clearBacklog) {

    // The transaction is committed even when no dialog carries the tag, adding an empty back-stack
    // entry.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Fragment prev = getSupportFragmentManager().findFragmentByTag(sender);
    if(prev != null) {
      transaction.remove(prev);
      ((DialogFragment)prev).dismiss();
    }
    transaction.addToBackStack(null);
    transaction.commit();

    if(clearBacklog) {
      smsContactOrder.remove(sender);
      smsByContact.remove(sender);
    }
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    switch(id) {
      case 0:
        super.onPrepareDialog(id, dialog);
        break;
    }
  }

  /**
   * Calls emergency services (911).
   *
   * Opens the device's built-in emergency dialer, falling back to the SemcEmergencyDialer component.
   */
  public void emergencyCall(View view) {

    // Tries the stock emergency dialer with a tel:911 URI, then the SemcEmergencyDialer component;
    // if neither exists, null is passed to the foreground monitor and the broadcast is still sent.
    Log.w("Emergency Call Button Pressed!");

    ComponentName emergencyDialer = new ComponentName("com.android.phone", "com.android.phone.EmergencyDialer");
    Intent intent = new Intent();
    intent.setComponent(emergencyDialer);
    intent.setAction(Intent.ACTION_MAIN);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse("tel:911"));

    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {

      emergencyDialer = new ComponentName("com.android.phone", "com.android.phone.SemcEmergencyDialer");
      intent.setComponent(emergencyDialer);

      try {
        startActivity(intent);
      } catch(ActivityNotFoundException ex2) {
        // no known emergency dialer
        emergencyDialer = null;
      }
    }

    // Tells the foreground monitor to allow the dialer that opened, so it is not treated as
    // leaving the lock.
    ForegroundMonitor.getInstance().forceActivity(emergencyDialer);

    // Broadcast that 911 Call has been made
    IntentLauncher.sendBroadcast(this, new Intent("com.fenlazo.phonecontrol.lock.CALLED_911"));
  }
  
  @Override
  public void onStart() {
    super.onStart();

    // Pairs with blockIndefinitely in onStop, lifting the block while the lock is visible.
    statusBarBlocker.unblock();
  }

  /**
   * Registers for the events the lock screen needs.
   */
  @Override
  public void onResume() {
    // Checks the rule again first, so that no receiver is registered for an activity that is
    // finishing.
    super.onResume();

    lockState = LockController.currentRule;
    if(lockState == null) {
      finish();
    } else {

      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_DATE_CHANGED);
      filter.addAction(Intent.ACTION_TIME_TICK);

      filter.addAction(Intent.ACTION_BATTERY_CHANGED);

      filter.addAction("com.fenlazo.sparkle.action.INCOMING_SMS_WHITELIST");

      filter.addAction("com.fenlazo.phonecontrol.lock.EXIT");
      filter.addAction("com.fenlazo.phonecontrol.lock.REDRAW");
      filter.addAction("com.fenlazo.sparkle.action.UPDATE_LOCKSCREEN_SMS_VIEW");
      filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

      registerReceiver(this.eventReceiver, filter);
      // An overridable rule lets the volume keys adjust music; otherwise Integer.MIN_VALUE is set
      // as the stream.
      if (lockState.overridable) {
        // Allow music volume control while locked
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
      } else {
        // Don't allow any volume control
        setVolumeControlStream(Integer.MIN_VALUE);
      }

      updateDate();
      updateTime();

      // The shelves get the newly read rule, so changes made while paused show up without
      // rebuilding the views.
      if (topList != null) {
        topList.setRuleSettings(lockState);
        topList.refresh();
      }
      if (bottomList != null) {
        bottomList.setRuleSettings(lockState);
        bottomList.refresh();
      }

      // Runs after registration, so the resent pending SMS broadcast can reach this activity's
      // receiver.
      updateSmsReceiver();
      
      if (signalView != null) {
        signalView.startListening();
      }
    }

  }

  private void updateSmsReceiver() {
    // Only with emergency enabled are SMS broadcasts let through again and the pending messages
    // sent once more; otherwise they stay suppressed from onPause.
    if(lockState.emergencyEnabled) {
      SMSReceiverWhileLock.setBroadcastSuppressed(false);

      //Resend SMS Intent
      SMSReceiverWhileLock.sendPendingSmsBroadcast(this);
    }
  }
  
  @Override
  public void onPause() {
    super.onPause(); // Always call the superclass method first

    // Suppressing SMS broadcasts while paused keeps messages pending until onResume resends them.
    SMSReceiverWhileLock.setBroadcastSuppressed(true);
    signalView.stopListening();

    IntentLauncher.sendBroadcast(this, new Intent("com.fenlazo.phonecontrol.POKE"));

    // onResume skips registration when it finishes for a missing rule, so unregistering can throw
    // IllegalArgumentException here.
    try {
      unregisterReceiver(eventReceiver);
    } catch (IllegalArgumentException ex) {
      // receiver was not registered
    }
  }
  
  @Override
  public void onStop() {
    super.onStop(); // Always call the superclass method first
    // Once the activity is no longer visible the status bar stays blocked until onStart unblocks
    // it.
    statusBarBlocker.blockIndefinitely();
  }

  @Override
  public void onDestroy() {
    // Disables the receiver component that initLock enabled for the whitelist.
    if(SMSReceiverWhileLock.whitelistEnabled) {
      PackageUtils.disableComponent(this, SMSIncomingWhitelist.class);
    }

    Intent intent = new Intent("com.fenlazo.phonecontrol.lock.ON_DESTROY");
    intent.putExtra("IS_MANUALLY_UNLOCKED", manuallyUnlocked);
    IntentLauncher.sendBroadcast(this, intent);

    super.onDestroy();
  }

  /**
   * Returns the lock rule's resources, or the default resources if the rule has none.
   */
  private LockResources getLockResources() {
    // Falls back to defaultResources when the rule has none.
    LockResources resources = lockState.resources;

    if(resources == null) {
      resources = defaultResources;
    }
    
    return resources;
  }

  ///////////////////////////
  // Interface Implementation
  ///////////////////////////
  @Override
  public void onContactAction(String address, SelectedContactType actionType) {
    // comes from ContactDialogFragment
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // The contact chooser from ContactShelf is closed before acting on the choice.
    Fragment prev = getSupportFragmentManager().findFragmentByTag(ContactShelf.contactDialogTag);
    if(prev != null) {
      ((DialogFragment)prev).dismiss();
      transaction.remove(prev);
    }
    transaction.addToBackStack(null);

    // CALL dials the address directly and reports it; MESSAGE opens an empty reply dialog for the
    // matched contact.
    if(actionType == SelectedContactType.CALL) {
      // Make the call
      Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + address));
      startActivity(callIntent);
      // Broadcast white contact call
      IntentLauncher.sendBroadcast(this, new Intent("com.fenlazo.phonecontrol.lock.CALLED_WHITE_CONTACT"));
    } else if(actionType == SelectedContactType.MESSAGE) {
      ContactDetails contact = ContactDetails.fromNumber(getContentResolver(), getResources(), address);
      DialogFragment replyDialog = ReplyDialogFragment.newInstance(contact, "");
      replyDialog.setCancelable(true);
      replyDialog.show(getSupportFragmentManager(), "reply_dialog");
    }
  }

  ///////////////////////////
  // Handlers
  ///////////////////////////
  public void openReplyDialog(String contact) {
    // suppress sms broadcast while replying
    SMSReceiverWhileLock.setBroadcastSuppressed(true);

    // Conversation dialogs are closed but their messages stay queued, so refreshSmsDialog can
    // reopen one after the reply.
    dismissAllSmsDialogs(false);

    ContactDetails contactDetails = ContactDetails.fromNumber(getContentResolver(), getResources(), contact);

    DialogFragment replyDialog = ReplyDialogFragment.newInstance(contactDetails, "");
    replyDialog.setCancelable(true);
    replyDialog.show(getSupportFragmentManager(), "reply_dialog");
  }

  public void onSmsDialogClosed(String sender) {
    if(smsContactOrder != null) {

      // Closing a conversation always drops its messages from the queue.
      boolean clearBacklog = true;

      // move to a neighbouring conversation before removing this one
      navigateSmsDialog(sender);

      // Runs after navigation, so the neighbour is found while the closed sender still has its
      // position.
      removeSmsDialog(sender, clearBacklog);
    }
  }

  /**
   * Unlike dismissSmsDialog, this commits only when a dialog with the tag exists, and does not
   * call dismiss on it.
   */
  private void removeSmsDialog(String sender, boolean clearBacklog) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Fragment prev = getSupportFragmentManager().findFragmentByTag(sender);
    if(prev != null) {
        transaction.remove(prev);
        transaction.addToBackStack(null);
      transaction.commit();
    }

    if(clearBacklog) {
      smsContactOrder.remove(sender);
      smsByContact.remove(sender);
    }
  }

  private void navigateSmsDialog(String sender) {

    // Example: with order [A, B, C], closing A shows B, while closing B or C shows the sender
    // before it; a sender not in the list (-1) shows nothing.
    int position = smsContactOrder.indexOf(sender);
    if(position == 0) {

      // show next
      showNextSms(sender);

    } else if(position > 0) {

      // show prev
      showPreviousSms(sender);
    }
  }

  private void switchSmsDialog(String contact, String sender, int animationStyleId) {

    // The strings are compared by reference, so the skip happens when both come from the same list
    // entry, as when a one-sender list wraps onto itself.
    if(contact != sender) {
      dismissAllSmsDialogs(false);
      createSmsDialog(contact, smsByContact.get(contact), animationStyleId);
    }
  }

  public void showNextSms(String contact) {

    // Wraps around: with three senders, the one at index 2 gives 3, which becomes 0.
    int index = smsContactOrder.indexOf(contact) + 1;
    if(index >= smsContactOrder.size()) {
      // wrap around to the first contact
      index -= smsContactOrder.size();
    }

    String nextContact = smsContactOrder.get(index);
    switchSmsDialog(nextContact, contact, R.style.sms_dialog_window_anim_left);
  }

  public void showPreviousSms(String contact) {

    int index = smsContactOrder.indexOf(contact) - 1;
    // Wraps around: the first sender's predecessor, -1, becomes the last index.
    if(index < 0) {
      index += smsContactOrder.size();
    }

    String prevContact = smsContactOrder.get(index);
    switchSmsDialog(prevContact, contact, R.style.sms_dialog_window_anim_right);
  }

  /**
   * Reopens a sender's dialog only while that sender is still queued, then lets SMS broadcasts
   * through again.
   */
  public void refreshSmsDialog(String sender) {

    if(smsContactOrder != null) {
      if(smsContactOrder.indexOf(sender) >= 0) {
        createSmsDialog(sender, smsByContact.get(sender), R.style.sms_dialog_window_anim_left);
      }

      updateSmsReceiver();
    }
  }

  public void onSmsDismissed(String sender) {

    // Dismissing a message drops its sender from the queue just like closing the dialog.
    onSmsDialogClosed(sender);

    updateSmsReceiver();
  }

}
