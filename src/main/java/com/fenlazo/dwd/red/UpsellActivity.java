package com.fenlazo.dwd.red;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

/**
 * Activity that links to the store page of the app
 */ 
public class UpsellActivity extends BaseActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate has already set the layout holding llActionBarActivity, and this page
		// is added into it.
		LinearLayout base = (LinearLayout) findViewById(R.id.llActionBarActivity);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.upsell, null);
		base.addView(view);
		
		// These calls must follow super.onCreate, which decides between the native bar and the
		// custom bar.
		hideSearchButton();
		hideDoneButton();
		
		// Set the page specific title
	    TextView title = (TextView)base.findViewById(R.id.tvTitle);
	    // The title is set directly here because getTitleText returns null.
	    title.setText(R.string.upsell_activity_title);
	}
	
	@Override
	public TextWatcher createSearchWatcher() {
		// Not needed
		return null;
	}

	@Override
	public void onSearchClosed() {
		// Not Needed
	}

	@Override
	public void onDonePressed() {
		// Not Needed
	}

    @Override
    public String getTitleText() {
        return null;
    }
    
    @Override
    public String getSearchHint() {
        return null;
    }
	
	public void downloadApp(View v) {
		// startActivity throws ActivityNotFoundException when no app handles market: links; the
		// tap then does nothing.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenlazo.sdf")));	
		} catch (ActivityNotFoundException e) {
		}
	}
}
