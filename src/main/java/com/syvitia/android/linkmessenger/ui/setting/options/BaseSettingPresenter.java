/*
 * Gives settings presenters a public, final, type-checked way to bind a callback to a module
 * through bindModule, so the callback must match the module's target type.
 */
package com.syvitia.android.linkmessenger.ui.setting.options;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.EntityModule;

/**
 * Common base of the settings presenters. Listeners registered here follow the presenter's
 * lifecycle: added while the screen is resumed, removed on pause and destroy.
 */
public class BaseSettingPresenter extends BasePresenter {

    public final <T extends CallbackTarget> void registerCallback(EntityModule<T> module, T callback) {
        bindModule(module, callback);
    }
}
