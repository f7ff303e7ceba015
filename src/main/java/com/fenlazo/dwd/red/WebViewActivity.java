/*
 * Shows a bundled HTML page in a WebView, chosen by the integer extra
 * WebViewActivity.EXTRA_SCREEN_ID. Only 101, the value the settings screen sends, maps to a page,
 * the terms file; other values load nothing. A progress dialog covers loading and closes when the
 * page finishes, and cancelling it ends the activity. Back and the up arrow both finish the
 * screen.
 */
package com.fenlazo.dwd.red;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlazo.dwd.utils.DeviceUtils;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

/**
 * Activity to open the Terms of Services document
 */
public class WebViewActivity extends Activity {
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		webView = (WebView) findViewById(R.id.wvContents);
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is missing, and 0 matches no case, so nothing is loaded.
		int screenId = extras.getInt("WebViewActivity.EXTRA_SCREEN_ID");
		switch (screenId) {
			case 101: loadPage("file:///android_asset/terms_of_service.html"); break;
		}
        if (DeviceUtils.hasActionBar()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

	}
	
	private void loadPage(String url) {
	  final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...", true);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          finish();
        }
      });

		// The client is set before loadUrl, so the callback that dismisses the dialog is in place
		// for this load.
		webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
              dialog.dismiss();
            }
        });
		webView.loadUrl(url);
		dialog.show();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
}
