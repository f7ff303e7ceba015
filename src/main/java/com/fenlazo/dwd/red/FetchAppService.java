package com.fenlazo.dwd.red;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.fenlazo.dwd.model.PhoneApp;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.debug.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * FetchAppService is an {@link IntentService} subclass that fetches the installed applications
 * and sends them back through the {@link ResultReceiver} passed with the intent.
 */
public class FetchAppService extends IntentService {

    /**
     * Constructs a FetchAppService instance.
     */
    public FetchAppService() {
        // The name passed to super names the worker thread.
        super(FetchAppService.class.getName());
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = null;        
        List<PhoneApp> apps = null;
        Bundle appBundle = null;
        appBundle = new Bundle();
        // Lets the PhoneApp parcelables in the bundle be unmarshalled with this app's classes.
        appBundle.setClassLoader(getClassLoader());
        apps = queryApps(intent);

        // The app list is stored under the same key name as the receiver extra, and the receiving
        // side must read it from there. For a null intent or another action, the value is null.
        appBundle.putParcelableArrayList("EXTRA_RESULT_RECEIVER", (ArrayList) apps);
        receiver = intent.getParcelableExtra("EXTRA_RESULT_RECEIVER");
        // Result code 0 is sent whether or not any apps were found.
        receiver.send(0, appBundle);
    }

    /**
     * This method returns the list of all installed apps.
     * @param intent
     *            the intent requesting for loading apps.
     * @return the list of applications fetched from the system.
     */
    public List<PhoneApp> queryApps(Intent intent) 
    {
        if (intent == null) 
        {
            Log.w("FetchChildService: no intent, returning without anything to handle");
            return null;
        } 
        else if ("com.fenlazo.dwd.red.data.action.FETCH_ALL_CHILDREN".equals(intent.getAction())) {
            return DeviceUtils.getInstalledApps(this);
        }
        return null;
    }
}
