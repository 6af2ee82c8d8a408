/*
 * Implements every MomentListener method with an empty body and makes none of them final, so a
 * subclass overrides only the moment events it handles. MomentListener has no default methods, so
 * each method added to it needs a matching override here or this class stops compiling.
 */
package com.syvitia.im.core.storage.moment;

import com.syvitia.im.core.dao.model.Moment;

import java.util.List;

/**
 * Empty adapter for MomentListener
 */
public class MomentAdapter implements MomentListener {

    @Override
    public void onMomentItem(final boolean isRemove, int errCode, String account, final Moment moment) {
    }

    /**
     * Java matches overrides by position and type, not by parameter name, so names here may differ
     * from the interface's; only the order matters.
     */
    @Override
    public void onMomentList(int errCode, String what, final List<Moment> moment) {
    }

    @Override
    public void onMomentStatus(int loading, String res) {
    }

    @Override
    public void onMomentUpdated(final Moment moment) {
    }

    @Override
    public void onMomentOperation(int changedType, String userName, String category) {
    }

    @Override
    public void onMomentEvent(String id, String userName, int iscomment) {
    }

    @Override
    public void onMomentResult(int errCode, String userName, String id2, int iscomment) {
    }

    @Override
    public void onMomentFeed(String id, String userName, int iscomment) {
    }

    /**
     * Both comment callbacks take errCode, account and id2 first; this one adds the comment text,
     * while onMomentCommentResult adds a type and a second id.
     */
    @Override
    public void onMomentCommentSent(int errCode, String account, String id2, String comment, int iscomment) {
    }

    @Override
    public void onMomentBind(String type, int num, int hasNew, String path) {
    }

    @Override
    public void onMomentCommentResult(final int errCode, final String account, final String id2, final int iscomment, final int type, final String id) {
    }

    @Override
    public void onMomentFlag(int newRead, int hasNew, int fontColor, boolean newHead) {
    }

    @Override
    public void onMomentRefresh(String res) {
    }

    @Override
    public void onMomentIds(String[] what) {
    }

    @Override
    public void onMomentDone() {
    }

    @Override
    public void onMomentDetailFailed(int errCode, String errMsg, String momentId) {
    }

    @Override
    public void onTimeLineFailed(int errCode, String errMsg) {
    }

    @Override
    public void onMomentSending(String clientId) {
    }

    @Override
    public void onSyncResult(int errCode, int count, int type, boolean isFirstAdd) {
    }

    /**
     * Success and failure pairs share their identifying arguments: onCommentSent and
     * onCommentFailed both carry clientId, momentId and type, and the failure adds errCode and
     * errMsg.
     */
    @Override
    public void onCommentSent(String clientId, String momentId, int type) {
    }

    @Override
    public void onCommentFailed(int errCode, String errMsg, String clientId, String momentId, int type) {
    }

    @Override
    public void onUserPageLoaded(String userName, String maxId, int totalCount) {
    }

    @Override
    public void onUserPageFailed(int errCode, String errMsg, String userName, int totalCount) {
    }

    /**
     * onObjectOptDone and onObjectOptFailed match the same way on momentId, opType, delId and
     * clientId.
     */
    @Override
    public void onObjectOptDone(String momentId, int opType, int delId, String clientId) {
    }

    @Override
    public void onObjectOptFailed(int errCode, String errMsg, String momentId, int opType, int delId, String clientId) {
    }

    @Override
    public void onMomentReady() {
    }
}
