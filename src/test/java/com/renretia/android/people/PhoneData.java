/*
 * Serves fake address-book and SMS-store rows to the code under test, from two static lists that
 * tests fill and that every query reads. A query to the contacts authority turns each contact into
 * a row for the requested columns. A query to any other authority lists the sent messages. smsSent
 * records a message and notifies observers of the SMS URI, so code watching that URI queries again
 * and sees the new row.
 */
package com.renretia.android.people;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own data that the invite screens read, as the device's providers hold it: the
 * address book (name, e-mail, number) and the SMS store that the SMS app writes sent messages to.
 */
public class PhoneData extends ContentProvider {
    /**
     * Each entry is read as name at index 0, e-mail at index 1 and phone number at index 2.
     */
    static final List<String[]> CONTACTS = new ArrayList<>();
    /**
     * Each entry holds the recipient address at index 0; smsSent only ever adds one-element rows.
     */
    static final List<Object[]> SMS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The cursor's columns are exactly the caller's projection. Selection, args and order are
        // never applied, so every stored row comes back.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
            // The same contact list answers both the e-mail and the phone lookups; only a path
            // ending in "emails" picks index 1, any other path picks index 2.
            boolean emails = uri.getPath().endsWith("emails");
            for (String[] contact : CONTACTS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Any column not named here gets the contact's 1-based list position as text,
                    // so the second contact reports "2" as its id.
                    row[i] = column.equals("display_name") ? contact[0] : column.equals("data1") ? contact[emails ? 1 : 2]
                            : column.equals("photo_thumb_uri") ? null : String.valueOf(CONTACTS.indexOf(contact) + 1);
                }
                cursor.addRow(row);
            }
        } else {
            for (Object[] sms : SMS) {
                // Each sent message gives a row with a single value, its address.
                cursor.addRow(new Object[]{sms[0]});
            }
        }
        return cursor;
    }

    /** What the SMS app does once it has sent a message. */
    static void smsSent(String address) {
        SMS.add(new Object[]{address});
        // Without this notification, code that observes the SMS URI would not learn about the
        // message and would not query again.
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
