/*
 * Fills each row of a message list from an SMSRecord. The row layout is inflated only when
 * ListView offers no recycled view; then the row's body and sent-time text views are set from the
 * record at that position.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlazo.phonecontrol.Resources2.Id;
import com.fenlazo.phonecontrol.Resources2.Layout;

import java.util.ArrayList;

/**
 * An array adapter that renders SMSRecord entries in a non-clickable list
 */
class SmsListAdapter extends ArrayAdapter<SMSRecord> {

    private ArrayList<SMSRecord> records;
    private Context context;

    public SmsListAdapter(Context context, int textViewResourceId,
            ArrayList<SMSRecord> objects) {
        super(context, textViewResourceId, objects);
        // This is the same list the superclass holds, so getView reads the very entries the
        // adapter counts.
        records = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(Layout.message_club, null);
        }
        SMSRecord record = records.get(position);

        if(record != null) {
            TextView content = (TextView) v.findViewById(Id.sms_content);
            TextView sentTime = (TextView) v.findViewById(Id.sent_time);
            content.setText(record.body);
            sentTime.setText(record.sentTime);
        }
        return v;
    }
    
    /**
     * Disable clicking on list elements
     */
    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position, together with areAllItemsEnabled returning false,
        // keeps rows from being selected or clicked.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
