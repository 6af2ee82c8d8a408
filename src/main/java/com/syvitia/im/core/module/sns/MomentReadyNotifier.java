/*
 * Tells each moment listener, through onMomentReady, that moments are ready; no data is passed
 * with it.
 */
package com.syvitia.im.core.module.sns;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class MomentReadyNotifier extends AsyncCollectionNotifier<Object> {

    final MomentModule momentModule;

    public MomentReadyNotifier(MomentModule paramMomentModule, CachedModule mod) {
        super(mod);
        momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object param, Collection<Callback> list) {
        // A null collection means no listeners, and nothing happens.
        if (list != null) {
            for (Callback m : list) {
                ((MomentListener) m).onMomentReady();
            }
        }
    }

}
