/*
 * Parcelable record of an app's name and component name for passing between Android components.
 * Only appName and compName are written, so appImage is null on any copy rebuilt from a Parcel.
 */
package com.fenlazo.dwd.model;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

public class PhoneApp implements Parcelable {
	
	public static final Parcelable.Creator<PhoneApp> CREATOR = new Parcelable.Creator<PhoneApp>() {

		public PhoneApp createFromParcel(final Parcel parcel) {
			return new PhoneApp(parcel);
		}

		public PhoneApp[] newArray(final int size) {
			return new PhoneApp[size];
		}

	};

	public String appName;
	public ComponentName compName;
	public WeakReference<Drawable> appImage;
	
	
	public PhoneApp(){
	}
	public PhoneApp(final ComponentName compName) {
		this(null, compName);
	}
	public PhoneApp(final String appName, final ComponentName compName) {
		this.appName = appName;
		this.compName = compName;
	}
	
	public PhoneApp(final Parcel parcel) {
		readFromParcel(parcel);
	}

	private void readFromParcel(final Parcel parcel) {
		// Reads must follow writeToParcel's order, string first and then component, or the fields
		// shift.
		appName = parcel.readString();
		compName = parcel.readParcelable(ComponentName.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Zero means no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(appName);
		parcel.writeParcelable(compName, flags);
	}
}
