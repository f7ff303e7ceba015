/*
 * Shows a dialog for one contact, with the name and photo as its title and a one-row list of the
 * contact's number, whose call and message actions go to a ContactActionListener. The contact
 * travels in the fragment's arguments, while the listener lives in a static field that newInstance
 * and onAttach set and onDetach clears.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.phonecontrol.R;

import java.util.ArrayList;

public class ContactDialogFragment extends DialogFragment {
    /**
     * Static, so each newInstance call replaces the listener for every instance. The fragment's
     * arguments carry only the contact; a host activity that is a listener takes its place on
     * attach (also after it is recreated), and it is let go on detach.
     */
    static ContactActionListener callback;

    public interface ContactActionListener {
        public void onContactAction(String phoneNumber, SelectedContactType contactType);
    }

    /**
     * Instances must be made here, because onCreateDialog reads the contactDetails argument and
     * fails when there is no arguments bundle.
     */
    public static ContactDialogFragment newInstance(ContactDetails contactDetails,
            ContactActionListener listener) {

        ContactDialogFragment dialogFragment = new ContactDialogFragment();
        callback = listener;
        Bundle bundle = new Bundle();
        bundle.putParcelable("contactDetails", contactDetails);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener leaves in place whatever newInstance stored.
        if (activity instanceof ContactActionListener) {
            callback = (ContactActionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context dialogContext = new ContextThemeWrapper(getActivity(), R.style.custom_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        // ContactDetails is Parcelable, so it is restored with the arguments bundle when the
        // fragment is recreated.
        ContactDetails contactDetails = (ContactDetails) getArguments()
                .getParcelable("contactDetails");

        ArrayList<PhoneNumberEntry> arrayOfPhoneNumberEntry = new ArrayList<PhoneNumberEntry>();
        PhoneNumberEntry phoneNumberEntry = new PhoneNumberEntry(contactDetails.phoneNumber,
                contactDetails.typeLabel);
        arrayOfPhoneNumberEntry.add(phoneNumberEntry);
        // The adapter keeps the callback value as it is at this moment; if it is null, taps on the
        // rows do nothing.
        ContactActionAdapter pNumberEntryAdapter = new ContactActionAdapter(getActivity(),
                android.R.layout.simple_list_item_1, arrayOfPhoneNumberEntry, callback);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        TextView titleText = (TextView) titleView.findViewById(R.id.contact_title);
        // Both title views are null-checked, so a dialog_title layout that lacks either id still
        // builds.
        if (titleText != null) {
            titleText.setText(contactDetails.displayName);
        }
        ImageView iconView = (ImageView) titleView.findViewById(R.id.contact_icon);
        if (iconView != null) {
            // The photo is looked up from the phone number here.
            iconView.setImageDrawable(ContactDetails.loadPhoto(contactDetails.phoneNumber));
        }
        builder.setCustomTitle(titleView);

        View listContactView = inflater.inflate(R.layout.list_contact_info, null);
        ListView listView = (ListView) listContactView.findViewById(R.id.list_view);
        listView.setAdapter(pNumberEntryAdapter);
        builder.setView(listContactView);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Dialog);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog is null when the fragment is not shown as a dialog; otherwise a tap
            // outside dismisses it, in line with the setCancelable(true) that ContactShelf sets.
            dialog.setCanceledOnTouchOutside(true);
        }
    }
}
