package com.fenlazo.phonecontrol.impl.lock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sender and body pair that can travel in an Intent or Bundle.
 */
class SMSRecord implements Parcelable {
  public String sender;
  public String body;

  public SMSRecord(String s, String b) {
    sender = s;
    body = b;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(sender);
    out.writeString(body);
  }

  public static final Parcelable.Creator<SMSRecord> CREATOR = new Parcelable.Creator<SMSRecord>() {
    public SMSRecord createFromParcel(Parcel in) {
      return new SMSRecord(in);
    }

    public SMSRecord[] newArray(int size) {
      return new SMSRecord[size];
    }
  };

  /**
   * Must read fields in the order writeToParcel writes them: sender, then body.
   */
  private SMSRecord(Parcel in) {
    sender = in.readString();
    body = in.readString();
  }
}
