/*
 * Shows the tutorial page for choosing VIP contacts. The button opens AddContactActivity, unless
 * parent mode is enabled with the STRICT drive experience. In that case the user must first
 * confirm a MAKE_CHANGE dialog. Before opening the picker, the page asks the host activity to
 * advance on return. The host clears that request if the picker's result comes back OK.
 */
package com.fenlazo.dwd.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenlazo.dwd.red.AddContactActivity;
import com.fenlazo.dwd.red.admin.ParentModeConstants;
import com.fenlazo.dwd.red.admin.ParentModeSetupHandler;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class VipContactFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        View view = inflater.inflate(R.layout.vip_contact_fragment, container, false);
        Button btnVipContactChoose = (Button) view.findViewById(R.id.btnVipContactChoose);
        btnVipContactChoose.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnVipContactChoose:
                // A restricted setup routes the click through the confirmation dialog, and every
                // other setup opens the picker directly.
                if (needsParentModeSetup()) {
                    showParentModeSetup();
                } else {
                    openContactPicker();
                }
        }
    }

    private boolean needsParentModeSetup() {
        // Both conditions must hold: parent mode enabled and the STRICT drive experience. Any
        // other drive experience skips the dialog.
        return  DeviceUtils.isParentModeEnabled(getContext()) &&
                PreferenceStore.getInstance(getContext()).getCustomizeDriveExperience()
                        == ParentModeConstants.CustomizeDriveExperience.STRICT;
    }

    private void showParentModeSetup() {
        ParentModeSetupHandler parentModeSetupHandler = new ParentModeSetupHandler(getContext(), new ParentModeSetupHandler.DialogListener() {
            @Override
            public void onDialogConfirmed(ParentModeSetupHandler.DialogType dialogType, String tag) {
                // Only a confirmed MAKE_CHANGE dialog opens the picker. Cancelling leaves the page
                // as it is.
                if (dialogType == ParentModeSetupHandler.DialogType.MAKE_CHANGE) {
                    openContactPicker();
                }
            }

            @Override
            public void onDialogCancelled(ParentModeSetupHandler.DialogType dialogType, String tag) {
                // not used
            }
        });

        parentModeSetupHandler.showDialog(ParentModeSetupHandler.DialogType.MAKE_CHANGE);
    }

    private void openContactPicker() {
        TutorialFragmentActivity activity = (TutorialFragmentActivity) getActivity();
        // The flag is set before the picker starts, so it is already pending when the activity
        // resumes after the picker closes.
        activity.setAdvanceOnResume(true);

        Intent intent = new Intent(getContext(), AddContactActivity.class);
        // The activity starts the picker, so the result for request code 101 goes to
        // TutorialFragmentActivity.onActivityResult and not to this fragment.
        getActivity().startActivityForResult(intent, 101);
    }
}
