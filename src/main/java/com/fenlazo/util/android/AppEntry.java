/*
 * Application subclass that sets up process-wide state when the app starts. onCreate records the
 * start time and application context, starts VersionLoader on its own thread to fill the version
 * fields, and sets the log tag. It then installs CrashHandler. After super.onCreate it loads
 * property files into Conf, applies log settings, calls the onReady hook and runs StartupTasks.
 * The statics it sets (context, version strings, properties, dialog helper) are exposed through
 * static getters and only hold real values once onCreate has run.
 */
package com.fenlazo.util.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.fenlazo.util.debug.DebugReceiver;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppEntry extends Application
{
    public static String appPackage;

    /**
     * Stays empty until VersionLoader finishes; then holds "<versionCode>/<versionName> <first
     * line of VERSION.txt>".
     */
    private static String versionInfo = "";
    public static int versionCode;
    public static String versionName;
    private static String buildTag = "";


    public static String getVersionInfo() {
        return versionInfo;
    }

    private static Context appContext;

    /**
     * elapsedRealtime in milliseconds, taken at the start of onCreate.
     */
    private static long startTime = 0;
    public static Context getAppContext() { return AppEntry.appContext; }


    /**
     * Runs once on a background thread started by onCreate and writes the static version fields;
     * onCreate does not join the thread, so readers see the initial values until run completes.
     */
    private static class VersionLoader implements Runnable {

        private Context context;

        public VersionLoader(Context context) {
            this.context = context;
        }

        public void run() {
            BufferedReader reader = null;
            InputStreamReader isReader = null;

            String versionText = "unknown";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                                              context.getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = -99;
                versionName = "NameNotFoundException";
            }

            // VERSION.txt is looked up on the class path first and only then in the APK assets; if
            // neither has it, versionText stays "unknown".
            InputStream is = context.getClassLoader().getResourceAsStream("VERSION.txt");
            if(is == null) {
                try {
                    is = context.getResources().getAssets().open("VERSION.txt");
                } catch (IOException e) {
                }
            }

            if(is != null) {
                try {
                    isReader = new InputStreamReader(is);
                    reader = new BufferedReader(isReader);
                    String firstLine = reader.readLine();
                    // An empty file keeps "unknown".
                    if (firstLine != null) versionText = firstLine;
                } catch (IOException e) {
                } finally {
                    // Errors while closing are ignored, and each close is attempted on its own.
                    if(reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                    if(isReader != null) {
                        try {
                            isReader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }


            // Example: versionCode 12, versionName "1.4" and a first line "build 77 (b)" give
            // "12/1.4 build 77 (b)".
            versionInfo = versionCode + "/" + versionName + " " + versionText;

            // Finds the first single letter or nonzero digit in parentheses; group() returns the
            // whole match, so buildTag keeps the parentheses, e.g. "(b)".
            Pattern pattern = Pattern.compile("\\(([a-zA-Z1-9])\\)");
            Matcher matcher = pattern.matcher(versionText);
            if (matcher.find())
            {
                buildTag = matcher.group();
            }
        }
    }


    private static Properties properties;

    private static ErrorReporter logger = null;

    private static DialogHelper dialogHelper = null;

    /**
     * Returns the label the package manager reports for appPackage. It returns "?" unless
     * appContext and appPackage are both set, and "??" when the package cannot be found.
     */
    public static String getAppLabel() {
        String res = "?";
        if(appContext != null  &&  appPackage != null) {
            try {
                final PackageManager pm = appContext.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(appPackage, 0);
                CharSequence appLabel = pm.getApplicationLabel(ai);
                res = "" + appLabel;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("own package not found");
                res = "??";
            }
        }
        return res;
    }

    /**
     * Reads the LOGGING_NAME meta-data string from the manifest; any exception, including a
     * NullPointerException when the application has no meta-data bundle, yields null.
     */
    public String getLoggingName() {
        String loggingName = null;

        try {
            loggingName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.fenlazo.resource.LOGGING_NAME");
        } catch (Exception e) {}

        return loggingName;
    }

    @Override
    public void onCreate() {

        startTime = SystemClock.elapsedRealtime();
        Log.i("FenlaZoApplication.onCreate() uptime: " + SystemClock.uptimeMillis() + " elapsedRealtime: " +
                startTime);

        // Must be set before VersionLoader and getAppLabel below, which both use it.
        appContext = getApplicationContext();


        // Debug mode is on whenever the qatools package is installed on the device.
        boolean debugMode = PackageUtils.isPackageInstalled(this, "com.fenlazo.qatools");
        Thread versionThread = new Thread(new VersionLoader(appContext));
        versionThread.start();

        // Only replaces a tag that is still the default. The manifest logging name wins over the
        // app label, and spaces are stripped, so "My App" becomes "MyApp".
        if (Log.isDefaultTag()) {
            String loggingName = getLoggingName();
            if (loggingName == null) loggingName = getAppLabel();
            Log.setTag(loggingName.replaceAll(" ", ""));
        }

        DebugReceiver.init(this);

        Log.i("Setting default uncaught exception handler to " + CrashHandler.class.getName());
        Thread.setDefaultUncaughtExceptionHandler(
            new CrashHandler());

        // Debug mode turns on Log.extraInfo and puts the package name at the start of the start-up
        // log line.
        if ( ! debugMode) {
            Log.extraInfo = false;

            Log.i("onCreate() app Version: " + versionInfo);
        } else {
            Log.extraInfo = true;
            Log.i(appPackage + " onCreate() [DEBUG=true] app Version: " + versionInfo);
        }

        super.onCreate();

        // Properties are loaded before onReady so an overriding subclass can read Conf values
        // there.
        loadProperties();
        onReady();

        StartupTasks.run();
    }

    /**
     * Empty hook for subclasses, called from onCreate after properties and log settings are in
     * place.
     */
    public void onReady() { }

    /**
     * Installs the device priority keys, then the merged property files, into Conf. The file list
     * comes from a string-array resource whose id is stored in PROPERTY_FILE_LIST meta-data. Any
     * failure to find it (no meta-data, id 0, missing resource) falls back to the five default
     * names. IO and runtime errors while loading are logged, and setBuiltinProperties and
     * applyLogSettings are then skipped.
     */
    private void loadProperties() {
        reportDeviceInfo();
        String[] filenames = null;
        try {
            final PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int buildResId = appInfo.metaData.getInt("com.fenlazo.resource.PROPERTY_FILE_LIST");
            filenames = getResources().getStringArray(buildResId);
        } catch(Exception e) {}

        if(filenames == null) {
            filenames = new String[5];
            int idx = 0;
            filenames[idx++] = "local.properties";
            filenames[idx++] = "automation.properties";
            filenames[idx++] = "subtype.properties";
            filenames[idx++] = "prod.properties";
            filenames[idx++] = "app.properties";
        }

        try {
            properties = loadPropertyFiles(filenames);
            Conf.setBuiltinProperties(properties);
            applyLogSettings();
        } catch (IOException e) {
            Log.e("Error creating application properties", e);
        } catch (RuntimeException e) {
            Log.e("Error creating application properties", e);
        }
    }

    /**
     * Registers eight keys, from coarse to specific, e.g. "sdk30" up to "manuM@modelX@sdk30@os11";
     * Conf gets them as priority keys before setBuiltinProperties runs.
     */
    private void reportDeviceInfo() {
        ArrayList<String> deviceKeys = new ArrayList<String>(7);
        deviceKeys.add("sdk" + Build.VERSION.SDK_INT);
        deviceKeys.add("sdk" + Build.VERSION.SDK_INT + "@os" + Build.VERSION.RELEASE);
        deviceKeys.add("manu" + Build.MANUFACTURER);
        deviceKeys.add("manu" + Build.MANUFACTURER + "@sdk" + Build.VERSION.SDK_INT);
        deviceKeys.add("manu" + Build.MANUFACTURER + "@model" + Build.MODEL);
        deviceKeys.add("manu" + Build.MANUFACTURER + "@model" + Build.MODEL + "@sdk" + Build.VERSION.SDK_INT);
        deviceKeys.add("manu" + Build.MANUFACTURER + "@model" + Build.MODEL + "@sdk" + Build.VERSION.SDK_INT +
                                 "@os" + Build.VERSION.RELEASE);
        deviceKeys.add("manu" + Build.MANUFACTURER + "@model" + Build.MODEL + "@fingerprint" + Build.FINGERPRINT);
        Conf.setPriorityKeys(deviceKeys);

    }

    /**
     * Merges the asset property files. A name with no matching asset is skipped, while any other
     * IOException propagates to loadProperties.
     */
    private Properties loadPropertyFiles(String[] filenames) throws IOException {
        Properties returnProperties = new Properties();

        // Loaded from last to first, so files earlier in the list override later ones.
        for(int idx = filenames.length - 1; idx >= 0; --idx) {
            String filename = filenames[idx];
            try {
                InputStream is = getAssets().open(filename);
                returnProperties.load(is);
                is.close();
            } catch (FileNotFoundException e) {
            }
        }

        // The override file is read only when the merged assets set allow_prop_override_file to
        // true; it loads last, so its keys beat those of every asset.
        final boolean allowPropOverrideFile = Conf.getBooleanQuietly(returnProperties.getProperty("allow_prop_override_file"), false);
        if(allowPropOverrideFile) {
            // Path is /data/local/tmp/ll/<appPackage>.properties; if the file is absent it is
            // skipped without a message.
            final File propFile = new File("/data/local/tmp/ll", appPackage + ".properties");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(propFile);
                returnProperties.load(fis);
                // avoid_toast is read after the override load, so the override file itself can
                // suppress the warning toast.
                final boolean avoidToast = Conf.getBooleanQuietly(returnProperties.getProperty("avoid_toast"), false);
                if( ! avoidToast) {
                    Toaster.show(this,
                        "!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "LOADED DEBUG PROPERTIES FROM\n" +
                        propFile +
                        "!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!\n" +
                        "!!!!!!!!!!!!!!!!!!!!!!\n");
                }
            } catch (FileNotFoundException e) {
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) { }
                }
            }
        }

        return returnProperties;
    }

    /**
     * A negative log.where.spacing becomes its absolute value with pad_invert -1, so -8 gives
     * spacing 8, inverted; 0 or a positive value keeps pad_invert 1.
     */
    private void applyLogSettings() {
        int logWhereSpacing = Conf.getInt("log.where.spacing", 0);
        if(logWhereSpacing < 0) {
            logWhereSpacing = -logWhereSpacing;
            Log.pad_invert = -1;
        } else {
            Log.pad_invert = 1;
        }
        Log.logWhereSpacing = logWhereSpacing;
        Log.setLogLevel(Conf.getString("log.level", "INFO"));
    }

    /**
     * Both report methods do nothing while logger is null.
     */
    public static void logMessage(String message) {
        if (logger != null) logger.report(message);
   }

   public static void logError(Throwable e, String message) {
       if (logger != null) logger.report(e, message);
   }

    public static void setDialogHelper(DialogHelper newHelper) {
        dialogHelper = newHelper;
    }

    /**
     * Creates a default DialogHelper on first use, under synchronization; setDialogHelper lets
     * callers install another one.
     */
    public  static synchronized DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            setDialogHelper(new DialogHelper());
        }
        return dialogHelper;
    }

}
