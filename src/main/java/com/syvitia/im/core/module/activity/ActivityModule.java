/*
 * Holds one invitation activity record for the logged-in user, stored as JSON in private
 * SharedPreferences under activeKey and tagged with the user name. loadActivity must run first.
 * Until it opens prefs, getEditor returns null, so saving and the pref checks do nothing or return
 * defaults. The tip methods pick an entry from TipList by UI language. setInviter sends the
 * request, marks the record valid on accepted codes, saves it, and then delivers the result on the
 * UI thread. buildSignedParams builds hashed signature parameters from the account id, the session
 * key and a random number.
 */
package com.syvitia.im.core.module.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import bolts.Task;

import com.google.gson.Gson;
import com.syvitia.utils.HashUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.Activity1;
import com.syvitia.im.core.api.model.Activity1Tip;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.Activity1SetInviterRequest;
import com.syvitia.im.core.api.model.response.Activity1SetInviterResponse;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.listener.ResourceHandle;
import com.syvitia.im.core.module.system.SystemConfig;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 邀请活动配置与邀请人设置
 */
public class ActivityModule extends EntityModule {

    /**
     * Null until loadActivity restores it or the record is assigned, and every reader treats null
     * as no record.
     */
    public ActivityInfo2 activity;

    private static String configName = "ActiveConfig";
    private static String inviterKey = "showinvitor";

    public static String scoreKey = "newscore";
    public static String activeKey = "Active";

    /**
     * prefs is assigned only in loadActivity. editor is created once by getEditor and then reused,
     * and signedParams keeps the last map built.
     */
    private SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private HashMap<String, String> signedParams;

    /**
     * Taken only around the restore step in loadActivity; other reads and writes of activity do
     * not lock.
     */
    public byte[] lock = new byte[0];

    /**
     * Built from an Activity1 plus the user name that owns it; the constructor leaves extraIds
     * unset.
     */
    public class ActivityInfo2{
        public String userName;
        public long BeginTime; // 活动起始时间（UTC时间）
        public long EndTime; // 活动结束的时间（UTC时间）
        public long RegTime;// 注册时间戳
        public long InvitorValid; // 邀请码是否有效
        public String Invitor; // 邀请人用户名
        public String FirstInvitor;
        public long TipCount;// 通知条数
        public Activity1Tip TipList[]; // 通知
        public long IsInvited; // 是否被邀请
        public long extraIds[];

        public ActivityInfo2(String userName, Activity1 pItem) {
            this.userName = userName;
            BeginTime = pItem.BeginTime;
            EndTime = pItem.EndTime;
            RegTime = pItem.RegTime;
            InvitorValid = pItem.InvitorValid;
            Invitor = pItem.Invitor;
            FirstInvitor = pItem.FirstInvitor;
            TipCount = pItem.TipCount;
            TipList =pItem.TipList;
            IsInvited = pItem.IsInvited;
        }
    }

    /**
     * 保存当前用户名到邀请人标记
     */
    public final void saveInviterUser() {
        if (getEditor() != null) {
            // Assumes an account is logged in, because getAccountInfo() is dereferenced with no
            // null check.
            String user = CoreManager2.getInstance().getAccountInfo().getUserName();
            getEditor().putString(inviterKey, user);
            // commit writes synchronously, so the marker is on disk when this returns.
            getEditor().commit();
        }
    }

    /**
     * 新积分标记是否属于当前用户
     */
    public final boolean isNewScoreForUser() {
        boolean is = false;
        if (prefs == null) {
            return is;
        }
        // True only when the stored scoreKey value equals the current user name; false if prefs
        // are not loaded or either name is missing.
        String user = prefs.getString(scoreKey, null);
        String sUser = CoreManager2.getInstance().getAccountInfo().getUserName();
        if (sUser != null
                && user != null
                && sUser.equals(user)) {
            is = true;
        }
        return is;
    }

    public final boolean validateInviterPref() {
        // Returns true when prefs are not loaded. Otherwise it returns true only when a non-empty
        // marker exists and the current name is null or equal to it. A marker of "u1" seen by user
        // "u2" is removed and false is returned.
        if (prefs == null || getEditor() == null)
            return true;
        String user = prefs.getString(inviterKey, null);
        AccountInfo info = CoreManager2.getInstance().getAccountInfo();
        String sUser = null;
        boolean is = false;
        if (info != null) {
            sUser = info.getUserName();
        }
        if (info != null && !TextUtils.isEmpty(user)) {
            if (sUser == null) {
                is = true;
            }else if (user.equals(sUser)) {
                is = true;
            }else {
                getEditor().remove(inviterKey);
                getEditor().commit();
                is = false;
            }
        }
        return is;
    }

    /**
     * 加载SharedPreferences 缓存
     */
    public final void loadActivity(Context context) {
        if (prefs == null) {
            // The context must be non-null on the first call, since it is used only to open prefs
            // once.
            prefs = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        }
        String userName = null;
        AccountInfo info = CoreManager2.getInstance().getAccountInfo();
        if (info == null) {
            return;
        }
        userName = info.getUserName();
        synchronized (lock) {
            // A record already in memory is kept as it is, even if the account has changed; only a
            // null record is restored from prefs.
            if (activity == null) {
                Gson gson = new Gson();
                String sAct = prefs.getString(activeKey, "");
                if (!TextUtils.isEmpty(sAct)) {
                    activity = gson.fromJson(sAct, ActivityInfo2.class);
                    // Drops the stored record and deletes it from prefs when the current name is
                    // null or differs from the record's owner.
                    if (userName == null || !activity.userName.equals(userName)) {
                        activity = null;
                        if (getEditor() != null) {
                            getEditor().remove(activeKey);
                            getEditor().commit();
                        }
                    }
                }
            }
        }
    }

    public final SharedPreferences.Editor getEditor() {
        if (prefs == null)
            return null;
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    /**
     * 当前语言的活动通知是否开启且在活动时间内
     */
    public final boolean isTipActive() {
        boolean is = false;
        if (activity != null) {
            String sLanguage = SystemConfig.getInstance().getLanguage();
            if ("en".equals(sLanguage)) {
                //英文有活动通知
                if (activity.TipCount > 0 && activity.TipList[0].Open != 0) {
                    // Time is in seconds, within BeginTime inclusive to EndTime exclusive. With
                    // Begin 1000 and End 2000, now=1999 is active but 2000 is not.
                    long time = System.currentTimeMillis() / 1000;
                    if (time >= activity.BeginTime && time < activity.EndTime) {
                        is = true;
                    }
                }
            }else if ("ru".equals(sLanguage)) {
                //俄文有活动通知
                if (activity.TipCount > 1&& activity.TipList[1].Open != 0) {
                    long time = System.currentTimeMillis() / 1000;
                    if (time >= activity.BeginTime && time < activity.EndTime) {
                        is = true;
                    }
                }
            }
        }
        return is;
    }

    /***
     * 获取通知文本
     */
    public final String getTipText() {
        String tip = "";
        if (activity != null) {
            String sLanguage = SystemConfig.getInstance().getLanguage();
            if ("en".equals(sLanguage)) {
                if (activity.TipCount > 0) {
                    // Unlike isTipActive, this ignores Open and the time window and only checks
                    // that the tip entry exists.
                    tip = activity.TipList[0].Tip3;
                }
            }else if ("ru".equals(sLanguage)) {
                if (activity.TipCount > 1) {
                    tip = activity.TipList[1].Tip3;
                }
            }
        }
        return tip;
    }

    public final String getFirstInvitor() {
        String firstInvitor = "";
        if (activity != null)
            firstInvitor = activity.FirstInvitor;
        return firstInvitor;
    }

    public final boolean canSetInviter() {
        // False only when a record exists, IsInvited is non-zero and InvitorValid is 0; with no
        // record this returns true.
        boolean is = true;
        if (activity != null) {
            if (activity.IsInvited != 0) {
                //已被邀请
                if (activity.InvitorValid == 0) {
                    //邀请码无效
                    is = false;
                }
            }
        }
        return is;
    }

    /**
     * 提交邀请人, 结果通过callback返回
     */
    public final void setInviter(final String newInviter, MobileInviteCallback<Long> callback) {
        Activity1SetInviterRequest request = new Activity1SetInviterRequest();
        request.Inviter = newInviter;
        // Null when no callback was given, and then the response is handled but no result is
        // delivered.
        final ResourceHandle<Long> listener = createCallback(callback);
        ApiClient.getInstance().sendRequest(ProtocolCommand.activity1SetInviterCommand,
                request,
                new ApiCallback() {

                    @Override
                    public final void onResponse(final int ret, String msg
                            , int i, final JniResponse callback) {
                        // The parameter named callback is the JNI response and shadows the outer
                        // callback; the cast result may be null.
                        final Activity1SetInviterResponse response = (Activity1SetInviterResponse) callback;
                        // Codes 0, -216 and -217 all mark the code as handled and persist it;
                        // other codes leave the record untouched.
                        if (ret == 0
                                || ret == -216
                                || ret == -217) {
                            //标记邀请码已处理并保存
                            if (activity != null) {
                                activity.InvitorValid = 1;
                                saveActivity();
                            }
                        }

                        // The callback fires whether or not a response object came back. Without
                        // one, the score passed on is null.
                        if (listener != null) {
                            // The result is posted to the UI thread, whatever thread delivered the
                            // response.
                            Task.call(new Callable() {

                                @Override
                                public Object call() throws Exception {
                                    if (null != listener) {
                                        MobileInviteCallback<Long> callback = listener.release();
                                        if (callback != null) {
                                            callback.onResult(ret, response != null ? response.Score : null);
                                        }
                                    }
                                    return null;
                                }

                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    }
                });
    }

    /***
     * 构建请求签名参数
     */
    public final HashMap<String, String> buildSignedParams() {
        String i = String.valueOf(CoreManager2.getInstance().getAccountModule().getAccountUserId());
        String sessionKey = CoreManager2.getInstance().getAccountInfo().getAccountHelpInfo().getSessionKey().trim();
        //生成8位随机数
        String r = String.format("%08d", new SecureRandom().nextInt(10000000));
        String key = "SIGN_KEY_PLACEHOLDER";
        // t is the MD5 of r, i, the fixed key and the session key joined in that order, so
        // changing any part or the order changes t. getBytes uses the platform default charset.
        String t = HashUtils.md5Bytes((r + i + key + sessionKey).getBytes());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("i", i);
        headers.put("r", r);
        headers.put("t", t);
        headers.put("l", SystemConfig.getInstance().getLanguage());
        // Each call draws a new r, so t differs between calls; the map is also cached in
        // signedParams.
        signedParams = headers;
        return signedParams;
    }

    /**
     * Writes the record as JSON under activeKey, and does nothing until loadActivity has opened
     * prefs.
     */
    public final void saveActivity() {
        Gson gson = new Gson();
        String sAct = gson.toJson(activity);
        if (getEditor() != null) {
            getEditor().putString(activeKey, sAct);
            getEditor().commit();
        }
    }


}
