/*
 * Reports the phone's current cell identity as a string extra through a caller-supplied
 * PendingIntent, both from a repeating alarm and from a telephony listener. startCellPolling
 * stores that PendingIntent in a static field, sets the alarm, and broadcasts a setup action back
 * to this receiver so onReceive registers the listener. Poll and listener paths use the CellInfo
 * list where available and the older CellLocation otherwise. All reports funnel into
 * sendCellString, which uses static state to drop a repeat of the same cell string within a
 * configurable window. stopCellPolling cancels the alarm, unregisters the listener and clears the
 * stored PendingIntent.
 */
package com.fenlazo.phonecontrol.drivedetect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.debug.AssertionReporter;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.debug.SpeechQueue;
import com.fenlazo.util.java.Conf;

import java.util.List;

/** Schedule regular polling of cell tower changes
 *
 */
public class CellPoller extends BroadcastReceiver {
    /**
     * Where cell strings are delivered; set by startCellPolling, cleared by stopCellPolling, and
     * read by the alarm path and the listener, so reports made while it is null are dropped.
     */
    private static PendingIntent pollIntent = null;

    private static PendingIntent createPollIntent(Context ctx) {
        // create the pending intent used to trigger the cell id check
        Intent pollCellIntent = new Intent("com.fenlazo.v3client.POLL_CELL");
        pollCellIntent.setComponent(new ComponentName(ctx, CellPoller.class));
        // Request code 0 and the same action and component give the same PendingIntent on each
        // call, which is what lets the cancel calls in start and stop match the alarm set earlier.
        return PendingIntent.getBroadcast(ctx, 0, pollCellIntent, 0);
    }

    /**
     * Start intents to poll cell ID
     * @param ctx Context
     * @param detectIntermittent Interval between checks, -1 to disable
     * @param pollIntent Intent to launch with the cell id string, if availability changes
     */
    public static void startCellPolling(Context ctx, long detectIntermittent, PendingIntent pollIntent) {
        // register the intent to send back the info
        CellPoller.pollIntent = pollIntent;

        // add an alarm to poll the phone at regular intervals
        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pollCellIntent = createPollIntent(ctx);
        // Clears any alarm and token from an earlier start so repeated calls leave only one
        // repeating alarm.
        alarm.cancel(pollCellIntent);
        // The token is cancelled here, so the alarm below needs a fresh one from createPollIntent
        // rather than reusing this object.
        pollCellIntent.cancel();

        if(detectIntermittent != -1) {
            // First poll fires 500 ms from now, then every detectIntermittent ms; with -1 no alarm
            // is set but the listener is still set up.
            long firstCheckTime = SystemClock.elapsedRealtime() + 500;
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstCheckTime,
                    detectIntermittent, createPollIntent(ctx));
            // Integer division: 30000 ms is spoken as 30 seconds, 1500 ms as 1 seconds.
            SpeechQueue.speakIfEnabled("Set up cell id polling " + detectIntermittent / 1000 + " seconds");
        }

        // Runs whether or not polling is enabled, so cell changes are still reported by the
        // listener alone.
        scheduleCellListenerSetup(ctx);
    }

    /**
     * Stop the intents to poll cell ID
     * @param ctx Context
     */
    public static void stopCellPolling(Context ctx, PendingIntent checkIntent) {
        // stop sending the repeating alarm
        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pollCellIntent = createPollIntent(ctx);
        // Same request code and intent as createPollIntent in startCellPolling, so this matches
        // and removes that repeating alarm.
        alarm.cancel(pollCellIntent);
        pollCellIntent.cancel();

        // remove any cell listeners
        if(cellListener != null) {
            TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all callbacks; cellListener itself stays non-null and is reused by
            // a later registerCellListener.
            tm.listen(cellListener, PhoneStateListener.LISTEN_NONE);
        }

        // done, nowhere to log this any more
        CellPoller.pollIntent = null;
    }

    /**
     * Handles the cell poll and the listener setup actions.
     * @param ctx
     * @param intent
     */
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // detect when intent received
        String action = intent.getAction();

        if("com.fenlazo.v3client.POLL_CELL".equals(action)) {
            // Uses the static pollIntent, so an alarm firing after stopCellPolling still polls but
            // nothing is sent.
            pollCell(ctx, pollIntent);
        } else if ("com.fenlazo.v3client.SETUP_CELL_LISTENER".equals(action)) {
            // Reached from scheduleCellListenerSetup's broadcast.
            registerCellListener(ctx);
            SpeechQueue.speakIfEnabled("Set up cellid listener");
        }
    }

    /**
     * Deduplication state shared by every report path: the last cell string sent and its
     * elapsedRealtime time.
     */
    private static String lastCellString = "";
    private static long lastReportTime = 0L;

    /**
     * Check for change in cell ID location and report it
     * @param ctx Context
     */
    public static void pollCell(Context ctx, PendingIntent pendingIntent) {
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation loc = tm.getCellLocation();

        if(loc != null) {
            // Only asked for when a location is present; a resulting change arrives through
            // CellStateListener.onCellLocationChanged.
            CellLocation.requestLocationUpdate();
        }

        List<CellInfo> cellInfos = null;
        // getAllCellInfo exists from API 17; the POLL_CELL_INFO setting, default true, can force
        // the older CellLocation path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Conf.getBoolean("POLL_CELL_INFO", true)) {
            cellInfos = tm.getAllCellInfo();
        }

        // A null or empty CellInfo list falls back to the CellLocation, which may itself be null.
        if (cellInfos == null || cellInfos.size() == 0) reportCellLocation(ctx, loc, pendingIntent);
        else reportCellInfos(ctx, cellInfos, pendingIntent);
    }

    public static void reportCellInfos(Context ctx, List<CellInfo> cellInfos, PendingIntent pendingIntent) {
        if (cellInfos != null) {
            for (CellInfo ci : cellInfos) {
                // Each cell in the list, serving or neighbouring, is handled separately, so one
                // poll can send several strings.
                if (ci == null) continue;

                String cellInfoStr = null;

                if (ci instanceof CellInfoCdma) {
                    CellInfoCdma cdmaCell = (CellInfoCdma) ci;
                    CellIdentityCdma cIdentity = cdmaCell.getCellIdentity();
                    cellInfoStr = "nid,sid,bid: " + cIdentity.getNetworkId() + "," + cIdentity.getSystemId() + ","
                            + cIdentity.getBasestationId();
                    // Integer.MAX_VALUE is what these identity getters return for an unknown
                    // field; any such cell is skipped without a report.
                    if (cIdentity.getSystemId() == Integer.MAX_VALUE ||
                            cIdentity.getBasestationId() == Integer.MAX_VALUE ||
                            cIdentity.getNetworkId() == Integer.MAX_VALUE) {
                        continue;
                    }

                } else if (ci instanceof CellInfoGsm) {
                    CellInfoGsm gsmCell = (CellInfoGsm) ci;
                    CellIdentityGsm gIdentity = gsmCell.getCellIdentity();

                    cellInfoStr = "mnc,mcc,lac,cid:" + gIdentity.getMnc() + "," + gIdentity.getMcc() + ","
                            + gIdentity.getLac() + "," + gIdentity.getCid();
                    if (gIdentity.getMnc() == Integer.MAX_VALUE || gIdentity.getMcc() == Integer.MAX_VALUE ||
                            gIdentity.getCid() == Integer.MAX_VALUE || gIdentity.getLac() == Integer.MAX_VALUE) {
                        continue;
                    }

                } else if (ci instanceof CellInfoLte) {
                    CellInfoLte lteCell = (CellInfoLte) ci;
                    CellIdentityLte lIdentity = lteCell.getCellIdentity();

                    cellInfoStr = "mnc,mcc,ci,pci:" + lIdentity.getMnc() + "," + lIdentity.getMcc() + ","
                            + lIdentity.getCi() + "," + lIdentity.getPci();

                    if (lIdentity.getMnc() == Integer.MAX_VALUE || lIdentity.getMcc() == Integer.MAX_VALUE ||
                            lIdentity.getCi() == Integer.MAX_VALUE || lIdentity.getPci() == Integer.MAX_VALUE) {
                        continue;
                    }

                } else if (ci instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdmaCell = (CellInfoWcdma) ci;
                    CellIdentityWcdma wIdentity = wcdmaCell.getCellIdentity();

                    cellInfoStr = "WCDMA::mnc,mcc,lac,cid:" + wIdentity.getMnc() + "," + wIdentity.getMcc() + ","
                            + wIdentity.getLac() + "," + wIdentity.getCid();

                    if (wIdentity.getMnc() == Integer.MAX_VALUE || wIdentity.getMcc() == Integer.MAX_VALUE ||
                            wIdentity.getCid() == Integer.MAX_VALUE || wIdentity.getLac() == Integer.MAX_VALUE) {
                        continue;
                    }

                } else {
                    // Any other CellInfo subclass is flagged through AssertionReporter but still
                    // sent, using its toString as the cell string.
                    cellInfoStr = "(" + ci.getClass() + ")" + ci;
                    AssertionReporter.report(cellInfoStr);
                }

                // Only cellInfoStr is put in the extra and used for deduplication; this
                // class-prefixed form is passed along too.
                String cellString = "(" + ci.getClass() + ") " + cellInfoStr;

                // Cells in one list are each compared with the one sent just before, so with cells
                // A then B, B always differs from A and both are sent on every poll.
                sendCellString(ctx, cellString, cellInfoStr, pendingIntent);
            }
        }
    }

    public static void reportCellLocation(Context ctx, CellLocation loc, PendingIntent pendingIntent) {
        // With a null location the string sent is empty, which equals the initial lastCellString,
        // so such a report within the duplicate window after boot is dropped.
        String locClassName = "NULL CellLocation";
        String locInfo = "";

        if(loc!=null) {
            locClassName = loc.getClass().toString();

            if (loc instanceof GsmCellLocation) {
                GsmCellLocation cellLocation = (GsmCellLocation) loc;
                int cid = cellLocation.getCid();
                int lac = cellLocation.getLac();
                // cid -1 is shown as UNKNOWN_CID, otherwise in hex, so 4660 becomes 0x1234; lac -1
                // likewise becomes UNKNOWN_LAC.
                locInfo = "GSM Cell location "
                        + " cid: " + (cid == -1 ? "UNKNOWN_CID" :
                        ("0x" + Integer.toHexString(cid)))
                        + "  lac: " + (lac == -1 ? "UNKNOWN_LAC" : lac);

            } else if (loc instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaLoc = (CdmaCellLocation) loc;
                // 625 / 9e6 equals 1 / 14400, so a raw value of 14400 gives 1.0 and 28800 gives
                // 2.0.
                float lat = (float) (cdmaLoc.getBaseStationLatitude() * 625.0 / 9e6);
                float lon = (float) (cdmaLoc.getBaseStationLongitude() * 625.0 / 9e6);
                // Any other CellLocation subclass leaves locInfo empty, so only its class name is
                // in cellString.
                locInfo = "nid,sid,bid: " + cdmaLoc.getNetworkId() + "," + cdmaLoc.getSystemId() + ","
                        + cdmaLoc.getBaseStationId() + "  lat: " + lat + "  lon: " + lon;
            }
        }

        String cellString = "(" + locClassName + ") " + locInfo;
        sendCellString(ctx, cellString, locInfo, pendingIntent);
    }

    protected static void sendCellString(Context ctx, String cellString, String cellInfoString, PendingIntent pendingIntent) {
        long now = SystemClock.elapsedRealtime();
        // With the default 5000 ms, the same string 3000 ms after the last report is dropped, at
        // 6000 ms it is sent, and a different string is always sent.
        long duplicate_cell_report_time_msec = Conf.getLong("DWD_CELL_DUPDE_LIMIT_MSEC", 5000L);

        // Skip a report of the same cell within the duplicate time limit
        if(now - lastReportTime >= duplicate_cell_report_time_msec || !lastCellString.equals(cellInfoString)) {
            // State is updated even when pendingIntent is null, so a dropped-for-null report still
            // counts for deduplication.
            lastCellString = cellInfoString;
            lastReportTime = now;

            Intent cellIntent = new Intent();
            cellIntent.putExtra("com.fenlazo.extra.CELL_STRING", cellInfoString);

            if(pendingIntent != null) {
                try {
                    // The intent given here is filled into the PendingIntent's own intent, adding
                    // the CELL_STRING extra for the receiver.
                    pendingIntent.send(ctx, 0, cellIntent);
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent is only logged; later reports keep trying it.
                    Log.w("Cxld PI CellPoll?");
                }
            }
        }
    }


    // Asks this receiver to register the cell listener
    public static void scheduleCellListenerSetup(Context ctx) {
        SpeechQueue.speakIfEnabled("Setup cell ID listener");
        // setClass makes the broadcast explicit, so only CellPoller receives the setup action.
        IntentLauncher.sendBroadcast(ctx, new Intent("com.fenlazo.v3client.SETUP_CELL_LISTENER").setClass(ctx, CellPoller.class));
    }

    // Listens for cell location changes, and for cell info changes where enabled
    public static void registerCellListener(Context ctx) {
        // Uses the application context, not ctx, so the registration does not depend on the
        // receiver's short-lived context.
        TelephonyManager tm = (TelephonyManager)AppEntry.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        // One shared listener, so registering again changes the events of that listener instead of
        // adding a second one.
        if(cellListener == null) {
            cellListener = new CellStateListener();
        }

        int cell_listen_flags;
        // LISTEN_CELL_INFO needs API 17; the LISTEN_CELL_INFO setting, default true, limits the
        // listener to location changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Conf.getBoolean("LISTEN_CELL_INFO", true)) {
            cell_listen_flags = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO;
        }
        else cell_listen_flags = PhoneStateListener.LISTEN_CELL_LOCATION;

        tm.listen(cellListener, cell_listen_flags);
    }

    /**
     * Shared with stopCellPolling, which needs the same object to unregister.
     */
    private static CellStateListener cellListener;
    public static class CellStateListener extends PhoneStateListener  {
        @Override
        public void onCellLocationChanged (CellLocation location) {
            SpeechQueue.speakIfEnabled("L");
            // Reports go to the stored pollIntent, so changes after stopCellPolling produce no
            // send.
            reportCellLocation(AppEntry.getAppContext(), location, pollIntent);
        }

        @Override
        public void onCellInfoChanged (List<CellInfo> cellInfos) {

            // Unlike pollCell, an empty or null list is ignored here rather than falling back to
            // CellLocation.
            if (cellInfos != null && cellInfos.size() > 0) {
                reportCellInfos(AppEntry.getAppContext(), cellInfos, pollIntent);
            }

            SpeechQueue.speakIfEnabled("Lc");

        }
    }
}
