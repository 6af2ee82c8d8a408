package com.syvitia.im.core.module.account;

import com.syvitia.im.core.module.CachedModule;

/**
 * 账号模块
 */
public class AccountModuleBase extends CachedModule {}
