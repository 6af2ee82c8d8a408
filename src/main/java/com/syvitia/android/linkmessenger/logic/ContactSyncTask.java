/*
 * Runs the contact sync off the calling thread: run only asks the core contact-sync module to sync
 * the groups and their members, and that module does all the work.
 */
package com.syvitia.android.linkmessenger.logic;

import android.content.Context;

import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.thread.BaseThread;

/**
 * Brings the contact groups and their members up to date with the server.
 */
public final class ContactSyncTask extends BaseThread {
    private final Context context;

    public ContactSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        CoreManager.getInstance().getContactSyncModule().syncGroupMembers();
    }
}
