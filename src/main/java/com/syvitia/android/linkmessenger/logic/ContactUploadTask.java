/*
 * On a BaseThread, reads every phone number from the device contacts, strips each to digits and
 * plus signs, and hands the whole batch once to PossibleFriendModule.
 */
package com.syvitia.android.linkmessenger.logic;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.syvitia.im.core.module.contact.PossibleFriendModule;
import com.syvitia.im.core.thread.BaseThread;

import java.util.ArrayList;

/**
 * Sends the phone numbers of the device's contacts to the server, which suggests the ones that
 * have an account as friends.
 */
public final class ContactUploadTask extends BaseThread {
    private final Context context;

    public ContactUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ArrayList<String> numbers = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Only the number column is requested, so it is column 0 below.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                // Numbers of at most one character after trimming are skipped.
                if (number != null && number.trim().length() > 1) {
                    // Everything except digits and + is removed: "(12) 34-5" becomes "12345".
                    numbers.add(number.replaceAll("[^0-9+]", ""));
                }
            }
        } catch (SecurityException e) {
            // No permission to read the contacts: nothing to send.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no numbers, nothing is sent.
        if (!numbers.isEmpty()) {
            PossibleFriendModule.syncPhoneFriends(numbers.toArray(new String[numbers.size()]));
        }
    }
}
