/*
 * Wraps MainPresenter.onMomentCount as a Callable so it can be queued on a worker thread; the
 * presenter then posts the result to the screen.
 */
package com.syvitia.android.linkmessenger.ui.main.presenter.impl;

import java.util.concurrent.Callable;

/**
 * Counts the unread moment comments on the moment thread and reports them through the presenter.
 */
public final class MomentCountTask implements Callable<Boolean> {
    private final MainPresenter presenter;

    public MomentCountTask(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Boolean call() {
        presenter.onMomentCount();
        // Always true; the count reaches the screen through the presenter, not through this value.
        return true;
    }
}
