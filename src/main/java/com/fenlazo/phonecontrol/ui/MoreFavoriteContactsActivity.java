/*
 * Reads the whitelist of LockController.currentRule once in onCreate and shows one name per
 * number. List positions stay aligned with numbers, so a tap dials the matching number. Without a
 * current rule the screen closes at once. A tap also broadcasts that an allowed contact was
 * called.
 */
package com.fenlazo.phonecontrol.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlazo.phonecontrol.R;
import com.fenlazo.phonecontrol.Resources2;
import com.fenlazo.phonecontrol.impl.lock.ContactDetails;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.util.android.IntentLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every contact the current lock rule allows; a tap calls the contact, as the lock screen's
 * contact shelf does. Its edit item opens SelectFavoriteContactsActivity.
 */
public class MoreFavoriteContactsActivity extends ListActivity {
    private List<String> numbers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No current lock rule means no whitelist to show; the return skips the adapter setup.
        if (LockController.currentRule == null) {
            finish();
            return;
        }
        setTitle(Resources2.Strings.allowed_contacts);
        // Kept by reference, so tapped positions match the names shown only while the rule's
        // whitelist stays unchanged.
        numbers = LockController.currentRule.whitelist;
        List<String> names = namesOf(this, numbers);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /** The contact names of the numbers, in their order. */
    static List<String> namesOf(Activity activity, List<String> numbers) {
        List<String> names = new ArrayList<String>();
        for (String number : numbers) {
            // One contact lookup per number, run on the main thread; the display name comes from
            // ContactDetails.
            names.add(ContactDetails.fromNumber(activity.getContentResolver(), activity.getResources(), number).displayName);
        }
        return names;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_list_menu, menu);
        // Hides the shared menu's edit group on this screen.
        menu.setGroupVisible(Resources2.Id.edit_group, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Resources2.Id.menu_edit_fav) {
            startActivity(new Intent(this, SelectFavoriteContactsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // ACTION_CALL dials at once with no confirm step and needs the call-phone permission;
        // position indexes straight into numbers.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers.get(position))));
        IntentLauncher.sendBroadcast(this, new Intent("com.fenlazo.phonecontrol.lock.CALLED_WHITE_CONTACT"));
    }
}
