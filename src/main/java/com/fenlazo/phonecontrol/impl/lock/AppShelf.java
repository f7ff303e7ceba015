/*
 * Builds the lock screen's row of launchable app icons from the rule's allowed apps through
 * IconShelf's populate flow, which calls getItems, createIconViews and createMoreButton. getItems
 * shows the whole list when it has three or fewer apps, and otherwise a recent-apps list kept in
 * FavoritesStore and reconciled with the allowed list. Tapping an icon starts that app's main
 * activity and broadcasts its component.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlazo.prefs.FavoritesStore;
import com.fenlazo.phonecontrol.R;
import com.fenlazo.phonecontrol.rules.AppInfo;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.ui.MoreFavoriteAppsActivity;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.android.TintedDrawable;
import com.fenlazo.util.debug.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * App button group
 */
public class AppShelf extends IconShelf<AppInfo> {

  private LockRule ruleSettings;
  private Context appContext;

  public AppShelf(Activity activity, LockRule ruleSettings) {
    super(activity);
    appContext = activity.getApplicationContext();
    setRuleSettings(ruleSettings);
  }

  public void setRuleSettings(LockRule ruleSettings) {
    this.ruleSettings = ruleSettings;
    items = this.ruleSettings.apps;
  }

  /* (non-Javadoc)
   * @see com.fenlazo.phonecontrol.impl.lock.IconShelf#createIconViews(android.view.ViewGroup)
   */
  protected List<View> createIconViews(ViewGroup shelfRow) {

    List<AppInfo> appEntries = getItems();
    List<View> iconViews = new ArrayList<View>(appEntries.size());

    PackageManager packageManager = activity.getPackageManager();
    View.OnClickListener onClickListener = null;
    // j walks every allowed app while i counts only icons actually inflated; createIconView reads
    // the new view back at child index i, so an uninstalled app skipped by the catch leaves no
    // gap. With apps A, B, C where B is missing, A gets index 0 and C gets index 1.
    for (int j = 0, i = 0; j < appEntries.size(); j++) {
      AppInfo appEntry = appEntries.get(j);
      ComponentName component = appEntry.toComponentName();
      try {
        Drawable icon = packageManager.getActivityIcon(component);
        onClickListener = createLaunchListener(appEntry);
        View iconView = createIconView(
            icon,
            appEntry.getLabel(),
            onClickListener,
            shelfRow, i++);
        iconViews.add(iconView);
      } catch (PackageManager.NameNotFoundException e) {
        Log.w("Ignoring activity/app that is not installed");
      }
    }

    return iconViews;
  }

  /* (non-Javadoc)
   * @see com.fenlazo.phonecontrol.impl.lock.IconShelf#createMoreButton(android.view.ViewGroup)
   */
  protected View createMoreButton(ViewGroup moreButtonContainer) {

    /* place "more" button */
    LayoutInflater inflater = getInflater();
    inflater.inflate(R.layout.apps_more_button, moreButtonContainer);
    // Inflating with a root attaches the layout to that root, so the new button is fetched as the
    // container's last child.
    RelativeLayout moreButton = (RelativeLayout) moreButtonContainer.getChildAt(moreButtonContainer.getChildCount() - 1);
    
    /* customize the more button */
    Button moreBtn = (Button) moreButton.getChildAt(0);
    Drawable moreIcon = appContext.getResources().getDrawable(R.drawable.icon_app_more);
    Drawable tintedMoreIcon = new TintedDrawable(moreIcon);
    moreBtn.setBackgroundDrawable(tintedMoreIcon);
    moreBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Context ctx = AppEntry.getAppContext();

        /* launch more-apps activity */
        Intent intent = new Intent(ctx, MoreFavoriteAppsActivity.class);
        activity.startActivity(intent);
      }
    });
    return moreButton;
  }

  /**
   * Create on-click listener for the icon with an onClick handler.
   * This one launches the target application.
   * @param app
   * @return an onClick handler
   */
  private View.OnClickListener createLaunchListener(final AppInfo app) {
    return new View.OnClickListener() {
      public void onClick(View v) {
        try {
          PackageManager packageManager = activity.getPackageManager();
          ComponentName component = app.toComponentName();
          // This is only a lookup: it throws if the component no longer exists, and the catch
          // below then skips both the launch and the broadcast.
          packageManager.getActivityInfo(component, 0);
          Intent intent = new Intent();
          intent.setComponent(component);
          intent.setAction(Intent.ACTION_MAIN);
          activity.startActivity(intent);

          /* notify that exemption was granted */
          Intent exemptIntent = new Intent("com.fenlazo.phonecontrol.lock.LAUNCHED_WHITE_APP");
          exemptIntent.putExtra("_INTENT_EXTRA_APP", component);
          IntentLauncher.sendBroadcast(appContext, exemptIntent);
        } catch (Exception e) {
          Log.w("Application not found: " + app.getClassName(), e);
        }
      }
    };
  }

  /**
   * Re-draws the shelf.
   */
  public void refresh() {
    // populate inflates into the container and reads child 0, so the old shelf must be removed
    // first; shelfContainer is set by populate, so populate must have run once before refresh.
    shelfContainer.removeAllViews();
    populate(shelfContainer);
  }

  /* (non-Javadoc)
   * @see com.fenlazo.phonecontrol.impl.lock.IconShelf#getItems()
   */
  protected List<AppInfo> getItems() {
    List<AppInfo> retVal;

    // Three or fewer allowed apps all fit, so no recent list is read or saved.
    if (items.size() <= 3) {
      retVal = items;
    } else if (FavoritesStore.getInstance(appContext).getLaunchableApps().isEmpty()) {
      retVal = ruleSettings.apps;
      if (retVal.size() > 3) {
        retVal = retVal.subList(0, 3);
      }
      FavoritesStore.getInstance(appContext).saveLaunchableApps(retVal);
    } else {
      retVal = resolveRecentApps();
    }

    return retVal;
  }

  /**
   * Merges the recent apps list in the FavoritesStore with the
   * apps whitelist in LockRule.
   * 
   * @return - the list of recently used apps that are in the 
   * whitelist, along with any missing entries that are in the
   * whitelist if the recent apps list has less than 3 entries. 
   */
  private List<AppInfo> resolveRecentApps() {
    // If every saved recent app is still allowed, the saved list is returned as is, even with
    // fewer than three entries. Otherwise apps no longer allowed are dropped, keeping order, and
    // allowed apps not yet present are appended in whitelist order, with the size checked after
    // each addition. Example: allowed [A,B,C,D] and saved [B,X] give [B], then A and C are added,
    // giving [B,A,C], which is saved back.
    List<AppInfo> retVal = FavoritesStore.getInstance(appContext).getLaunchableApps();
    if (!items.containsAll(retVal)) {
      List<AppInfo> updatedRecentList = new ArrayList<AppInfo>();
      for (AppInfo recent : retVal) {
        if (items.contains(recent)) {
          updatedRecentList.add(recent);
        }
      }
      retVal.clear();
      for (AppInfo allowed : items) {
        if (updatedRecentList.contains(allowed)) {
          continue;
        }
        updatedRecentList.add(allowed);
        if (updatedRecentList.size() >= 3) {
          break;
        }
      }
      FavoritesStore.getInstance(appContext).saveLaunchableApps(updatedRecentList);
      retVal = updatedRecentList;
    }
    return retVal;
  }

}
