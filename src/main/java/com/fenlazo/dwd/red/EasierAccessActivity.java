/*
 * Shows a fixed "Easier Access" screen inside the base action-bar layout, hides the search and
 * done buttons, and sets the title itself. Its done and search callbacks do nothing, and its
 * title, hint and search-watcher methods return null, because this screen offers neither search
 * nor done.
 */
package com.fenlazo.dwd.red;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

/**
 * <p>
 * This class shows the "Easier Access" screen.
 * </p>
 * 
 */
public class EasierAccessActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LinearLayout generalCommonActivityMainLayout = (LinearLayout) findViewById(R.id.llActionBarActivity);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View easierAccessLayout = mInflater.inflate(R.layout.easier_access,
                null);

        generalCommonActivityMainLayout.addView(easierAccessLayout);

        // With both buttons hidden, the empty onDonePressed and onSearchClosed are not expected to
        // be reached from them.
        hideSearchButton();
        hideDoneButton();

        // The title is set directly here, because getTitleText returns null for this screen.
        final TextView title = (TextView) generalCommonActivityMainLayout.findViewById(R.id.tvTitle);
        title.setText(R.string.easier_access_activity_title);
    }

    @Override
    public void onDonePressed() {
    }

    @Override
    public void onSearchClosed() {
    }

    @Override
    public TextWatcher createSearchWatcher() {
        return null;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public String getSearchHint() {
        return null;
    }

}
