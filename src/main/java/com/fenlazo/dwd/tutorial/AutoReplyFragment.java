/*
 * Shows the tutorial page for auto-reply, with a toggle bound to the stored auto-response setting.
 * Each user change is saved to PreferenceStore and reported through ServiceLauncher as an on or
 * off event.
 */
package com.fenlazo.dwd.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fenlazo.dwd.model.EventType;
import com.fenlazo.dwd.network.ServiceLauncher;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class AutoReplyFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.auto_reply_fragment, container, false);

        ToggleButton autoReplyToggle = (ToggleButton) view.findViewById(R.id.autoReplyTB);
        // The state is set before the listener is attached, so restoring it does not save the
        // value again or send an event.
        autoReplyToggle.setChecked(PreferenceStore.getInstance(getContext()).isAutoResponseEnabled());
        autoReplyToggle.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.autoReplyTB) {
            // The preference is saved before the event notification goes out, and both follow the
            // same isChecked value.
            PreferenceStore.getInstance(getContext()).setAutoResponseEnabled(isChecked);
            ServiceLauncher.sendEventNotification(getContext(), isChecked ? EventType.AUTO_REPLY_ON : EventType.AUTO_REPLY_OFF);
        }
    }
}
