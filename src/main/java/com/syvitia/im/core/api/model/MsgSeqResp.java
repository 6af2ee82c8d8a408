/*
 * Returns a uid with its next begin sequence and a numeric continue value.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class MsgSeqResp {
    public long Uid;
    public long NextBeginSeq;
    public long Continue;
}
