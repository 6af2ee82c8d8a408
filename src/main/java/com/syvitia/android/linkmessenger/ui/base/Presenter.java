package com.syvitia.android.linkmessenger.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.listener.Listener;

public interface Presenter {
    /**
     * attach view on the presenter
     */
    void attach(Activity activity, Bundle data);

    /**
     * register module with entity which will be add when resume and removed when pause.
     *
     * @param module module
     * @param data   entity
     * @param <T>    CallbackTarget
     */
    <T extends CallbackTarget> void bindModule(EntityModule<T> module, T data);

    /**
     * When disabled, onResume and onPause no longer register or remove the bound modules.
     */
    void disableResume(boolean disable);

    void onResume();

    void onPause();

    void onDestroy();

    Listener getObserverRegistry();
}
