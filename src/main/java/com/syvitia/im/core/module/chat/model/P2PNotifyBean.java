/*
 * Wraps a P2PMessage with its command id, a removable flag and its receive time.
 */
package com.syvitia.im.core.module.chat.model;

public class P2PNotifyBean {
    public P2PMessage message;
    public int cmdId;
    public boolean isCanRemove;
    public long recvTime;
}
