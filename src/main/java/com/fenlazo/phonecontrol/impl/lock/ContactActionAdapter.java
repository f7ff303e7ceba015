/*
 * Renders each phone number of a contact as a list row with a call area and a compose button, and
 * reports a tap on either to the listener passed in, along with the number and CALL or MESSAGE.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.phonecontrol.R;
import com.fenlazo.util.java.PhoneNumbers;

import java.util.ArrayList;

class ContactActionAdapter extends ArrayAdapter<PhoneNumberEntry> {
    private ArrayList<PhoneNumberEntry> entries;
    private Context context;
    /**
     * Captured once at construction, so a later change to ContactDialogFragment.callback does not
     * reach this adapter; it may be null, in which case taps do nothing.
     */
    private ContactDialogFragment.ContactActionListener listener;

    public ContactActionAdapter(Context activity, int textViewResourceId,
            ArrayList<PhoneNumberEntry> entries, ContactDialogFragment.ContactActionListener callback) {
        super(activity, textViewResourceId, entries);
        this.entries = entries;
        this.context = activity;
        this.listener = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row from the list is reused as is; only a null convertView inflates a new
        // row, without a parent.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.call_message, null);
        }
        final PhoneNumberEntry phoneNumberEntry = entries.get(position);
        // A null entry leaves the row with whatever text and listeners it already had, which
        // matters for recycled rows.
        if (phoneNumberEntry != null) {
            TextView textView = (TextView) row.findViewById(R.id.separator_tv);
            textView.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));

            textView = (TextView) row.findViewById(R.id.number);
            textView.setText(PhoneNumbers.formatStyled(phoneNumberEntry.number, 1));

            textView = (TextView) row.findViewById(R.id.number_type);
            textView.setText(phoneNumberEntry.numberType);

            // One listener serves both views and tells them apart by id: compose_btn sends
            // MESSAGE, dialer_layout sends CALL, and any other id is ignored.
            View.OnClickListener onclickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener == null) return;
                    if (v.getId() == R.id.compose_btn) {
                        listener.onContactAction(phoneNumberEntry.number,
                                SelectedContactType.MESSAGE);
                    } else if (v.getId() == R.id.dialer_layout) {
                        listener.onContactAction(phoneNumberEntry.number,
                                SelectedContactType.CALL);
                    }
                }
            };

            RelativeLayout dialerLayout = (RelativeLayout) row.findViewById(R.id.dialer_layout);
            dialerLayout.setClickable(true);
            dialerLayout.setOnClickListener(onclickListener);

            ((ImageView) row.findViewById(R.id.compose_btn)).setOnClickListener(onclickListener);
        }
        return row;
    }
}
