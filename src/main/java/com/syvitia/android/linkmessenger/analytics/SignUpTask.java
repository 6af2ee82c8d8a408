/*
 * Sends the AppsFlyer "SIGN_UP" event with the user id, device id and app version when the
 * sing_up_flag flag is unset. It then sets that flag and stores the given install time as
 * install_date, which RetentionTracker reads for its day-two check. The task returns null.
 */
package com.syvitia.android.linkmessenger.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public final class SignUpTask extends DefaultAsyncResultThread {

    final AccountHelpInfo info;
    /**
     * Stored exactly as given; RetentionTracker multiplies install_date by 1000, which treats it
     * as seconds.
     */
    final long installTime;

    public SignUpTask(AccountHelpInfo info, long installTime) {
        this.info = info;
        this.installTime = installTime;
    }

    @Override
    public Object computeResult(Object taskExecuteResult) {
        // 是否注册
        ConfigManager configManager = ConfigManager.getInstance();
        // The default of false means the event is sent the first time this runs.
        Boolean isSignUp = configManager.getBoolean("sing_up_flag", false);
        if (!isSignUp) {
            // 上报事件: SIGN_UP
            Context appContext = ImCoreProvider.getInstance().getAppContext();
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("userid", info.getUserId());
            eventValue.put("deviceId", NetworkUtils.getDeviceId(appContext));
            eventValue.put("version", AppUtils.getVersionName(appContext));
            AppsFlyerLib.trackEvent(appContext, "SIGN_UP", eventValue);

            configManager.putBoolean2("sing_up_flag", true);
            // 首次安装时间（作为次留判断依据）
            configManager.setLongValue("install_date", installTime);
            // Commits the flag and install_date together, so later runs skip the event and keep
            // the first install time.
            configManager.applyEdits();
        }

        return null;
    }
}
