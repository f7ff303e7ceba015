package com.fenlazo.util.android;

import android.content.Context;

import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.Timestamps;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final int MAX_THROWABLE_DEPTH = 7;

	/**
	 * Causes are written before the throwable that wraps them. Each gets its own "Caused by: "
	 * prefix, so nesting stacks prefixes, e.g. "Caused by: Caused by: C".
	 */
	public static void appendThrowable(StringBuilder sb, int depth, Throwable throwable) {
        Throwable cause = throwable.getCause();
        if (cause != null) {
        	sb.append("Caused by: ");
            appendThrowable(sb, depth + 1, cause);
            sb.append("\n");
        }
        sb.append(throwable);
        // The walk covers the whole cause chain. Only frames are dropped: depths 0 to 7 list
        // frames, depth 8 and deeper get a truncation line.
        if (depth > MAX_THROWABLE_DEPTH) {
        	Log.w("Max Throwable depth (" + MAX_THROWABLE_DEPTH + ") exceeded, truncating stack trace");
        	sb.append("\n");
        	sb.append("   ... (truncated)");
        } else {
	        StackTraceElement[] elements = throwable.getStackTrace();
	        for (int i = 0; i < elements.length; i++) {
	        	sb.append("\n");
	        	sb.append("   at ");
	        	sb.append(elements[i].toString());
	        }
        }
    }

	public static void appendThrowable(StringBuilder sb, Throwable throwable) {
		appendThrowable(sb, 0, throwable);
    }

    public static String getStackTraceText(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        appendThrowable(sb, throwable);
        return sb.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            final String stackTrace = getStackTraceText(ex);
            // Log.where(0, ex) gives the location of the throw. It is bracketed for the report
            // text.
            final String where = "[" + Log.where(0, ex) + "]";
            final String timestamp = Timestamps.format(Timestamps.now());
            final String popupTitle = getTitle();
            final String popupMessage = getPopupMessage();
            final String popupButton = getPopupButton();

            // The plain report is built from the thread, location, device, version and time,
            // followed by the stack.
            String report = "UNCAUGHT EXCEPTION IN " + thread + " @ " + where;
            String logMessage = "Caught exception in " + thread + " @ " + where + " " + ex;

            Log.e(logMessage, ex);

            // The hooks fill the popup's title, message and button text. A null popupButton shows an
            // "OK" button.
            if (shouldShowPopup()) {
                Popup.show(popupTitle, popupMessage, popupButton);
            }

            String version = "[" + AppEntry.getVersionInfo() + "]";
            String reportAndFooter = report + " @ " + DeviceInfo.getDeviceDescription(AppEntry.getAppContext())
                  + " @ " + version + " @ " + timestamp + "\n" + stackTrace;
            // When this flag is on, the JSON report replaces the plain-text one entirely.
            if (Conf.getBoolean("format.exceptions.as.json", false)) {
            	reportAndFooter = buildReport("UNCAUGHT EXCEPTION", thread, ex); 
            }
            AppEntry.logError(ex, reportAndFooter);

        } catch (Throwable dammit) {
            Log.e("Exception caught while handling uncaught exception", dammit);
        } finally {
            // always terminate the process, even if reporting failed
            System.exit(-1);
        }

    }

    protected String getTitle() {
        return "Uncaught Exception";
    }

    protected String getPopupMessage() {
        return null;
    }

    protected String getPopupButton() {
        return null;
    }

    /**
     * Subclasses override these hooks. By default no popup is shown.
     */
    protected boolean shouldShowPopup() {
        return false;
    }
    
    /**
     * The report includes the device id and phone number. Without READ_PHONE_STATE these come out
     * as "android_id" and "".
     */
    public static String buildReport(String type, Thread thread, Throwable ex) {
        Context context = AppEntry.getAppContext();
        String stack = getStackTraceText(ex);
        String exception = ex.getMessage();
        String where = Log.where(0, ex);
        String timestamp = Timestamps.format(Timestamps.now());
        String version = AppEntry.getVersionInfo();
        String device = DeviceInfo.getDeviceDescription(context);
        String deviceId = DeviceInfo.getDeviceId(context);
        String phone = DeviceInfo.getPhoneNumber(context);
        String operator = DeviceInfo.getNetworkOperatorName(context);
        String timezone = DeviceInfo.getTimeZoneInfo();
        return "{ "
        	+ quote("type_") + ":" + quote(type) + ", "
        	+ quote("version_") + ":" + quote(version) + ", "
        	+ quote("device_") + ":" + quote(device) + ", "
        	+ quote("deviceId_") + ":" + quote(deviceId) + ", "
        	+ quote("phoneNumber_") + ":" + quote(phone) + ", "
        	+ quote("operator_") + ":" + quote(operator) + ", "
        	+ quote("where_") + ":" + quote(where) + ", "
        	+ quote("stacktrace_") + ":" + quote(stack) + ", "
        	+ quote("exceptionMessage_") + ":" + quote(exception) + ", "
        	+ quote("thread_") + ":" + quote(thread.toString()) + ", "
        	+ quote("timestamp_") + ":" + quote(timestamp) + ", "
        	+ quote("timezone_") + ":" + quote(timezone) + " }";        
    }
    
    /**
     * Quotes the value as a JSON string, escaping quotes, backslashes and control characters. A
     * null value becomes "null" in quotes.
     */
    private static String quote(String s) {
    	return JSONObject.quote(String.valueOf(s));
    }
}
