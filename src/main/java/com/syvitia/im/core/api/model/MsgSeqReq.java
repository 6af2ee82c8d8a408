/*
 * Pairs a uid with the sequence number to begin from, and the constructor sets both.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class MsgSeqReq {
    public long Uid;
    public long BeginSeq;

    public MsgSeqReq(long uid, long beginSeq) {
        Uid = uid;
        BeginSeq = beginSeq;
    }
}
