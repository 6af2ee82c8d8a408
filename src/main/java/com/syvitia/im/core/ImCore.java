/*
 * Extends ImCoreBase with three more system module getters for the one core instance and
 * re-declares getBusinessModule; getSystemCoreModule is served from the cache that reset keeps.
 */
package com.syvitia.im.core;

import com.syvitia.im.core.module.linkmessenger.RecvMsgModule;
import com.syvitia.im.core.module.system.DatabaseManager;
import com.syvitia.im.core.module.system.SyncModule;
import com.syvitia.im.core.module.system.SysDbModule;

/**
 * The core instance interface
 */
public interface ImCore extends ImCoreBase {

    @Override
    RecvMsgModule getBusinessModule();

    DatabaseManager getSystemCoreModule();

    SyncModule getSystemHelperModule();

    SysDbModule getSystemUpdateModule();

}
