/*
 * Shows the first, static tutorial page. It inflates its layout without attaching it, because the
 * pager adds the view itself.
 */
package com.fenlazo.dwd.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class FirstRunFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.first_run_fragment, container, false);
    }
}
