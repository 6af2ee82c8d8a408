package com.syvitia.im.core.callback.contact;

import com.syvitia.im.core.dao.model.Friend;

/**
 * Results of a contact search.
 */
public interface ContactSearchCallback extends ContactCallback {

    @Override
    void onSearchContactResult(int hitCount, int skipCount, int count, Friend friend);

    @Override
    void onSearchContactError(int errCode, String errMsg, String name);
}
