/*
 * Binds PhoneContacts entries to list rows that show a photo, a name and a number. getView
 * inflates each row once and keeps its three views in a holder stored as the row's tag for
 * recycled rows. Contacts with a photoId get their photo read from the contacts provider by
 * contactId, synchronously, every time the row is bound; the rest show a bundled default image.
 */
package com.fenlazo.dwd.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.dwd.model.PhoneContacts;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<PhoneContacts> {

	int layoutResId;
	Context context;
	ArrayList<PhoneContacts> contacts;

	public ContactAdapter(Context context, int layoutResourceId,
			List<PhoneContacts> contacts) {
		super(context, layoutResourceId, contacts);
		this.layoutResId = layoutResourceId;
		this.context = context;
		// The cast requires an ArrayList; another List type throws ClassCastException. getView
		// reads each contact by position from this field.
		this.contacts = (ArrayList<PhoneContacts>) contacts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ContactViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, since the inflater comes from it.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);
			// Clicks on the rlItem view are turned off once per newly inflated row; recycled rows
			// keep that setting.
			row.findViewById(R.id.rlItem).setClickable(false);
			holder = new ContactViewHolder();
			holder.photoView = (ImageView) row.findViewById(R.id.ivIcon);
			holder.nameView = (TextView) row.findViewById(R.id.tvName);
			holder.numberView = (TextView) row.findViewById(R.id.tvNumber);
			row.setTag(holder);
		} else {
			holder = (ContactViewHolder) row.getTag();
		}

		PhoneContacts contact = contacts.get(position);

		// A null photoId selects the default image. A non-null one reads the provider on each
		// bind, and when no photo is found there loadPhoto returns null, which clears the
		// ImageView.
		if (contact.photoId == null) {
			holder.photoView.setImageResource(R.drawable.defaultchildimage);
		} else {
			holder.photoView.setImageBitmap(loadPhoto(
					context.getContentResolver(), contact.contactId));
		}
		holder.nameView.setText(contact.contactName);
		holder.numberView.setText(contact.contactNo);
		return row;
	}

	private static class ContactViewHolder {
		private ImageView photoView;
		private TextView nameView;
		private TextView numberView;
	}

	/**
	 * Builds the contact's URI by appending contactId to Contacts.CONTENT_URI, opens its photo
	 * stream and decodes it into a Bitmap. The finally block closes the stream even if decoding
	 * throws, and a failed close is ignored because decoding has already finished.
	 */
	private static Bitmap loadPhoto(ContentResolver resolver, long contactId) {
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, ContentUris
				.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		if (input == null) {
			// if the photo is not found, return null.
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}
}
