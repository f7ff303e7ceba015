/*
 * Shows the tutorial page for automatic drive detection, with a toggle that starts from the stored
 * preference. Turning the toggle on enables the lock rules. Turning it off either disables them at
 * once or, when parent mode is enabled, first needs a confirmation dialog. Each accepted change
 * asks the host TutorialFragmentActivity to move to the next page the next time it resumes.
 */
package com.fenlazo.dwd.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.fenlazo.dwd.LockService;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class AutoDriveDetectFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kept as a field so the dialog's cancel callback can set the toggle back.
     */
    ToggleButton autoDriveToggle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.auto_drive_detect_fragment, container, false);

        autoDriveToggle = (ToggleButton) view.findViewById(R.id.autoDriveDetectOnOffBtn);

        PreferenceStore pref = PreferenceStore.getInstance(getContext());
        // The stored state is applied before the listener is attached, so the first display does
        // not count as a user change.
        autoDriveToggle.setChecked(pref.getAutoDriveDetectEnabled());

        autoDriveToggle.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.autoDriveDetectOnOffBtn) {
            if (isChecked) {
                LockService.setLockRulesEnabled(getContext(), true);
            } else {
                // In parent mode, switching detection off needs confirmation. The early return
                // holds the page until the dialog answers.
                if (DeviceUtils.isParentModeEnabled(getContext())) {
                    showParentModeDialog();
                    return;
                } else {
                    disableLockService();
                }
            }
            requestAdvanceOnResume();
        }
    }

    private void showParentModeDialog() {
        ParentModeSetupHandler parentModeSetupHandler = new ParentModeSetupHandler(getContext(), new ParentModeSetupHandler.DialogListener() {
            @Override
            public void onDialogConfirmed(ParentModeSetupHandler.DialogType dialogType, String tag) {
                // Only a confirmed MAKE_CHANGE dialog turns the lock rules off and lets the
                // tutorial advance.
                if (dialogType == ParentModeSetupHandler.DialogType.MAKE_CHANGE) {
                    disableLockService();
                    requestAdvanceOnResume();
                }
            }

            @Override
            public void onDialogCancelled(ParentModeSetupHandler.DialogType dialogType, String tag) {
                // The listener is still attached, so this call runs onCheckedChanged again with
                // true. That enables the lock rules and requests the advance, just as switching on
                // by hand would.
                autoDriveToggle.setChecked(true);
            }
        });

        parentModeSetupHandler.showDialog(ParentModeSetupHandler.DialogType.MAKE_CHANGE);
    }

    private void disableLockService() {
        LockService.setLockRulesEnabled(getContext(), false);
    }

    private void requestAdvanceOnResume() {
        // The cast expects this fragment to be hosted only by TutorialFragmentActivity.
        TutorialFragmentActivity activity = (TutorialFragmentActivity) getActivity();
        activity.setAdvanceOnResume(true);
    }
}
