/*
 * Builds the lock screen's row of allowed contacts through IconShelf's populate flow, showing each
 * whitelisted number with its contact photo and name. getItems shows the whole whitelist when it
 * has three or fewer numbers, and otherwise a recent-contacts list kept in FavoritesStore and
 * reconciled with the whitelist. Tapping an icon either dials the number at once or, when the rule
 * is visible, opens ContactDialogFragment with the host LockScreen as listener. The more button
 * opens the full favorite-contacts screen, and refresh rebuilds the row after setRuleSettings.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlazo.prefs.FavoritesStore;
import com.fenlazo.phonecontrol.R;
import com.fenlazo.phonecontrol.rules.LockRule;
import com.fenlazo.phonecontrol.ui.MoreFavoriteContactsActivity;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.android.TintedDrawable;

import java.util.ArrayList;
import java.util.List;

public class ContactShelf extends IconShelf<String> {
    /**
     * Tag under which the contact dialog is added to the fragment manager.
     */
    public static String contactDialogTag = "contact_dialog";
    private LockRule ruleSettings;
    
    private Context appContext;
    /**
     * Field initializers run after super(activity) returns, so IconShelf has already stored
     * activity here.
     */
    private Resources resources = activity.getResources();
    private ContentResolver contentResolver = activity.getContentResolver();

    public ContactShelf(Activity activity, LockRule ruleSettings) {
        super(activity);
        // This is the activity itself, not its application context: the click handler casts it to
        // FragmentActivity and LockScreen, so the host must be both.
        appContext = activity;
        setRuleSettings(ruleSettings);
    }

    public void setRuleSettings(LockRule ruleSettings) {
        this.ruleSettings = ruleSettings;
        items = this.ruleSettings.whitelist;
    }

    /* (non-Javadoc)
     * @see com.fenlazo.phonecontrol.impl.lock.IconShelf#createIconViews(android.view.ViewGroup)
     */
    protected List<View> createIconViews(ViewGroup buttonContainer) {

        List<String> contactNumbers = getItems();
        List<View> iconViews = new ArrayList<View>(contactNumbers.size());
        
        // Every number yields a view, with no skipping, so i advances in step with the inflated
        // icons.
        for (int i = 0; i < contactNumbers.size(); i++) {
            String contact = contactNumbers.get(i);
            ContactDetails contactDetails = ContactDetails.fromNumber(contentResolver, resources, contact);
            String displayName = contactDetails.displayName;
            // A display name shaped like a ten-digit dashed number drops its first four
            // characters, which are the area code and dash: 555-123-4567 is shown as 123-4567.
            if (displayName.matches("[0-9]{3}-[0-9]{3}-[0-9]{4}")) {
                displayName = contactDetails.displayName.substring(4);
            }
            iconViews.add(createIconView(contactDetails.photo, displayName,
                                         createCallListener(contactDetails), buttonContainer, i));
        }
        return iconViews;
    }
    
    protected View createMoreButton(ViewGroup moreButtonContainer) {

      /* place "more" button */
      LayoutInflater inflater = getInflater();
      inflater.inflate(R.layout.contacts_more_button, moreButtonContainer);
      RelativeLayout moreButton = (RelativeLayout) moreButtonContainer.getChildAt(moreButtonContainer.getChildCount() - 1);
      
      /* customize the more button */
      Button moreBtn = (Button) moreButton.getChildAt(0);
      Drawable moreIcon = appContext.getResources().getDrawable(R.drawable.icon_contact_more);
      Drawable tintedMoreIcon = new TintedDrawable(moreIcon);
      moreBtn.setBackgroundDrawable(tintedMoreIcon);
      moreBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Context ctx = AppEntry.getAppContext();

          /* launch more-contacts activity */
          Intent intent = new Intent(ctx, MoreFavoriteContactsActivity.class);
          activity.startActivity(intent);
        }
      });
      return moreButton;
    }

    /**
     * @param contactDetails
     * @return an onClick handler
     */
    private View.OnClickListener createCallListener(final ContactDetails contactDetails) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                
                // The tapped view's background is replaced with a freshly loaded, tinted photo
                // before either action.
                v.setBackgroundDrawable(
                        new TintedDrawable(ContactDetails.loadPhoto(contactDetails.phoneNumber)));
                 /* If NOT visible, call the number directly,
                 * otherwise show the contact dialog.
                 */

                if (!ruleSettings.visible) {
                    // ACTION_CALL dials without the dialer's confirmation and needs the CALL_PHONE
                    // permission; the broadcast follows only if startActivity did not throw.
                    Uri phoneUri = Uri.parse("tel:" + contactDetails.phoneNumber);
                    Intent callIntent = new Intent(Intent.ACTION_CALL, phoneUri);
                    activity.startActivity(callIntent);
                    IntentLauncher.sendBroadcast(appContext, 
                            new Intent("com.fenlazo.phonecontrol.lock.CALLED_WHITE_CONTACT"));
                } else {
                    // Throws ClassCastException unless the host activity is both a support
                    // FragmentActivity and a LockScreen.
                    FragmentTransaction fragmentTransaction = ((FragmentActivity) appContext).getSupportFragmentManager().beginTransaction();

                    ContactDialogFragment contactDialog = ContactDialogFragment.newInstance(
                            contactDetails, (LockScreen) appContext);
                    contactDialog.setCancelable(true);
                    contactDialog.show(fragmentTransaction, contactDialogTag);
                }
            }
        };
    }

    /**
     * re-draws the shelf
     */
    public void refresh() {
        shelfContainer.removeAllViews();
        populate(shelfContainer);
    }

    /* (non-Javadoc)
     * @see com.fenlazo.phonecontrol.impl.lock.IconShelf#getItems()
     */
    @Override
    protected List<String> getItems() {
        List<String> retVal;
        // Three or fewer whitelisted numbers all fit, so no recent list is read or saved.
        if (items.size() <= 3) {
            retVal = items;
        } else if (FavoritesStore.getInstance(appContext).getContactNumbers().isEmpty()) {
            retVal = ruleSettings.whitelist;
            if (retVal.size() > 3) {
                retVal = retVal.subList(0, 3);
            }
            FavoritesStore.getInstance(appContext).saveContactNumbers(retVal);
        } else {
            retVal = resolveRecentContacts();
        }

        return retVal;
    }

     /**
     * Merges the recent contacts list in the FavoritesStore with the
     * contact whitelist in LockRule.
     * 
     * @return the list of recently called contacts that are in whitelist,
     * along with any missing entries in whitelist if the recent contacts
     * list has less than 3 entries. 
     */
    private List<String> resolveRecentContacts() {

        // If every saved recent number is still whitelisted, the saved list is returned unchanged,
        // even if it is shorter than three. Otherwise numbers no longer whitelisted are dropped in
        // order, whitelisted numbers not yet present are appended with the size checked after each
        // addition, and the result is saved. Example: whitelist [A,B,C,D,E] and saved [C,Z] yield
        // [C], then A and B are added, giving [C,A,B].
        List<String> retVal = FavoritesStore.getInstance(appContext).getContactNumbers();
        if (!items.containsAll(retVal)) {
            List<String> updatedRecentList = new ArrayList<String>();
            for (String recent : retVal) {
                if (items.contains(recent)) {
                    updatedRecentList.add(recent);
                }
            }
            retVal.clear();
            for (String allowed : items) {
                if (updatedRecentList.contains(allowed)) {
                    continue;
                }
                updatedRecentList.add(allowed);
                if (updatedRecentList.size() >= 3) {
                    break;
                }
            }
            FavoritesStore.getInstance(appContext).saveContactNumbers(updatedRecentList);
            retVal = updatedRecentList;
        }
        return retVal;
    }
}
