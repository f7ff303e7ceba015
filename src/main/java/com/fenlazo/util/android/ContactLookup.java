package com.fenlazo.util.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class ContactLookup {
    /**
     * Returns null when the contact has no photo stream.
     */
    public static Bitmap loadPhotoById(ContentResolver resolver, long id) {
        Bitmap photo = null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
        if (input != null) {
            photo = BitmapFactory.decodeStream(input);
            try {
                input.close();
            } catch (IOException e) {
            }
        }
        return photo;
    }

    /**
     * Tries each contact matching the number and returns the first photo found. It returns null
     * when there is no match or no photo.
     */
    public static Bitmap loadPhotoByNumber(ContentResolver resolver, String number) {
        Bitmap photo = null;

        long[] ids = lookupContactIds(resolver, number);
        if (ids != null) {
            for (long id : ids) {
                photo = loadPhotoById(resolver, id);
                if (photo != null) {
                    break;
                }
            }
        }

        return photo;

    }

    public static String lookupDisplayName(ContentResolver resolver, String number) {
        String displayName = null;
        // A null or empty number skips the query and returns null.
        if (number != null && !number.equals("")) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                    .encode(number));
            Cursor c = resolver.query(lookupUri,
                    new String[] {
                        ContactsContract.Contacts.DISPLAY_NAME
                    }, null, new String[] {
                        ""
                    }, null);
            if (c != null && c.getCount() > 0) {
                int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                // Blank names are skipped. The first non-blank name wins.
                while (c.moveToNext()) {
                    String name = c.getString(nameIndex);
                    if (name.trim().length() > 0) {
                        displayName = name;
                        break;
                    }
                }
                // The cursor is closed on both branches once the query has run.
                c.close();
            } else if (c != null) {
                c.close();
            }
        }
        return displayName;
    }

    /**
     * Returns null, not an empty array, when the number is null or empty, or nothing matches.
     */
    public static long[] lookupContactIds(ContentResolver resolver, String number) {
        long[] ids = null;

        if (number != null && !number.equals("")) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
                    .encode(number));
            Cursor c = resolver.query(lookupUri, new String[] {
                ContactsContract.Contacts._ID
            }, null, new String[] {
                ""
            }, null);
            if (c != null && c.getCount() > 0) {
                int idIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
                // The array is sized from the cursor count. Each id is stored at its cursor
                // position, so the order follows the query.
                ids = new long[c.getCount()];
                while (c.moveToNext()) {
                    ids[c.getPosition()] = c.getLong(idIndex);
                }
                c.close();
            } else if (c != null) {
                c.close();
            }
        }
        return ids;
    }
}
