/*
 * Callback contract for moment events: list and item delivery, comment and operation results,
 * unread flags, sync counts, and user page loads and failures. MomentAdapter implements all of it
 * with empty bodies, so a listener can extend it and implement only some of these.
 */
package com.syvitia.im.core.storage.moment;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.dao.model.Moment;

import java.util.List;

/**
 * None of these methods has a default body, so a new one must also be added to MomentAdapter and
 * to every direct implementor, or else be declared default.
 */
public interface MomentListener extends Callback {
	public void onMomentBind(final String type, final int num, final int hasNew,
			final String path);

	public void onMomentCommentResult(final int errCode, final String account,
			final String id2, final int iscomment, final int type,
			final String id);
	public void onMomentCommentSent(final int errCode, final String account,
			final String id2, final String comment, int iscomment);

	public void onMomentList(final int errCode, final String account,
			final List<Moment> moment);

	public void onMomentItem(final boolean isRemove, final int errCode,
			final String account, final Moment moment);

	public void onMomentResult(final int errCode, final String account,
			final String id2, final int iscomment);

	/**
	 * Marking an interface parameter final binds nothing, so implementors may declare each
	 * parameter with or without it.
	 */
	public void onMomentFlag(final int newRead, final int hasNew, int fontColor, boolean newHead);

	public void onMomentRefresh(final String account);
	
	public void onMomentIds(final String[] account);

	public void onMomentEvent(final String id, final String account, final int iscomment);
	
	public void onMomentFeed(final String id, final String account, final int iscomment);
	
	public void onMomentStatus(final int errCode, final String account);
	
	public void onMomentOperation(final int errCode, final String account, final String oper);
	
	public void onMomentDone();
	public void onMomentUpdated(Moment moment);

	public void onMomentDetailFailed(int errCode, String errMsg, String momentId);
	public void onTimeLineFailed(int errCode, String errMsg);
	public void onMomentSending(String clientId);
	public void onSyncResult(int errCode, int count, int type, boolean isFirstAdd);
	public void onCommentSent(String clientId, String momentId, int type);
	public void onCommentFailed(int errCode, String errMsg, String clientId, String momentId, int type);
	public void onUserPageLoaded(String userName, String maxId, int totalCount);
	public void onUserPageFailed(int errCode, String errMsg, String userName, int totalCount);
	public void onObjectOptDone(String momentId, int opType, int delId, String clientId);
	public void onObjectOptFailed(int errCode, String errMsg, String momentId, int opType, int delId, String clientId);
	public void onMomentReady();
}
