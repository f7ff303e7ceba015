package com.fenlazo.phonecontrol.impl.lock;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

public class ContactDetails implements Parcelable
{
	/** The phone number */
	String phoneNumber;

	/** The display name of the contact */
	public String displayName;

	/** The profile picture of contact */
	Drawable photo;

	/** The type of the contact number*/
	String typeLabel;

	public ContactDetails(String number, String name, Drawable photo, String typeLabel)
	{
		this.phoneNumber = number;
		this.displayName = name;
		this.photo = photo;
		this.typeLabel = typeLabel;
	}

	public int describeContents()
	{
		// 0 means no file descriptors are written.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order is the read order of the Parcel constructor; change both together.
		dest.writeString(this.phoneNumber);
		dest.writeString(this.displayName);
		dest.writeParcelable(((BitmapDrawable) this.photo).getBitmap(), flags);
		dest.writeString(this.typeLabel);
	}

	private ContactDetails(Parcel source)
	{
		this.phoneNumber = source.readString();
		this.displayName = source.readString();
		// Reads must follow the order used in writeToParcel: number, name, photo bitmap, then type
		// label.
		Bitmap photoBitmap = source.<android.graphics.Bitmap> readParcelable(getClass().getClassLoader());
		this.photo = new BitmapDrawable(photoBitmap);
		this.typeLabel = source.readString();
	}

	public static final Creator<ContactDetails> CREATOR = new Creator<ContactDetails>() {
		public ContactDetails createFromParcel(Parcel source)
		{
			return new ContactDetails(source);
		}

		public ContactDetails[] newArray(int size)
		{
			return new ContactDetails[size];
		}
	};

	/**
	 * Generate a non-null contact details from the given phone number. If the phone number is not
	 * present in the contacts database, we generate a default non-null ContactDetails element
	 * using the given phone number
	 *
	 * @param contentResolver
	 *            the content resolver used
	 * @param res
	 *            System resources
	 * @param phoneNumber
	 *            the phone number to generate contact
	 * @return a always non-null contact details
	 */
	public static ContactDetails fromNumber(ContentResolver contentResolver, Resources res, String phoneNumber)
	{
		String name = com.fenlazo.util.android.ContactLookup.lookupDisplayName(contentResolver, phoneNumber);
		// A number missing from contacts still gets a readable name from its formatted digits.
		name = name != null ? name : com.fenlazo.util.java.PhoneNumbers.formatStyled(phoneNumber, 1);
		String type = lookupType(contentResolver, phoneNumber);
		// With no stored type this passes 0, the custom type, for which getTypeLabel returns the
		// given label, here "Unknown".
		int typeInt = type != null ? Integer.parseInt(type) : ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
		String typeLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, typeInt, "Unknown");
		return new ContactDetails(phoneNumber, name, loadPhoto(phoneNumber), typeLabel);
	}

	public static Drawable loadPhoto(String number)
	{
		Context context = com.fenlazo.util.android.AppEntry.getAppContext();
		Bitmap photo = com.fenlazo.util.android.ContactLookup.loadPhotoByNumber(context.getContentResolver(), number);
		if (photo != null)
		{
			return new BitmapDrawable(context.getResources(), photo);
		}
		else
		{
			// A contact without a photo gets the generic picture instead of null.
			return context.getResources().getDrawable(com.fenlazo.phonecontrol.Resources2.Drawable2.generic_profile_pic);
		}
	}

	public static String lookupType(ContentResolver contentResolver, String phoneNumber)
	{

		String phoneType = null;
		// A null or empty number skips the query and returns null.
		if (phoneNumber != null && phoneNumber.length() > 0)
		{

			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor cursor = contentResolver.query(uri,
					new String[] { ContactsContract.PhoneLookup.TYPE }, null, new String[] { "" }, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				int typeColumnindex = cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
				while (cursor.moveToNext())
				{
					String type = cursor.getString(typeColumnindex);
					// Blank types are skipped; the first non-blank one wins.
					if (type.trim().length() > 0)
					{
						phoneType = type;
						break;
					}
				}
				cursor.close();
			}
			else if (cursor != null)
			{
				// The cursor is closed on both paths, including an empty result.
				cursor.close();
			}
		}
		return phoneType;

	}
}
