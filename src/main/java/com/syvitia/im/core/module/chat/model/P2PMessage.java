/*
 * Peer-to-peer message holding the sender name and the content as StringBuff values.
 */
package com.syvitia.im.core.module.chat.model;

import com.syvitia.im.core.api.model.base.StringBuff;

public class P2PMessage {
    public StringBuff FromUserName;
    public StringBuff Content;
}
