/*
 * Both outcomes are abstract, so an implementation must handle success and a failure code with its
 * message.
 */
package com.syvitia.im.core.callback.link;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Result of linking the account with the desktop client.
 */
public interface PcLinkListener extends CallbackTarget {

    void onPcLinkSuccess();

    void onPcLinkFail(int code, String msg);
}
