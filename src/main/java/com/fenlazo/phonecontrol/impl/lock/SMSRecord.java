package com.fenlazo.phonecontrol.impl.lock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Message body and sent-time pair that can travel in an Intent or Bundle.
 */
class SMSRecord implements Parcelable {
  public String body;
  public String sentTime;

  public SMSRecord(String body, String sentTime) {
    this.body = body;
    this.sentTime = sentTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(body);
    out.writeString(sentTime);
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
   * Must read fields in the order writeToParcel writes them: body, then sent time.
   */
  private SMSRecord(Parcel in) {
    body = in.readString();
    sentTime = in.readString();
  }
}
