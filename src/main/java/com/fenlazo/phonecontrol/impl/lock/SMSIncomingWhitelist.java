/*
 * Filters SMS_RECEIVED broadcasts against a static set of normalized phone numbers that LockScreen
 * loads through setWhitelist. A message from a listed number is passed on as an
 * INCOMING_SMS_WHITELIST broadcast built from an SmsIncomingEntry. LockScreen enables this
 * receiver component while the emergency whitelist is on and disables it in onDestroy.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.fenlazo.util.android.IntentLauncher;
import com.fenlazo.util.debug.Log;
import com.fenlazo.util.java.PhoneNumbers;
import com.fenlazo.util.java.Timestamps;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SMSIncomingWhitelist extends BroadcastReceiver {

  // Incoming SMS filter
  private static Set<String> whitelist = null;
  
  /**
   * Builds the set of normalized phone numbers whose incoming SMS are passed on.
   */
  static void setWhitelist(Collection<String> phoneNumbers) {
    // Each call replaces the whole set; numbers are normalized so they match the normalized
    // senders in onReceive, and duplicates collapse into one entry.
    whitelist = new HashSet<String>();
    
    for(String phoneNumber : phoneNumbers) {
      String number = PhoneNumbers.normalize(phoneNumber);
      whitelist.add(number);
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
      return;
    }

    final Bundle bundledSms = intent.getExtras();
    if(null == bundledSms) {
      return;
    }

    final Object[] pdusObj = (Object[])bundledSms.get("pdus");
    if(null != pdusObj) {
      // Bodies from whitelisted PDUs are joined and sent once, at the last PDU: with three parts,
      // body1 + body2 + body3 goes out as one entry when i is 2. The timestamp is the time of
      // receipt, not the message's own time.
      String message = "";
      for(int i = 0; i < pdusObj.length; ++i) {
        SmsMessage sms = SmsMessage.createFromPdu((byte[])pdusObj[i]);
        String rawNumber = sms.getOriginatingAddress();
        if(rawNumber != null && !sms.isEmail()) {
          // Data must be normalized because whitelist has normalized data
          String normalizedNumber = PhoneNumbers.normalize(rawNumber);
          
          if(whitelist != null && whitelist.contains(normalizedNumber)) {
            // Whitelisted number

            // The parts of one long text arrive in one broadcast: it is passed on once, whole.
            message += sms.getMessageBody();
            if(i < pdusObj.length - 1) {
              continue;
            }
            long timestampMs = Timestamps.now();
            Log.i("Received SMS from whitelisted number");
            
            SmsIncomingEntry entry = new SmsIncomingEntry(normalizedNumber, message, timestampMs);
            IntentLauncher.sendBroadcast(context, entry.toIntent(context, "com.fenlazo.sparkle.action.INCOMING_SMS_WHITELIST"));
          }
        }
      }
    }
  }
}
