/*
 * Lets the user mark which contacts allowed by the current lock rule are favorites. onCreate lists
 * the rule's whitelist with a checkbox per number and pre-checks those already stored. A long
 * press opens a reply dialog for that number, and onReplySent checks the contact it went to.
 * onPause writes the checked numbers back to FavoritesStore. Check positions are list indices into
 * numbers, so names must come back one per number in the same order.
 */
package com.fenlazo.phonecontrol.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlazo.phonecontrol.Resources2;
import com.fenlazo.phonecontrol.impl.lock.ContactDetails;
import com.fenlazo.phonecontrol.impl.lock.LockController;
import com.fenlazo.phonecontrol.impl.lock.ReplyDialogFragment;
import com.fenlazo.prefs.FavoritesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the favorite contacts shown on the lock screen from the ones the lock rule allows. A tap
 * checks or unchecks a contact, a long press opens the reply dialog; leaving saves the checked ones.
 */
public class SelectFavoriteContactsActivity extends FragmentActivity
        implements AdapterView.OnItemLongClickListener {
    /**
     * The rule's whitelist itself; row i of the list view always stands for numbers.get(i).
     */
    private List<String> numbers;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a lock rule there is nothing to choose from; listView then stays null, so
        // onPause saves nothing.
        if (LockController.currentRule == null) {
            finish();
            return;
        }
        setTitle(Resources2.Strings.allowed_contacts);
        numbers = LockController.currentRule.whitelist;
        List<String> names = MoreFavoriteContactsActivity.namesOf(this, numbers);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemLongClickListener(this);
        List<String> favorites = FavoritesStore.getInstance(this).getContactNumbers();
        for (int i = 0; i < numbers.size(); i++) {
            // A number already stored as a favorite starts checked; every other number starts
            // unchecked.
            listView.setItemChecked(i, favorites.contains(numbers.get(i)));
        }
        setContentView(listView);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ContactDetails contact = ContactDetails.fromNumber(getContentResolver(), getResources(), numbers.get(position));
        ReplyDialogFragment replyDialog = ReplyDialogFragment.newInstance(contact, "");
        replyDialog.setCancelable(true);
        replyDialog.show(getSupportFragmentManager(), "reply_dialog");
        // Returning true consumes the long press, so it does not also toggle the row's check.
        return true;
    }

    /**
     * A contact just messaged becomes a favorite.
     */
    public void onReplySent(String phoneNumber) {
        int position = numbers.indexOf(phoneNumber);
        // indexOf gives -1 for a number outside the whitelist; such a reply changes nothing.
        if (position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    /**
     * A cancelled reply leaves the check state as it was.
     */
    public void onReplyCancelled(String phoneNumber) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listView != null) {
            // Rebuilt from the check marks on every pause, so the saved list holds only checked
            // whitelist numbers, in whitelist order.
            List<String> favorites = new ArrayList<String>();
            for (int i = 0; i < numbers.size(); i++) {
                if (listView.isItemChecked(i)) {
                    favorites.add(numbers.get(i));
                }
            }
            FavoritesStore.getInstance(this).saveContactNumbers(favorites);
        }
    }
}
