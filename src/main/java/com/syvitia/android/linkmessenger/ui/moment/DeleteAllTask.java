/*
 * Deletes the fragment's moment-comment entries on a background thread, then empties the
 * fragment's list and screen. computeResult reads and writes the fragment's shared fields
 * deleting, mList and count and returns count; onResult ignores that value and always clears the
 * list and adapter, then shows the empty layout.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.view.View;

import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentPresenter;
import com.syvitia.im.core.dao.model.MomentCommentMine;
import com.syvitia.im.core.thread.AsyncResultThread;

/**
 * 后台执行全部删除并清空列表
 */
final class DeleteAllTask extends AsyncResultThread {
    final TimeMessageFragment fragment;

    DeleteAllTask(TimeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object computeResult(Object actionObj) {
        // Raised before the emptiness check, so it is set even when mList is empty.
        fragment.deleting = true;
        if (fragment.mList.size() > 0) {
            // Only the first entry's ids are sent, once with 6 and once with 7 as the second
            // argument.
            final MomentCommentMine comment = fragment.mList.get(0);
            fragment.getPresenter();
            MomentPresenter.getSnsService().cancelMineObjectOpt(comment.getMomentId(),
                    6, comment.getCommentId(), comment.getPcClientId());
            fragment.getPresenter();
            int error = MomentPresenter.getSnsService().cancelMineObjectOpt(comment.getMomentId(),
                    7, comment.getCommentId(), comment.getPcClientId());
            // Only the second call's code is checked; a nonzero code lowers count by one, so 5
            // becomes 4, and shows an error toast.
            if (error != 0) {
                fragment.count--;
                ErrorToast.toastIfError(error);
            }
        }
        return fragment.count;
    }

    @Override
    public void onResult(Object result) {
        fragment.mList.clear();
        fragment.adapter.setItems(fragment.mList);
        if (fragment.dataStateListener != null) {
            fragment.dataStateListener.setHasData(false);
        }
        ((BaseActivity) fragment.getActivity()).showWaitDialog(null, false);
        fragment.emptyLayout.setVisibility(View.VISIBLE);
    }
}
