/*
 * A do-nothing contact notification callback; its result variant adds a status and a category.
 */
package com.syvitia.im.core.storage.contact;

import com.syvitia.im.core.storage.Callback;

public class ContactLoadCallback implements Callback {
    public void onContactNotify() {
    }

    public void onContactNotifyResult(int status, String category) {
    }
}
