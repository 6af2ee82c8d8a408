package com.syvitia.android.linkmessenger.ui.presenter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Presenter of a dialog fragment: the fragment hands it its activity in onCreate.
 */
public abstract class BasePresenter extends com.syvitia.android.linkmessenger.ui.base.BasePresenter {

    /**
     * Attaches the presenter to the fragment's activity.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        attach(activity, savedInstanceState);
    }
}
