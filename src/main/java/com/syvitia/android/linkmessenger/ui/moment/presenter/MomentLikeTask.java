/*
 * Runs a like toggle for one moment against the SNS module, then reports back through the
 * presenter's view. computeResult gets the moment given to the constructor and keeps it in a
 * field. If the moment's like flag is 1, it asks the module to delete an object for that moment
 * id; otherwise it builds and sends a new comment from the current account. onResult runs after it
 * and hands that same stored moment to view.onMomentEdited.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.libstatistics.StatisticsAgent;

public final class MomentLikeTask extends AsyncResultCallable {
    /**
     * Built only on the sending path; it stays null when the like flag is 1.
     */
    private MomentComment likeComment;
    private Moment moment;
    final MomentPresenter presenter;

    public MomentLikeTask(MomentPresenter presenter, Moment momentData) {
        super(momentData);
        this.presenter = presenter;
    }

    @Override
    protected final Object computeResult(Object momentData) {

        this.moment = (Moment) momentData;
        if (this.moment.getLikeFlag().intValue() == 1) {
            MomentPresenter.getSnsService().deleteObject(this.moment.getMomentId(), 5, 0);
        } else {
            AccountInfo account = ImCoreProvider.getInstance().getAccountInfo();
            this.likeComment = new MomentComment();
            this.likeComment.setMomentId(this.moment.getMomentId());
            this.likeComment.setType(1);
            this.likeComment.setUserName(account.getUserName());
            this.likeComment.setNickName(account.getNickName());
            this.likeComment.setTimestamp(System.currentTimeMillis() / 1000);
            this.likeComment.setClientId(this.moment.getMomentId() + System.currentTimeMillis());
            this.likeComment.setReplyNickName("");
            // The reply user is the moment's author, while the reply nickname and the content stay
            // empty.
            this.likeComment.setReplyUserName(this.moment.getUserName());
            this.likeComment.setContent("");
            MomentPresenter.getSnsService().sendComment(this.likeComment);
            StatisticsAgent.getInstance().onEvent("02011000");
        }

        // This is true on both paths, and onResult does not read it.
        return true;
    }

    @Override
    protected final void onResult(Object compute) {
        if (this.presenter.view != null) {
            this.presenter.view.onMomentEdited(this.moment);
        }
    }
}
