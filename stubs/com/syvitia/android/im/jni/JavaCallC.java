/*
 * Stand-in for the app's native IM library (the JNI library behind JavaCallC) together with the IM
 * server it talks to; neither can be had. It is a small working replacement in plain Java: the
 * "server" keeps, for the process and in imserver.json in the app's files directory (the one that
 * loadLibrary is given), the accounts with their passwords and profiles, contacts and friend
 * requests, groups and members, messages, moments with comments and likes, positions for people
 * nearby and the sticker lists. Each call answers as the library does: by its return value where
 * callers read one, and through the matching CCallJava callback, which a single "native" thread
 * delivers in order. A message for an account that is not logged in here waits on the server
 * until that account logs in and syncs. Files "uploaded" are copied into imserver_media beside the
 * state file and addressed by file:// URLs (moment pictures by http URLs of a small server on
 * 127.0.0.1, as the client takes no other). Verification codes (SMS) cannot be sent: they are
 * written to the log under the tag IMServer.
 */
package com.syvitia.android.im.jni;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.BaseRequest;
import com.syvitia.android.im.msg.CAuthResponse;
import com.syvitia.android.im.msg.ChatRoomMember;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.android.im.msg.EmoticonBatch;
import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.android.im.msg.GetChatSceneListRespone;
import com.syvitia.android.im.msg.GroupMemberItem;
import com.syvitia.android.im.msg.InitResponse;
import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.android.im.msg.LbsResponse;
import com.syvitia.android.im.msg.ModContact;
import com.syvitia.android.im.msg.ModGroupInfo;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.android.im.msg.NewSyncData;
import com.syvitia.android.im.msg.P2PAboutMsgInfo;
import com.syvitia.android.im.msg.P2PAboutMsgResponse;
import com.syvitia.android.im.msg.PossibleFriendInfo;
import com.syvitia.android.im.msg.RelayMsgResponse;
import com.syvitia.android.im.msg.SNSAction;
import com.syvitia.android.im.msg.SNSActionGroup;
import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.android.im.msg.SNSSync;
import com.syvitia.android.im.msg.SNSTimeLine;
import com.syvitia.android.im.msg.SNSUserPage;
import com.syvitia.android.im.msg.SearchContact;
import com.syvitia.android.im.msg.SearchContactResponse;
import com.syvitia.android.im.msg.SimpleChatRoomMember;
import com.syvitia.android.im.msg.SnsCommentInfo;
import com.syvitia.android.im.msg.SnsObjectDetail;
import com.syvitia.android.im.msg.SyncFriendResponse;
import com.syvitia.android.im.msg.SyncGroupMemberResponse;
import com.syvitia.android.im.msg.SyncKey;
import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.im.msg.VerifyUserResponse;
import com.syvitia.android.im.msg.WebProxyTaskData;
import com.syvitia.im.core.api.jni.CCallJava;

import java.io.File;
import java.math.BigInteger;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Most public entry points take the shared lock, change the one State, write all of it to the
 * state file through save(), and queue their CCallJava answer with post(), so answers run one at a
 * time, in the order queued, on the im-native thread rather than the caller's. session holds the
 * user name of the logged-in account, which me() looks up. Changes meant for an account gather on
 * it, in its sync sets and delivered message id, until push() or NewSynccheck hands them over
 * through takeSync. push() sends nothing while sync is blocked, the connection is down or nobody
 * is logged in. SendDataPacket answers JSON requests, chosen by struct name, on the native thread.
 */
public class JavaCallC {
    private static final String TAG = "IMServer";
    private static final Object lock = new Object();
    private static final Gson gson = new Gson();
    private static volatile ExecutorService nativeThread = newNativeThread();
    private static final ScheduledExecutorService timerThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-timer");
        t.setDaemon(true);
        return t;
    });
    private static final Map<Integer, ScheduledFuture<?>> timers = new HashMap<>();
    private static final Set<String> uploads = Collections.synchronizedSet(new HashSet<String>());

    private static State state = new State();
    private static File stateFile;
    private static File mediaDir;
    private static String session;
    private static boolean connected;
    private static boolean connecting;
    private static boolean syncBlocked;
    private static int logLevel = 3;
    private static BaseRequest baseRequest;
    private static String[] serverIps;
    private static int[] serverPorts;

    // ------------------------------------------------------------------ server data

    static final class Account {
        int uin;
        String userName, account, pwd, nickName, mobile, linkId, signature, city, province, country, language;
        String headMd5, headBig, headSmall, coverMd5, coverUrl, session, pushToken;
        int sex, year, month, day, regType, nightBegin, nightEnd;
        long status, switchStatus, lastLogin;
        boolean linkIdSet, hasPos;
        float lat, lon;
        long posTime;
        float f2fLat, f2fLon;
        long f2fTime;
        LinkedHashMap<String, Contact> contacts = new LinkedHashMap<>();
        HashMap<Integer, Integer> settings = new HashMap<>();
        ArrayList<Long> myStickers = new ArrayList<>();
        long delivered, p2pDelivered;
        long snsKey;
        boolean syncSelf;
        String rsaE, rsaN, rsaPrivate;
        HashMap<String, String> p2pKeys = new HashMap<>();
        HashSet<String> syncContacts = new HashSet<>();
        HashSet<String> syncDelContacts = new HashSet<>();
        HashSet<String> syncGroups = new HashSet<>();
    }

    static final class Contact {
        String userName, remark;
        long bitVal;
        long addTime;
    }

    static final class Message {
        long id;
        String from, to, text, clientMsgId, filePath, md5, source;
        int type, fileSize, playLen;
        long createTime;
        boolean revoked;
        /** A secret message, sealed for the receiver's library: destroy duration, copy flag and ksFlag. */
        int[] p2p;
    }

    static final class Group {
        long roomId;
        String roomName, topic, owner;
        long memberKey;
        ArrayList<String> members = new ArrayList<>();
        /** Each member's own bits for the group (its notification settings). */
        HashMap<String, Long> bitVals = new HashMap<>();
    }

    static final class Moment {
        String id, user, xml, clientId;
        long createTime;
        boolean deleted;
        ArrayList<String> with = new ArrayList<>();
        ArrayList<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        int id, type, replyId;
        String user, content, replyUser, clientId;
        long createTime;
        boolean deleted;
        ArrayList<String> with = new ArrayList<>();
    }

    static final class Sticker {
        long id;
        String owner, name;
        long createTime;
        ArrayList<String> md5s = new ArrayList<>();
    }

    static final class State {
        int nextUin = 10001;
        // moment ids have one length, so they order as text (the client's MOMENT_ID) as they do as numbers
        long nextMsgId = 1, nextRoomId = 1001, nextMomentId = 100000001, nextStickerId = 1;
        int nextCommentId = 1;
        String aesKey;
        LinkedHashMap<String, Account> accounts = new LinkedHashMap<>();
        ArrayList<Message> messages = new ArrayList<>();
        LinkedHashMap<String, Group> groups = new LinkedHashMap<>();
        ArrayList<Moment> moments = new ArrayList<>();
        ArrayList<Sticker> stickers = new ArrayList<>();
        HashSet<String> rated = new HashSet<>();
        HashMap<String, String> codes = new HashMap<>();
        LinkedHashMap<String, Room> rooms = new LinkedHashMap<>();
        ArrayList<TempGroup> tempGroups = new ArrayList<>();
        /** Invited mobile numbers and the user who invited each first. */
        HashMap<String, String> invites = new HashMap<>();
        /** The invitation event the server runs, told to the app with its update check. */
        Event event = new Event();
    }

    /** An invitation event: its time (seconds) and its tips, English first, then Russian. */
    static final class Event {
        long begin = System.currentTimeMillis() / 1000L, end = begin + 365L * 24 * 3600;
        ArrayList<Tip> tips = new ArrayList<>(Arrays.asList(
                new Tip("Invite friends to LINK Messenger and earn points",
                        "Join me on LINK Messenger: free messages and calls. Install it and add me!"),
                new Tip("Приглашайте друзей в LINK Messenger и получайте баллы",
                        "Присоединяйся ко мне в LINK Messenger: бесплатные сообщения и звонки!")));
    }

    static final class Tip {
        String text, sms;
        int open = 1;

        Tip(String text, String sms) {
            this.text = text;
            this.sms = sms;
        }
    }

    /** A face-to-face group's waiting room: the number typed, its id (the group's once entered) and who waits in it. */
    static final class TempGroup {
        long roomId;
        int number;
        ArrayList<String> members = new ArrayList<>();
    }

    /** A call: its caller and each member's status (1 in the call, 2 refused, 3 rung, 4 left). */
    static final class Room {
        String key, caller;
        long roomId, createTime;
        int type;
        LinkedHashMap<String, Integer> status = new LinkedHashMap<>();
    }

    /** Runs a callback on the native thread, after the call that caused it has returned. */
    private static ExecutorService newNativeThread() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "im-native");
            t.setDaemon(true);
            return t;
        });
    }

    private static void post(Runnable callback) {
        nativeThread.execute(() -> {
            try {
                callback.run();
            } catch (Throwable e) {
                Log.w(TAG, "callback failed", e);
            }
        });
    }

    private static void save() {
        if (stateFile == null) {
            return;
        }
        try {
            Files.write(stateFile.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "cannot save " + stateFile, e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Account me() {
        return session == null ? null : state.accounts.get(session);
    }

    /** An account by its user name, or by the account name, mobile or id its owner logs in with. */
    private static Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Account a = state.accounts.get(name);
        if (a != null) {
            return a;
        }
        for (Account x : state.accounts.values()) {
            if (name.equals(x.account) || name.equals(x.mobile) || name.equals(x.linkId)) {
                return x;
            }
        }
        return null;
    }

    private static boolean isFriend(Account owner, String other) {
        Contact c = owner.contacts.get(other);
        return c != null && (c.bitVal & 0x1L) != 0 && (c.bitVal & 0x4L) == 0;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String xmlAttr(String s) {
        return str(s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ library and connection

    public static void loadLibrary(String netLogDir, String tempDir, String xmlPath) {
        synchronized (lock) {
            File filesDir = new File(xmlPath).getParentFile().getParentFile();
            stateFile = new File(filesDir, "imserver.json");
            mediaDir = new File(filesDir, "imserver_media");
            mediaDir.mkdirs();
            if (stateFile.exists()) {
                try {
                    state = gson.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class);
                } catch (Exception e) {
                    Log.w(TAG, "cannot read " + stateFile, e);
                    state = new State();
                }
            }
            session = null;
            connected = false;
            connecting = false;
            syncBlocked = false;
            // a new process: the library's thread and timers start afresh; what the last one still had is gone
            nativeThread.shutdownNow();
            nativeThread = newNativeThread();
            synchronized (timers) {
                for (ScheduledFuture<?> f : timers.values()) {
                    f.cancel(false);
                }
                timers.clear();
            }
        }
    }

    public static void IM_SetLogLevel(int level) {
        logLevel = level;
    }

    public static void SetSrvInfo(String[] ips, int[] ports) {
        serverIps = ips;
        serverPorts = ports;
    }

    /** Connects to the first server set; socketError gets 101 and its address, or 102 when none is set. */
    public static void AutoConnectSrv() {
        synchronized (lock) {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        }
        // No socket is opened and no address is dialled: the outcome depends only on whether
        // SetSrvInfo gave at least one address, and IsDoConnecting reads true until this queued
        // task runs.
        post(() -> {
            int code;
            String addr;
            synchronized (lock) {
                connecting = false;
                connected = serverIps != null && serverIps.length > 0;
                code = connected ? 101 : 102;
                addr = connected ? serverIps[0] + ":" + serverPorts[0] : "";
            }
            CCallJava.socketError(code, addr);
        });
    }

    public static boolean IsConnect() {
        return connected;
    }

    public static boolean IsDoConnecting() {
        return connecting;
    }

    public static void SetTimer(int id, int seconds) {
        synchronized (timers) {
            RemoveTimer(id);
            timers.put(id, timerThread.scheduleAtFixedRate(() -> post(() -> CCallJava.N2A_OnTimer(id)),
                    seconds, seconds, TimeUnit.SECONDS));
        }
    }

    public static void RemoveTimer(int id) {
        synchronized (timers) {
            ScheduledFuture<?> f = timers.remove(id);
            if (f != null) {
                f.cancel(false);
            }
        }
    }

    public static void SetBaseRequest(BaseRequest request) {
        baseRequest = request;
    }

    /** While the app blocks sync, updates wait on the server; lifting the block delivers them, as a sync check would. */
    public static void SetNewSyncBlock(boolean block) {
        synchronized (lock) {
            syncBlocked = block;
            push();
        }
    }

    public static String IGGGetRandonKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        StringBuilder sb = new StringBuilder();
        for (byte b : key) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String installKey() {
        synchronized (lock) {
            if (state.aesKey == null) {
                state.aesKey = IGGGetRandonKey();
                save();
            }
            return state.aesKey;
        }
    }

    private static Cipher cipher(String key, int mode, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), 0, 16, "AES"), new IvParameterSpec(iv));
        return c;
    }

    /** Encrypts with this install's key; the random IV leads the result. */
    public static byte[] AesEncrypt(String content, int length) {
        return aesEncrypt(installKey(), content);
    }

    public static byte[] AesDecrypt(byte[] data, int length) {
        return aesDecrypt(installKey(), data, length);
    }

    /** AES-CBC with a key of 32 hex digits; the random IV leads the result. */
    private static byte[] aesEncrypt(String key, String content) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(key, Cipher.ENCRYPT_MODE, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, out, 16, data.length);
            return out;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static byte[] aesDecrypt(String key, byte[] data, int length) {
        try {
            return cipher(key, Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16)).doFinal(data, 16, length - 16);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** A struct's binary form is its packet (JSON and byte buffers) in JSON. */
    public static DataPacket BufferToJson(String structName, byte[] buffer) {
        DataPacket packet = buffer == null ? null
                : gson.fromJson(new String(buffer, StandardCharsets.UTF_8), DataPacket.class);
        return packet != null ? packet : new DataPacket();
    }

    public static byte[] JsonToBuffer(String structName, DataPacket packet) {
        DataPacket copy = new DataPacket();
        copy.strJson = packet.strJson;
        copy.bufferList = packet.bufferList;
        return gson.toJson(copy).getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ accounts and session

    private static ModUserInfo userInfo(Account a) {
        ModUserInfo u = new ModUserInfo();
        u.tUserName = a.userName;
        u.tNickName = a.nickName;
        u.tBindMobile = a.mobile;
        u.iSex = a.sex;
        u.iYear = a.year;
        u.iMonth = a.month;
        u.iDay = a.day;
        u.iAge = a.year > 0 ? Math.max(0, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - a.year) : 0;
        u.pcCity = a.city;
        u.pcProvince = a.province;
        u.pcCountry = a.country;
        u.pcSignature = a.signature;
        u.pcLanguage = a.language;
        u.pcLinkId = a.linkId;
        u.pcHeadImgMD5 = a.headMd5;
        u.pcOrgHeadImgUrl = a.headBig;
        u.pcBigHeadImgUrl = a.headBig;
        u.pcSmallHeadImgUrl = a.headSmall;
        u.pcCoverImgMD5 = a.coverMd5;
        u.pcOrgCoverImgUrl = a.coverUrl;
        u.pcBigCoverImgUrl = a.coverUrl;
        u.cRegType = a.regType;
        u.iStatus = a.status;
        u.iSwitchStatus = a.switchStatus;
        u.iNightModeBegin = a.nightBegin;
        u.iNightModeEnd = a.nightEnd;
        return u;
    }

    /** The session answer for a login or registration: uin, session key and the user's profile. */
    private static CAuthResponse auth(int ret, String err, Account a, String account, String pwd) {
        CAuthResponse r = new CAuthResponse();
        r.nRetCode = ret;
        r.strErrMsg = err;
        r.tAccount = account;
        r.tPwd = pwd;
        r.iSysTime = now();
        r.tAppWebUrl = "";
        if (ret == 0) {
            a.session = UUID.randomUUID().toString();
            a.lastLogin = now();
            session = a.userName;
            r.nUID = a.uin;
            r.sSessionKey = a.session.getBytes(StandardCharsets.UTF_8);
            r.tUserInfo = userInfo(a);
        }
        return r;
    }

    /** Logs in: -10 wrong password, -11 unknown account, -65534 not connected. */
    public static void login(BaseRequest request, String account, String pwd, String unused, String timeZone,
                             String language, String country, String extra) {
        CAuthResponse r;
        synchronized (lock) {
            Account a = find(account);
            if (!connected) {
                r = auth(-65534, "not connected", null, account, pwd);
            } else if (a == null) {
                r = auth(-11, "user not exist", null, account, pwd);
            } else if (!str(a.pwd).equals(pwd)) {
                r = auth(-10, "wrong password", null, account, pwd);
            } else {
                if (language != null && !language.isEmpty()) {
                    a.language = language;
                }
                r = auth(0, "", a, account, pwd);
                save();
            }
        }
        post(() -> CCallJava.onLogin(r));
    }

    public static boolean isLogined() {
        return connected && session != null;
    }

    public static void logout(boolean relogin) {
        synchronized (lock) {
            Account a = me();
            if (a != null) {
                a.session = null;
                a.lastLogin = now();
                save();
            }
            session = null;
        }
    }

    /** Resumes the session named by the base request (uin and session key). */
    public static void ReAuth() {
        int ret;
        long uin = 0;
        synchronized (lock) {
            ret = -10;
            BaseRequest req = baseRequest;
            if (!connected) {
                ret = -65534;
            } else if (req != null && req.sSessionKey != null) {
                String key = new String(req.sSessionKey, StandardCharsets.UTF_8);
                for (Account a : state.accounts.values()) {
                    if (a.uin == req.iUin && key.equals(a.session)) {
                        session = a.userName;
                        a.lastLogin = now();
                        uin = a.uin;
                        ret = 0;
                    }
                }
            }
        }
        final int code = ret;
        final long id = uin;
        post(() -> CCallJava.N2A_ReAuth_Result(code, code == 0 ? "" : "session expired", id, 0, 0, 0, 0, 0, ""));
    }

    /** Account registration, reached through SendDataPacket (RegRequest and NewRegRequest). */
    private static JsonObject register(JsonObject req) {
        String account = buff(req, "Account");
        String pwd = buff(req, "Pwd");
        String code = buff(req, "VerifyCode");
        int ret = 0;
        Account a = null;
        if (account.isEmpty() || pwd.isEmpty()) {
            ret = -2;
        } else if (find(account) != null) {
            ret = -19;
        } else if (state.codes.containsKey(account) && !state.codes.get(account).equals(code)) {
            ret = -23;
        } else {
            a = new Account();
            a.uin = state.nextUin++;
            a.userName = "lm" + a.uin;
            a.account = account;
            a.pwd = pwd;
            a.nickName = buff(req, "NickName");
            a.mobile = state.codes.remove(account) != null || account.matches("\\+?[0-9]{5,}") ? account : null;
            a.language = req.has("Language") ? req.get("Language").getAsString() : null;
            a.country = req.has("Country") ? req.get("Country").getAsString() : null;
            a.regType = req.has("RegType") ? req.get("RegType").getAsInt() : 0;
            a.delivered = state.nextMsgId - 1;
            state.accounts.put(a.userName, a);
            save();
        }
        final CAuthResponse r = auth(ret, ret == 0 ? "" : "register failed", a, account, pwd);
        post(() -> CCallJava.onNewRegist(r));
        JsonObject resp = base(ret);
        if (a != null) {
            resp.addProperty("Uin", a.uin);
            resp.add("UserName", sb(a.userName));
            resp.addProperty("SysTime", now());
            resp.add("UserInfo", gson.toJsonTree(apiUserInfo(a)));
        }
        return resp;
    }

    private static JsonObject apiUserInfo(Account a) {
        JsonObject u = new JsonObject();
        u.add("UserName", sb(a.userName));
        u.add("NickName", sb(a.nickName));
        u.addProperty("Sex", a.sex);
        u.addProperty("City", str(a.city));
        u.addProperty("Country", str(a.country));
        u.addProperty("Signature", str(a.signature));
        u.addProperty("Language", str(a.language));
        u.addProperty("HeadImgMD5", str(a.headMd5));
        u.addProperty("SmallHeadImgUrl", str(a.headSmall));
        u.addProperty("BigHeadImgUrl", str(a.headBig));
        u.addProperty("LinkId", str(a.linkId));
        u.add("BindMobile", sb(a.mobile));
        // the name's spelling and its initials; a name in Latin letters spells as written (no Chinese table here)
        u.add("QuanPin", sb(a.nickName));
        u.add("PYInitial", sb(str(a.nickName).replaceAll("\\B.|\\W", "")));
        return u;
    }

    /**
     * Phone work on "+", the country code and the number, as accounts are named: 1, 2, 3 and 9, 10, 11
     * send a code; 6 and 7 check one (-22 none sent, -23 wrong), and 6 answers with it as the ticket
     * for a new password.
     */
    public static void MobileWork(int type, String number, String countryCode, String code) {
        String mobile = "+" + str(countryCode) + number;
        int ret = 0;
        String userName = "";
        synchronized (lock) {
            Account owner = find(mobile);
            if (type == 1 || type == 2 || type == 3 || type == 9 || type == 10 || type == 11) {
                if ((type == 2 || type == 10) && owner == null) {
                    ret = -27;
                } else if ((type == 3 || type == 11) && owner != null) {
                    ret = -19;
                } else {
                    String sms = String.valueOf(100000 + new SecureRandom().nextInt(900000));
                    state.codes.put(mobile, sms);
                    Log.i(TAG, "verification code for " + number + ": " + sms);
                }
            } else if (type == 6 || type == 7) {
                String sent = state.codes.get(mobile);
                if (sent == null) {
                    ret = -22;
                } else if (!sent.equals(code)) {
                    ret = -23;
                } else if (type == 7 && me() != null) {
                    state.codes.remove(mobile);
                    me().mobile = mobile;
                    userName = me().userName;
                } else if (owner != null) {
                    userName = code;
                }
            } else {
                ret = -2;
            }
            save();
        }
        final int r = ret;
        final String u = userName;
        post(() -> CCallJava.N2A_MoblieWork(r, r == 0 ? "" : "mobile work failed", type, u));
    }

    /** Changes the logged-in user's password, given the old one's hash in either form; -12 when it is wrong. */
    public static void ModPassWord_Local(String oldPwd, String password, String oldPwdUpper) {
        int ret;
        String userName;
        synchronized (lock) {
            Account a = me();
            ret = a == null ? -1 : str(a.pwd).equals(oldPwd) || str(a.pwd).equals(oldPwdUpper) ? 0 : -12;
            userName = a == null ? "" : a.userName;
            if (ret == 0) {
                a.pwd = password;
                save();
            }
        }
        final int r = ret;
        post(() -> CCallJava.N2A_ModPassWord(r, userName, 1));
    }

    /** Sets a new password for the account of the mobile, given the ticket (the code checked by work 6). */
    public static void ModPassWord_Mobile(String code, String mobile, String password) {
        int ret;
        synchronized (lock) {
            Account a = find(mobile);
            String sent = state.codes.get(mobile);
            ret = a == null ? -27 : sent == null ? -22 : !sent.equals(code) ? -23 : 0;
            if (ret == 0) {
                state.codes.remove(mobile);
                a.pwd = password;
                save();
            }
        }
        final int r = ret;
        post(() -> CCallJava.N2A_ModPassWord(r, mobile, 2));
    }

    /** Applies the fields that iBitFlag marks to the logged-in user's profile. */
    public static void ModUserInfo(ModUserInfo info) {
        int ret = -1;
        String userName = "";
        synchronized (lock) {
            Account a = me();
            if (a != null) {
                long f = info.iBitFlag;
                if ((f & 1) != 0) a.nickName = info.tNickName;
                if ((f & 2) != 0) {
                    a.headMd5 = info.pcHeadImgMD5;
                    a.headBig = info.pcBigHeadImgUrl;
                    a.headSmall = info.pcSmallHeadImgUrl;
                }
                if ((f & 4) != 0) {
                    a.coverMd5 = info.pcCoverImgMD5;
                    a.coverUrl = info.pcBigCoverImgUrl;
                }
                if ((f & 8) != 0) {
                    a.year = info.iYear;
                    a.month = info.iMonth;
                    a.day = info.iDay;
                }
                if ((f & 0x10) != 0) a.sex = info.iSex;
                if ((f & 0x20) != 0) {
                    a.city = info.pcCity;
                    a.province = info.pcProvince;
                    a.country = info.pcCountry;
                }
                if ((f & 0x40) != 0) a.language = info.pcLanguage;
                if ((f & 0x80) != 0) a.signature = info.pcSignature;
                a.syncSelf = true;
                for (Account other : state.accounts.values()) {
                    if (other.contacts.containsKey(a.userName)) {
                        other.syncContacts.add(a.userName);
                    }
                }
                ret = 0;
                userName = a.userName;
                save();
            }
        }
        final int r = ret;
        final String u = userName;
        final ModUserInfo result = info;
        post(() -> CCallJava.N2A_ModUserInfo(r, u, result));
        synchronized (lock) {
            push();
        }
    }

    /** Sets the id others find the user by; once only (-28), and not one already taken (-14). */
    public static void ModUserName(String linkId) {
        int ret;
        synchronized (lock) {
            Account a = me();
            ret = a == null ? -1 : a.linkIdSet ? -28 : find(linkId) != null ? -14 : 0;
            if (ret == 0) {
                a.linkId = linkId;
                a.linkIdSet = true;
                save();
            }
        }
        final int r = ret;
        post(() -> CCallJava.N2A_ModUserName(r, linkId));
    }

    /** Deletes the logged-in account when either argument is its password hash; -12 for a wrong password. */
    public static void DelUser(String first, String second) {
        int ret = -1;
        synchronized (lock) {
            Account a = me();
            if (a != null && !str(a.pwd).equals(first) && !str(a.pwd).equals(second)) {
                ret = -12;
            } else if (a != null) {
                state.accounts.remove(a.userName);
                for (Account other : state.accounts.values()) {
                    if (other.contacts.remove(a.userName) != null) {
                        other.syncDelContacts.add(a.userName);
                    }
                }
                session = null;
                ret = 0;
                save();
            }
        }
        final int r = ret;
        post(() -> CCallJava.N2A_DelUser(r, r == 0 ? "" : "not allowed"));
    }

    public static int PushSetting(int type, String token, String channel, int flag, String extra) {
        int ret;
        synchronized (lock) {
            Account a = me();
            ret = a == null ? -1 : 0;
            if (a != null) {
                a.pushToken = token;
                save();
            }
        }
        final int r = ret;
        post(() -> CCallJava.N2A_PushSetting(r, r == 0 ? "" : "not logged in", type, str(token)));
        return ret;
    }

    /**
     * Stores the given settings of the user and answers with the values stored. Keys 1 to 11 are
     * also the switch bits 1 << (key - 1) of the profile (on at 1), key 14 is bit 2048 (on at an
     * even value).
     */
    public static void SyncSetting(int[] keys, int[] values) {
        int ret = -1;
        int[] stored = new int[keys.length];
        synchronized (lock) {
            Account a = me();
            if (a != null) {
                for (int i = 0; i < keys.length; i++) {
                    if (values != null && i < values.length) {
                        a.settings.put(keys[i], values[i]);
                    }
                    Integer v = a.settings.get(keys[i]);
                    stored[i] = v == null ? 0 : v;
                    long bit = keys[i] >= 1 && keys[i] <= 11 ? 1L << (keys[i] - 1) : keys[i] == 14 ? 2048L : 0L;
                    boolean on = keys[i] == 14 ? (stored[i] & 1) == 0 : stored[i] == 1;
                    a.switchStatus = on ? a.switchStatus | bit : a.switchStatus & ~bit;
                }
                if (a.settings.containsKey(12)) a.nightBegin = a.settings.get(12);
                if (a.settings.containsKey(13)) a.nightEnd = a.settings.get(13);
                ret = 0;
                save();
            }
        }
        final int r = ret;
        post(() -> CCallJava.N2A_SyncSetting(r, r == 0 ? "" : "not logged in", keys, stored));
    }

    // ------------------------------------------------------------------ sync

    private static ModContact modContact(Account owner, String userName) {
        Account a = state.accounts.get(userName);
        Contact c = owner.contacts.get(userName);
        ModContact m = new ModContact();
        m.mUserName = userName;
        m.iBitMask = 0xFFFFFFFFL;
        if (c != null) {
            m.iBitVal = c.bitVal;
            m.mRemark = c.remark;
            m.iAddTime = c.addTime;
        }
        if (a != null) {
            m.mNickName = a.nickName;
            m.tLinkId = a.linkId;
            m.strPhone = a.mobile;
            m.strHeadImgMd5 = a.headMd5;
            m.pcSmallImgUrl = a.headSmall;
            m.strCoverImgMd5 = a.coverMd5;
            m.mSex = a.sex;
            m.iBirthYear = a.year;
            m.iBirthMonth = a.month;
            m.iBirthDay = a.day;
            m.mCountry = a.country;
            m.mProvince = a.province;
            m.mCity = a.city;
            m.mSignature = a.signature;
            m.iVerifyFlag = 1;
        }
        return m;
    }

    private static ModGroupInfo modGroup(Group g) {
        ModGroupInfo m = new ModGroupInfo();
        m.tUserName = g.roomName;
        m.tGroupName = g.topic;
        m.tTopic = g.topic;
        m.pcChatRoomOwner = g.owner;
        m.iRoomMemberCount = g.members.size();
        m.iMaxMemberCount = 500;
        m.iMemberMaxSeq = g.memberKey;
        m.iBitMask = 0xFFFFFFFFL;
        // the logged-in user's own bits, for whom every group is sent
        m.iBitVal = g.bitVals.getOrDefault(session, 0L);
        m.iContactType = 2;
        m.iType = 1;
        return m;
    }

    private static AddMsg addMsg(Message m, String forUser) {
        AddMsg a = new AddMsg();
        a.iMsgId = (int) m.id;
        a.iSeq = m.id;
        a.iMsgType = m.type;
        a.strFromUserName = m.from;
        a.strToUserName = m.to;
        a.strMsgText = m.text;
        a.iCreateTime = m.createTime;
        a.strClientMsgId = m.clientMsgId;
        // The client id travels in the push content field.
        a.strPushContent = m.clientMsgId;
        a.strFilePath = m.filePath;
        a.strMd5 = m.md5;
        a.iFileSize = m.fileSize;
        a.iPlayLen = m.playLen;
        a.iStatus = 3;
        Account sender = state.accounts.get(m.from);
        a.strMsgSource = m.source != null ? m.source : sender != null ? sender.nickName : null;
        Group g = state.groups.get(m.to);
        if (g != null) {
            // Group messages come from the group; the source names the member who wrote them.
            a.strFromUserName = g.roomName;
            a.strToUserName = forUser;
            a.strMsgSource = m.from + ":" + (sender != null ? str(sender.nickName) : "");
        }
        return a;
    }

    private static boolean isFor(Message m, Account u) {
        if (m.revoked || m.from.equals(u.userName)) {
            return false;
        }
        Group g = state.groups.get(m.to);
        return u.userName.equals(m.to) || (g != null && g.members.contains(u.userName));
    }

    private static ArrayList<AddMsg> takeMessages(Account u) {
        ArrayList<AddMsg> list = new ArrayList<>();
        for (Message m : state.messages) {
            if (m.id > u.delivered && m.p2p == null && isFor(m, u)) {
                list.add(addMsg(m, u.userName));
            }
        }
        u.delivered = state.nextMsgId - 1;
        return list;
    }

    private static ArrayList<SyncKey> syncKeys(Account u) {
        ArrayList<SyncKey> keys = new ArrayList<>();
        for (int cmd : new int[]{1, 2, 4}) {
            SyncKey k = new SyncKey();
            k.iCmdId = cmd;
            k.iCurrKey = (int) u.delivered;
            k.iMaxKey = (int) u.delivered;
            keys.add(k);
        }
        return keys;
    }

    /**
     * The first sync after login: the whole contact list and groups, and every waiting message when
     * the app asks for the history (syncState 11); otherwise the waiting messages come by the sync
     * notice once the app lifts its sync block, as new messages.
     */
    public static void newInit(String userName, String language, int syncState) {
        InitResponse r = new InitResponse();
        synchronized (lock) {
            Account u = me();
            if (u == null || !u.userName.equals(userName)) {
                r.nRetCode = -1;
                r.strErrMsg = "not logged in";
            } else {
                r.modUserInfoList.add(userInfo(u));
                for (String c : u.contacts.keySet()) {
                    r.modContactList.add(modContact(u, c));
                }
                for (Group g : state.groups.values()) {
                    if (g.members.contains(u.userName)) {
                        r.modGrouplist.add(modGroup(g));
                    }
                }
                if (syncState == 11) {
                    r.addMsgList.addAll(takeMessages(u));
                }
                r.syncKeyList.addAll(syncKeys(u));
                u.syncContacts.clear();
                u.syncDelContacts.clear();
                u.syncGroups.clear();
                u.syncSelf = false;
                save();
            }
        }
        post(() -> CCallJava.onNewInit(r));
    }

    /** What changed for the user since the last sync, or null when nothing did. */
    private static NewSyncData takeSync(Account u) {
        relay(u);
        NewSyncData d = new NewSyncData();
        d.addMsgList.addAll(takeMessages(u));
        if (u.syncSelf) {
            d.modUserInfoList.add(userInfo(u));
        }
        for (String c : u.syncContacts) {
            d.modContactList.add(modContact(u, c));
        }
        d.delContactList.addAll(u.syncDelContacts);
        for (String g : u.syncGroups) {
            if (state.groups.containsKey(g)) {
                d.modGrouplist.add(modGroup(state.groups.get(g)));
            }
        }
        u.syncContacts.clear();
        u.syncDelContacts.clear();
        u.syncGroups.clear();
        u.syncSelf = false;
        if (d.addMsgList.isEmpty() && d.modContactList.isEmpty() && d.delContactList.isEmpty() && d.modGrouplist.isEmpty()
                && d.modUserInfoList.isEmpty()) {
            return null;
        }
        d.nOpt = 0;
        d.syncKeyList.addAll(syncKeys(u));
        save();
        return d;
    }

    /** Pushes what changed to the logged-in user, as the server's sync notification does. */
    private static void push() {
        push(0);
    }

    /** nOpt 4 marks the sync that brings back a contact's bit change (SyncModule.syncContacts). */
    private static void push(int nOpt) {
        Account u = me();
        if (u == null || syncBlocked || !connected) {
            return;
        }
        NewSyncData d = takeSync(u);
        if (d != null) {
            d.nOpt = nOpt;
            post(() -> CCallJava.OnNewSyncData(d));
        }
    }

    public static void NewSynccheck() {
        NewSyncData d;
        int ret;
        synchronized (lock) {
            Account u = me();
            ret = u == null ? -1 : 0;
            d = u == null ? null : takeSync(u);
        }
        if (d != null) {
            post(() -> CCallJava.OnNewSyncData(d));
        }
        post(() -> CCallJava.N2A_NewSyncCheck_End(ret));
    }

    /** Sends the user's contacts again, so that block-list changes reach the client. */
    public static void ReWorkBlockList() {
        synchronized (lock) {
            Account u = me();
            if (u != null) {
                u.syncContacts.addAll(u.contacts.keySet());
                push();
            }
        }
    }

    // ------------------------------------------------------------------ messages

    /** Stores a message from the logged-in user: -1 not logged in, -11 no such user, -32 to oneself, -33 blocked. */
    private static int store(String to, int type, String clientMsgId, String text, String filePath, String md5,
                             int fileSize, int playLen, long[] out) {
        Account a = me();
        if (a == null) {
            return -1;
        }
        Group g = state.groups.get(to);
        Account b = state.accounts.get(to);
        if (g == null && b == null) {
            return -11;
        }
        if (g != null && !g.members.contains(a.userName)) {
            return -35;
        }
        if (b != null && b == a) {
            return -32;
        }
        if (b != null && b.contacts.containsKey(a.userName) && (b.contacts.get(a.userName).bitVal & 4L) != 0) {
            return -33;
        }
        Message m = new Message();
        m.id = state.nextMsgId++;
        m.from = a.userName;
        m.to = to;
        m.type = type;
        m.clientMsgId = clientMsgId;
        m.text = text;
        m.filePath = filePath;
        m.md5 = md5;
        m.fileSize = fileSize;
        m.playLen = playLen;
        m.createTime = now();
        state.messages.add(m);
        out[0] = m.id;
        out[1] = m.createTime;
        save();
        push();
        return 0;
    }

    public static int SendTextMsg(String from, String to, int msgType, String clientMsgId, String content,
                                  int source, String extra) {
        long[] out = new long[2];
        int ret;
        synchronized (lock) {
            ret = session != null && !session.equals(from) ? -1
                    : store(to, msgType, clientMsgId, content, null, null, 0, 0, out);
        }
        final int r = ret;
        post(() -> CCallJava.N2A_SendTextMsg(r, r == 0 ? "" : "send failed", clientMsgId,
                out[1] == 0 ? now() : out[1], msgType, "", out[0]));
        return ret == -1 ? -1 : 0;
    }

    public static int TextMsg_SendLocaltion(String from, String to, String clientMsgId, String content, int flag) {
        return SendTextMsg(from, to, 48, clientMsgId, content, flag, "");
    }

    /** Copies a file into the server's media store; null when there is no such file. */
    private static String upload(String path) {
        if (path == null || mediaDir == null) {
            return null;
        }
        File src = new File(path.startsWith("file://") ? path.substring(7) : path);
        if (!src.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(src)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] data = new byte[(int) src.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : md.digest(data)) {
                md5.append(String.format("%02x", b));
            }
            File dst = new File(mediaDir, md5.toString());
            try (OutputStream o = new FileOutputStream(dst)) {
                o.write(data, 0, n);
            }
            return "file://" + dst.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static java.net.ServerSocket mediaServer;

    /** The http address of an upload (moment pictures must have one), served from the media store on 127.0.0.1. */
    private static synchronized String served(String url) {
        if (url == null) {
            return null;
        }
        if (mediaServer == null) {
            try {
                mediaServer = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            } catch (java.io.IOException e) {
                return null;
            }
            Thread t = new Thread(JavaCallC::serveMedia, "im-media");
            t.setDaemon(true);
            t.start();
        }
        return "http://127.0.0.1:" + mediaServer.getLocalPort() + "/media/" + md5Of(url);
    }

    /** Answers GET /media/<md5> with the stored file. */
    private static void serveMedia() {
        while (true) {
            try (java.net.Socket c = mediaServer.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream()));
                String[] request = str(in.readLine()).split(" ");
                for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                    // the headers are read to their end
                }
                String name = request.length > 1 && request[1].startsWith("/media/") ? request[1].substring(7) : "";
                File f = mediaDir == null || name.isEmpty() || name.contains("/") ? null : new File(mediaDir, name);
                OutputStream out = c.getOutputStream();
                boolean found = f != null && f.isFile();
                out.write(((found ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Length: "
                        + (found ? f.length() : 0) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                if (found) {
                    Files.copy(f.toPath(), out);
                }
                out.flush();
            } catch (Exception e) {
                Log.w(TAG, "media download", e);
            }
        }
    }

    /** Where an upload is kept, in the form ChatXmlUtil.parseSendMsgMedia reads; no thumbnail is made. */
    private static String mediaXml(String url) {
        return url == null ? null : "<info mediaurl=\"" + xmlAttr(url) + "\" thumburl=\"" + xmlAttr(url)
                + "\" orgurl=\"" + xmlAttr(url) + "\"/>";
    }

    private static String md5Of(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }

    public static int UpLoadVoice(String from, String to, String filePath, String clientMsgId, int length, String extra) {
        long[] out = new long[2];
        int ret;
        String url;
        synchronized (lock) {
            url = upload(filePath);
            ret = url == null ? -47 : store(to, 34, clientMsgId, "", url, md5Of(url), 0, length, out);
        }
        final int r = ret;
        post(() -> CCallJava.N2A_UploadVoiceEnd(r, r == 0 ? "" : "upload failed", clientMsgId, out[1], out[0], mediaXml(url)));
        return ret == -1 ? -1 : 0;
    }

    public static void UpEmoj(String to, String filePath, String md5, String extra, String clientMsgId) {
        long[] out = new long[2];
        int ret;
        synchronized (lock) {
            String url = upload(filePath);
            String emoji = url != null ? url : filePath;
            ret = store(to, 47, clientMsgId, "<msg><emoji md5=\"" + xmlAttr(md5) + "\" emojiurl=\""
                    + xmlAttr(emoji) + "\"/></msg>", emoji, md5, 0, 0, out);
        }
        final int r = ret;
        post(() -> CCallJava.N2A_UploadEmojEnd(r, r == 0 ? "" : "send failed", clientMsgId, out[1], out[0]));
    }

    /**
     * File transfers: 2 picture and 3 video to a user, 4 moment picture, 6 profile photo or sticker
     * picture, 7 voice or sticker to a user. Returns 0 when the transfer was taken.
     */
    public static int MyTestWebProxy(WebProxyTaskData task) {
        if (task == null || task.pcClientMsgId == null) {
            return -1;
        }
        uploads.add(task.pcClientMsgId);
        post(() -> {
            long[] out = new long[2];
            int ret;
            String url;
            String id = task.pcClientMsgId;
            synchronized (lock) {
                if (!uploads.contains(id)) {
                    return;
                }
                switch (task.nWebProxyType) {
                    case 2:
                        url = upload(task.strSourceFilePath != null ? task.strSourceFilePath : task.strFilePath);
                        ret = url == null ? -47 : store(task.strTo, 3, id, "", url, md5Of(url), 0, 0, out);
                        break;
                    case 3:
                        url = upload(task.strFileVedio);
                        ret = url == null ? -47 : store(task.strTo, 43, id, "", url, md5Of(url), 0, task.iPlayLength, out);
                        break;
                    case 7:
                        url = upload(task.strFilePath);
                        boolean voice = id.startsWith("IGG_VOICE");
                        ret = url == null ? -47 : store(task.strTo, voice ? 34 : 47, id, voice ? "" : "<msg><emoji md5=\""
                                + md5Of(url) + "\" emojiurl=\"" + xmlAttr(url) + "\"/></msg>", url, md5Of(url), 0, task.nShowTimes, out);
                        break;
                    default:
                        // a photo (type 6) is its prepared file, e.g. the crop; the source is what it was made from
                        url = task.nWebProxyType == 6 ? upload(task.strFilePath) : null;
                        url = url != null ? url : upload(task.strSourceFilePath != null ? task.strSourceFilePath : task.strFilePath);
                        ret = url == null ? -47 : me() == null ? -1 : 0;
                        if (ret == 0 && task.nWebProxyType == 6 && id.contains("IGG_MEDIAIMG#")) {
                            addStickerImage(md5Of(url));
                        }
                        break;
                }
                uploads.remove(id);
            }
            String err = ret == 0 ? "" : "upload failed";
            switch (task.nWebProxyType) {
                case 2:
                    CCallJava.N2A_UploadImgEnd(ret, err, id, out[1], out[0], mediaXml(url));
                    break;
                case 3:
                    CCallJava.N2A_UploadVedioEnd(ret, err, id, out[1], out[0], mediaXml(url));
                    break;
                case 4:
                    // the extra is the original picture's address (onUploadResult's strOrgUrl)
                    CCallJava.N2A_SNSUpload(ret, err, id, served(url), served(url), md5Of(url), served(url));
                    break;
                case 7:
                    if (id.startsWith("IGG_VOICE")) {
                        CCallJava.N2A_UploadVoiceEnd(ret, err, id, out[1], out[0], mediaXml(url));
                    } else {
                        CCallJava.N2A_UploadEmojEnd(ret, err, id, out[1], out[0]);
                    }
                    break;
                default:
                    CCallJava.N2A_UserPhotoUplaod(ret, err, id, url, url, md5Of(url));
                    break;
            }
        });
        return 0;
    }

    public static void MyTestWebProxy_CancleTask(String clientMsgId) {
        uploads.remove(clientMsgId);
    }

    public static boolean MyTestWebProxy_QueryTask(String clientMsgId) {
        return uploads.contains(clientMsgId);
    }

    /** Forwards a message the user received or sent (its server id) to another user or group. */
    public static int RelayMsg(String from, String fromGroup, String to, int msgId, String clientMsgId) {
        RelayMsgResponse r = new RelayMsgResponse();
        r.strClientMsgId = clientMsgId;
        synchronized (lock) {
            Message src = null;
            for (Message m : state.messages) {
                if (m.id == msgId) {
                    src = m;
                }
            }
            long[] out = new long[2];
            r.nRetCode = src == null ? -31 : store(to, src.type, clientMsgId, src.text, src.filePath, src.md5,
                    src.fileSize, src.playLen, out);
            r.strMsgContent = src == null ? null : src.text;
            r.iMsgId = (int) out[0];
            r.iCreateTime = out[1];
        }
        post(() -> CCallJava.N2A_RelayMsg(r));
        return r.nRetCode == -1 ? -1 : 0;
    }

    /** Takes back a sent message; the chat partner gets a type 102 notice. */
    public static int RecallMsg(int bussType, String requestId, int svrMsgId, String clientMsgId, String chatFriend) {
        JsonObject resp;
        int ret = 0;
        synchronized (lock) {
            Account a = me();
            Message msg = null;
            for (Message m : state.messages) {
                if ((m.id == svrMsgId || str(m.clientMsgId).equals(clientMsgId)) && a != null && m.from.equals(a.userName)) {
                    msg = m;
                }
            }
            if (a == null) {
                ret = -1;
            } else if (msg == null) {
                ret = -31;
            } else {
                long[] out = new long[2];
                store(msg.to, 102, "IGG_TEXT#" + a.userName + "#" + msg.to + "#" + System.currentTimeMillis(),
                        "<recall uin=\"" + xmlAttr(a.userName) + "\" nick=\"" + Base64.encodeToString(
                                str(a.nickName).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\" client_msgid=\""
                                + xmlAttr(msg.clientMsgId) + "\" msgid=\"" + msg.id + "\"/>", null, null, 0, 0, out);
                msg.revoked = true;
                save();
            }
            resp = base(ret);
            resp.add("RecallClientMsgId", sb(clientMsgId));
            resp.addProperty("RecallMsgId", svrMsgId);
            resp.addProperty("FailCount", ret == 0 ? 0 : 1);
        }
        final int r = ret;
        post(() -> CCallJava.N2A_PublicInterface(r, requestId, resp.toString()));
        return ret == -1 ? -1 : 0;
    }

    /** Tells the chat partner that messages up to maxSvrMsgId were read (a type 90 receipt). */
    public static void MsgReadReceipt(int bussType, String requestId, String chatFriend, int maxSvrMsgId, int unread) {
        JsonObject resp;
        int ret;
        synchronized (lock) {
            Account a = me();
            int begin = maxSvrMsgId;
            for (Message m : state.messages) {
                if (a != null && m.from.equals(chatFriend) && m.to.equals(a.userName) && m.id <= maxSvrMsgId) {
                    begin = (int) Math.min(begin, m.id);
                }
            }
            long[] out = new long[2];
            ret = a == null ? -1 : store(chatFriend, 90, "IGG_TEXT#" + a.userName + "#" + chatFriend + "#" + System.currentTimeMillis(),
                    "<receipt fromusername=\"" + xmlAttr(a.userName) + "\" tousername=\"" + xmlAttr(chatFriend)
                            + "\" beginmsgid=\"" + begin + "\" endmsgid=\"" + maxSvrMsgId + "\"/>", null, null, 0, 0, out);
            resp = base(ret);
            resp.addProperty("fromUserName", a == null ? "" : a.userName);
            resp.addProperty("toUserName", chatFriend);
            resp.addProperty("BeginMsgId", begin);
            resp.addProperty("EndMsgId", maxSvrMsgId);
        }
        final int r = ret;
        post(() -> CCallJava.N2A_PublicInterface(r, requestId, resp.toString()));
    }

    /**
     * Online means logged in here; otherwise the seconds since the account was last online (its
     * last log-in or log-out), as the client reads the value.
     */
    public static void GetOnlineInfo(String userNames, int type) {
        for (String name : str(userNames).split(",")) {
            long online;
            long last;
            int ret;
            synchronized (lock) {
                Account a = state.accounts.get(name.trim());
                ret = a == null ? -11 : 0;
                online = a != null && a.userName.equals(session) && connected ? 1 : 0;
                last = a == null ? 0 : now() - a.lastLogin;
            }
            post(() -> CCallJava.N2A_GetOnlineInfo(ret, online, last, name.trim(), "", type));
        }
    }

    /** Direct data for a user who is online now; it is not kept for later. */
    public static void DirectSendClientBuss(String friend, String json) {
        synchronized (lock) {
            Account a = me();
            if (a != null && friend.equals(session)) {
                post(() -> CCallJava.N2A_DirectSendRecv(a.userName, json));
            }
        }
    }

    // ------------------------------------------------------------------ secret (P2P) chat

    /*
     * Secret chats are sealed end to end: each account's library has an RSA key pair whose public
     * half the server gives out while the account is away (N2A_P2POfflineRsa); the asking library
     * seals a session key with it (P2PSendAesKey) and leaves it on the server as a type 81 message.
     * Secret messages are sealed with the session key and wait on the server like other messages;
     * the partner's library takes the key and opens them when it syncs after its first sync.
     */

    /** Session keys asked for and not yet sent: the request type (1 asks again after -65532) by session id. */
    private static final Map<String, Integer> keyRequests = new HashMap<>();

    /** Makes the account's key pair at first use; false when none can be made. */
    private static boolean rsaKeys(Account a) {
        try {
            if (a.rsaN == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                KeyPair p = g.generateKeyPair();
                RSAPublicKey pub = (RSAPublicKey) p.getPublic();
                a.rsaPrivate = Base64.encodeToString(p.getPrivate().getEncoded(), Base64.NO_WRAP);
                a.rsaE = pub.getPublicExponent().toString(16);
                a.rsaN = pub.getModulus().toString(16);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A session key sealed with a public key given as e and n in hex; null when they are no key. */
    private static String rsaSeal(String e, String n, String sessionKey) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(n, 16), new BigInteger(e, 16))));
            return Base64.encodeToString(c.doFinal(sessionKey.getBytes(StandardCharsets.US_ASCII)), Base64.NO_WRAP);
        } catch (Exception x) {
            return null;
        }
    }

    /** A session key sealed for the account; null when it cannot open it. */
    private static String rsaOpen(Account a, String sealed) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(a.rsaPrivate, Base64.NO_WRAP))));
            return new String(c.doFinal(Base64.decode(sealed, Base64.NO_WRAP)), StandardCharsets.US_ASCII);
        } catch (Exception x) {
            return null;
        }
    }

    /**
     * The receiving library's part of a sync, once the app's first sync is over: it takes the
     * session keys sealed for the user, drops those of chats the partner ended (type 109) and opens
     * the secret messages.
     */
    private static void relay(Account u) {
        if (syncBlocked) {
            return;
        }
        for (Message m : state.messages) {
            if (m.id <= u.p2pDelivered || !u.userName.equals(m.to)) {
                continue;
            }
            Account from = state.accounts.get(m.from);
            String nick = from == null ? "" : str(from.nickName);
            String key = m.type == 81 ? rsaOpen(u, m.text) : u.p2pKeys.get(m.from);
            if (m.type == 81 && key != null) {
                u.p2pKeys.put(m.from, key);
                post(() -> CCallJava.N2A_P2PKeyExchange(m.from, m.clientMsgId, 0, 1, nick, m.fileSize, 0));
            } else if (m.type == 109) {
                u.p2pKeys.remove(m.from);
            } else if (m.p2p != null && key != null) {
                byte[] sealed = Base64.decode(m.text, Base64.NO_WRAP);
                byte[] text = aesDecrypt(key, sealed, sealed.length);
                if (text.length > 0) {
                    post(() -> CCallJava.N2A_P2PRecvTextMsg(m.from, u.userName, m.clientMsgId,
                            new String(text, StandardCharsets.UTF_8), m.p2p[0], m.p2p[1], m.p2p[2]));
                }
            }
        }
        u.p2pDelivered = state.nextMsgId - 1;
    }

    /**
     * A secret message, sealed with the session key of the chat, waits on the server for the
     * partner; without a key the app is told -65532 and asks for one. The ints are the kind
     * (ksFlag), destroy duration and copy flag that the partner's message is built with.
     */
    public static int P2P_SendTextMsg(String to, String from, String clientMsgId, String content, String msgSource,
                                      int ksFlag, int destroyDuration, int copyFlag) {
        if (!isLogined()) {
            return -1;
        }
        int ret;
        synchronized (lock) {
            String key = me().p2pKeys.get(to);
            long[] out = new long[2];
            ret = key == null ? -65532 : store(to, 1, clientMsgId,
                    Base64.encodeToString(aesEncrypt(key, content), Base64.NO_WRAP), null, null, 0, 0, out);
            if (ret == 0) {
                state.messages.get(state.messages.size() - 1).p2p = new int[]{destroyDuration, copyFlag, ksFlag};
                save();
            }
        }
        final int r = ret;
        post(() -> {
            if (r == -65532) {
                CCallJava.N2A_P2PSendText(r, to, clientMsgId);
            } else {
                CCallJava.N2A_P2PTextSent(to, clientMsgId, r);
            }
        });
        return 0;
    }

    /** Read and delivery states of secret messages go to the partner as type 82 messages. */
    public static int P2P_Msg_About(String me, String friend, String[] msgs, String[] states, int count) {
        P2PAboutMsgResponse r = new P2PAboutMsgResponse();
        synchronized (lock) {
            int n = msgs == null ? 0 : msgs.length;
            for (int i = 0; i < n; i++) {
                long[] out = new long[2];
                P2PAboutMsgInfo info = new P2PAboutMsgInfo();
                info.clientMsgId = msgs[i];
                info.iRet = store(friend, 82, msgs[i], states != null && i < states.length ? states[i] : "", null, null, 0, 0, out);
                r.mList.add(info);
                if (info.iRet != 0) {
                    r.nRetCode = info.iRet;
                }
            }
        }
        final String first = msgs != null && msgs.length > 0 ? msgs[0] : "";
        post(() -> CCallJava.N2A_SetP2PMsgStatue(r, friend, first));
        return r.nRetCode;
    }

    /** Asks for a secret session; the partner is never online in this process, so the server gives his offline key. */
    public static void P2PSendPublicKey(String friend, String me, String clientMsgId, String nickName, int type) {
        int ret;
        String rsa = null;
        synchronized (lock) {
            Account b = state.accounts.get(friend);
            ret = me() == null ? -1 : b == null ? -11 : !rsaKeys(b) ? -2 : 0;
            if (ret == 0) {
                keyRequests.put(clientMsgId, type);
                rsa = "<p2pmsg fromuser=\"" + xmlAttr(b.userName) + "\" sessionid=\"" + xmlAttr(clientMsgId) + "\" key=\""
                        + b.rsaE + "\" keyN=\"" + b.rsaN + "\" headimg=\"" + xmlAttr(b.headSmall) + "\"/>";
                save();
            }
        }
        final int r = ret;
        final String offlineKey = rsa;
        post(() -> CCallJava.N2A_P2PSendPublicKey(friend, r));
        if (r == 0) {
            post(() -> CCallJava.N2A_P2POfflineRsa(0, friend, offlineKey));
        }
    }

    /** Makes the session key and leaves it, sealed with the partner's key (key, keyN), on the server for him. */
    public static void P2PSendAesKey(String userName, String key, String keyId, String keyN) {
        int ret;
        String nick = "";
        int type;
        synchronized (lock) {
            Account a = me();
            Account b = state.accounts.get(userName);
            Integer asked = keyRequests.remove(keyId);
            type = asked == null ? 0 : asked;
            String sessionKey = IGGGetRandonKey();
            String sealed = rsaSeal(key, keyN, sessionKey);
            long[] out = new long[2];
            ret = a == null ? -1 : b == null ? -11 : sealed == null ? -2
                    : store(userName, 81, keyId, sealed, null, null, type, 0, out);
            if (ret == 0) {
                a.p2pKeys.put(userName, sessionKey);
                nick = str(b.nickName);
                save();
            }
        }
        final int r = ret;
        final String n = nick;
        post(() -> CCallJava.N2A_P2PSendAesKey(userName, r));
        post(() -> CCallJava.N2A_P2PKeyExchange(userName, keyId, r, 0, n, type, 0));
    }

    public static void P2PCancel(String friend, String me, String transId) {
        int ret;
        synchronized (lock) {
            long[] out = new long[2];
            ret = store(friend, 109, transId, transId, null, null, 0, 0, out);
            if (ret == 0) {
                me().p2pKeys.remove(friend);
            }
        }
        post(() -> CCallJava.N2A_P2PCancel(friend, ret));
    }

    // ------------------------------------------------------------------ contacts

    private static SearchContact searchContact(Account a) {
        SearchContact c = new SearchContact();
        c.mUserName = a.userName;
        c.mSafeUserName = a.linkId;
        c.mNickName = a.nickName;
        c.mSex = a.sex;
        c.mCountry = a.country;
        c.mCity = a.city;
        c.mSignature = a.signature;
        c.iNeedVerify = 1;
        c.iBirthYear = a.year;
        c.iBirthMonth = a.month;
        c.iBirthDay = a.day;
        c.pcSmallImgUrl = a.headSmall;
        c.pcHeadImgMd5 = a.headMd5;
        return c;
    }

    /** Finds users by user name, id, mobile or account name, then by nick name; none is an empty list. */
    public static void searchContact(String key, int skip, int count) {
        SearchContactResponse r = new SearchContactResponse();
        r.strName = key;
        synchronized (lock) {
            List<Account> hits = new ArrayList<>();
            Account exact = find(key);
            if (exact != null) {
                hits.add(exact);
            } else {
                for (Account a : state.accounts.values()) {
                    if (key != null && !key.isEmpty() && a.nickName != null
                            && a.nickName.toLowerCase().contains(key.toLowerCase())) {
                        hits.add(a);
                    }
                }
            }
            r.iHitCount = hits.size();
            for (int i = Math.max(0, skip); i < hits.size() && r.contactList.size() < (count <= 0 ? hits.size() : count); i++) {
                r.contactList.add(searchContact(hits.get(i)));
            }
            r.iSkipCount = skip + r.contactList.size();
            r.nRetCode = 0;
            r.strErrMsg = "";
        }
        post(() -> CCallJava.onSearchContact(r));
    }

    private static void befriend(Account a, Account b) {
        for (Account[] p : new Account[][]{{a, b}, {b, a}}) {
            Contact c = p[0].contacts.get(p[1].userName);
            if (c == null) {
                c = new Contact();
                c.userName = p[1].userName;
                c.addTime = now();
                p[0].contacts.put(c.userName, c);
            }
            c.bitVal = (c.bitVal | 0x1L) & ~0x4L;
            p[0].syncContacts.add(c.userName);
            p[0].syncDelContacts.remove(c.userName);
        }
    }

    private static String requestXml(Account from, String content, int opcode, int scene) {
        return "<msg fromusername=\"" + xmlAttr(from.userName) + "\" fromnickname=\"" + xmlAttr(from.nickName)
                + "\" fullpy=\"\" shortpy=\"\" signature=\"" + xmlAttr(from.signature) + "\" headimgmd5=\""
                + xmlAttr(from.headMd5) + "\" birthyear=\"" + from.year + "\" birthmonth=\"" + from.month
                + "\" birthday=\"" + from.day + "\" smallheadimgurl=\"" + xmlAttr(from.headSmall) + "\" country=\""
                + xmlAttr(from.country) + "\" province=\"" + xmlAttr(from.province) + "\" city=\"" + xmlAttr(from.city)
                + "\" sex=\"" + from.sex + "\" content=\"" + xmlAttr(content) + "\" headimgbig=\"" + xmlAttr(from.headBig)
                + "\" ticket=\"\" opcode=\"" + opcode + "\" scene=\"" + scene + "\" relationship=\"\"/>";
    }

    /**
     * Friend requests: 1 adds at once, 2 (and 5, 6 from people nearby) asks the other user, who gets
     * a type 37 request; 3 accepts a request the other user sent. Per user -11 unknown, -34 no request.
     */
    public static void VerifyUser(String requestId, int opcode, String[] users, String[] contents, int[] scenes,
                                  String content) {
        VerifyUserResponse r = new VerifyUserResponse();
        r.iOpcode = opcode;
        synchronized (lock) {
            Account a = me();
            for (int i = 0; users != null && i < users.length; i++) {
                UserResultInfo info = new UserResultInfo();
                info.strUserName = users[i];
                Account b = find(users[i]);
                int scene = scenes != null && scenes.length > 0 ? scenes[Math.min(i, scenes.length - 1)] : 0;
                long[] out = new long[2];
                if (a == null) {
                    info.iRet = -1;
                } else if (b == null) {
                    info.iRet = -11;
                } else if (opcode == 1) {
                    befriend(a, b);
                } else if (opcode == 3) {
                    boolean asked = false;
                    for (Message m : state.messages) {
                        asked |= m.type == 37 && m.from.equals(b.userName) && m.to.equals(a.userName);
                    }
                    if (asked) {
                        befriend(a, b);
                        String text = contents != null && i < contents.length ? contents[i] : "";
                        store(b.userName, 37, "IGG_TEXT#" + a.userName + "#" + b.userName + "#" + System.currentTimeMillis(),
                                requestXml(a, text, 3, scene), null, null, 0, 0, out);
                    } else {
                        info.iRet = -34;
                    }
                } else {
                    info.iRet = store(b.userName, 37, "IGG_TEXT#" + a.userName + "#" + b.userName + "#" + System.currentTimeMillis(),
                            requestXml(a, content, opcode, scene), null, null, 0, 0, out);
                }
                r.userResultList.add(info);
                if (r.strUserName == null) {
                    r.strUserName = info.strUserName;
                }
                if (info.iRet != 0) {
                    r.nRetCode = info.iRet;
                }
            }
            save();
            push();
        }
        post(() -> CCallJava.N2A_VerifyUser(requestId, r));
    }

    public static void DelContact(String userName) {
        int ret;
        synchronized (lock) {
            Account a = me();
            ret = a == null ? -1 : a.contacts.remove(userName) == null ? -11 : 0;
            if (ret == 0) {
                Account b = state.accounts.get(userName);
                if (b != null && b.contacts.containsKey(a.userName)) {
                    b.contacts.get(a.userName).bitVal |= 0x4L;
                    b.syncContacts.add(a.userName);
                }
                a.syncContacts.remove(userName);
                a.syncDelContacts.add(userName);
                save();
            }
        }
        post(() -> CCallJava.N2A_DelContact(ret, ret == 0 ? "" : "no such contact", userName));
        synchronized (lock) {
            // the deletion comes back to the client by sync
            push();
        }
    }

    public static void ModContactRemark(String userName, String remark, long a1, long a2) {
        int ret;
        synchronized (lock) {
            Account a = me();
            Contact c = a == null ? null : a.contacts.get(userName);
            ret = c == null ? -11 : 0;
            if (c != null) {
                c.remark = remark;
                a.syncContacts.add(userName);
                save();
            }
        }
        post(() -> CCallJava.N2A_ModRemark(ret, ret == 0 ? "" : "no such contact"));
        synchronized (lock) {
            // the new remark comes back to the client by sync
            push();
        }
    }

    /** Sets the masked bits of a contact (4 blocks it) or the user's own of a group; a user not yet a contact is added bare. */
    public static void SetContactBitVal(String userName, String remark, long mask, long value) {
        int row = 0;
        synchronized (lock) {
            Account a = me();
            Group g = state.groups.get(userName);
            if (a != null && (state.accounts.containsKey(userName) || g != null)) {
                Contact c = a.contacts.get(userName);
                if (c == null && g == null) {
                    c = new Contact();
                    c.userName = userName;
                    c.addTime = now();
                    a.contacts.put(userName, c);
                }
                if (c != null) {
                    c.bitVal = (c.bitVal & ~mask) | (value & mask);
                    if (remark != null && !remark.isEmpty()) {
                        c.remark = remark;
                    }
                    a.syncContacts.add(userName);
                } else {
                    g.bitVals.put(a.userName, (g.bitVals.getOrDefault(a.userName, 0L) & ~mask) | (value & mask));
                    a.syncGroups.add(userName);
                    // before the answer, on which the client reads its groups again
                    push(4);
                }
                row = 1;
                save();
            }
        }
        final int r = row;
        post(() -> CCallJava.N2A_SetContactBitVal(r, userName));
        synchronized (lock) {
            // the changed contact comes back to the client by sync
            push(4);
        }
    }

    public static void ReportProfile(int type, String userName, String extra) {
        int ret;
        synchronized (lock) {
            ret = me() == null ? -1 : find(userName) == null ? -11 : 0;
        }
        post(() -> CCallJava.N2A_ReportProfile(ret, ret == 0 ? "" : "report failed", userName, ""));
    }

    /** Matches phone numbers (7), Facebook ids (9) or link ids (11) against registered users. */
    public static void OtherThreeFriend_SyncMode(int op, int type, String[] ids, String extra) {
        SyncFriendResponse r = new SyncFriendResponse();
        synchronized (lock) {
            Account me = me();
            r.nRetCode = me == null ? -1 : 0;
            for (int i = 0; me != null && op == 1 && ids != null && i < ids.length; i++) {
                Account a = find(ids[i]);
                if (a != null && a != me && (type != 7 || ids[i].equals(a.mobile) || ids[i].equals(a.account))) {
                    PossibleFriendInfo p = new PossibleFriendInfo();
                    p.userName = a.userName;
                    p.nickName = a.nickName;
                    p.sex = a.sex;
                    p.needVerify = 1;
                    p.contactType = type;
                    p.thirdID = ids[i];
                    p.pcHeadImgUrl = a.headSmall;
                    p.iFlag = isFriend(me, a.userName) ? 1 : 0;
                    r.possibleFriendList.add(p);
                }
            }
        }
        post(() -> {
            CCallJava.N2A_SyncFriend(r);
            CCallJava.N2A_OtherThreeFrind(r.nRetCode, str(extra), op, type);
        });
    }

    // ------------------------------------------------------------------ groups

    /** Group creation, reached through SendDataPacket (CreateGroupRequest). */
    private static JsonObject createGroup(JsonObject req) {
        Account a = me();
        if (a == null) {
            return base(-1);
        }
        Group g = new Group();
        g.roomId = state.nextRoomId++;
        g.roomName = g.roomId + "@group";
        g.topic = buff(req, "IntroDuce");
        g.owner = a.userName;
        g.members.add(a.userName);
        JsonArray list = req.has("MemberList") && req.get("MemberList").isJsonArray() ? req.getAsJsonArray("MemberList") : new JsonArray();
        for (JsonElement e : list) {
            Account m = find(buff(e.getAsJsonObject(), "MemberName"));
            if (m != null && !g.members.contains(m.userName)) {
                g.members.add(m.userName);
            }
        }
        g.memberKey = 1;
        state.groups.put(g.roomName, g);
        for (String m : g.members) {
            state.accounts.get(m).syncGroups.add(g.roomName);
        }
        save();
        push();
        JsonObject resp = base(0);
        resp.addProperty("ChatRoomId", g.roomId);
        resp.add("IntroDuce", sb(g.topic));
        resp.addProperty("MemberCount", g.members.size());
        resp.addProperty("MaxMemberCount", 500);
        JsonArray members = new JsonArray();
        for (String m : g.members) {
            Account x = state.accounts.get(m);
            JsonObject o = new JsonObject();
            o.add("MemberName", sb(x.userName));
            o.add("NickName", sb(x.nickName));
            o.addProperty("Sex", x.sex);
            o.add("SmallHeadImgUrl", sb(x.headSmall));
            members.add(o);
        }
        resp.add("MemberList", members);
        return resp;
    }

    /** A group's profile for the join screen of its QR code (GetGroupProfileRequest): name, member count, avatars. */
    private static JsonObject groupProfile(JsonObject req) {
        Group g = state.groups.get(req.get("ChatRoomId").getAsLong() + "@group");
        if (g == null) {
            return base(-44);
        }
        JsonObject resp = base(0);
        resp.addProperty("ChatRoomId", g.roomId);
        resp.addProperty("MemberCount", g.members.size());
        JsonObject info = new JsonObject();
        info.addProperty("GroupName", g.topic);
        resp.add("GroupInfo", info);
        JsonArray members = new JsonArray();
        for (String m : g.members) {
            JsonObject o = new JsonObject();
            o.add("SmallHeadImgUrl", sb(state.accounts.get(m).headSmall));
            members.add(o);
        }
        resp.add("MemberList", members);
        return resp;
    }

    /**
     * Joining a group by its QR code (EnterGroupByQrcodeRequest): the user becomes a member and the
     * group reaches him by the sync that follows, as a joined group (nOpt 4); the answer's "OK" tells
     * the join screen to wait for it.
     */
    private static JsonObject enterGroup(JsonObject req) {
        Group g = state.groups.get(req.get("ChatRoomId").getAsLong() + "@group");
        if (g == null) {
            return base(-44);
        }
        if (!g.members.contains(session)) {
            g.members.add(session);
        }
        groupChanged(g);
        save();
        push(4);
        JsonObject resp = base(0);
        resp.getAsJsonObject("BaseResponse").add("ErrMsg", sb("OK"));
        resp.addProperty("ChatRoomId", g.roomId);
        resp.addProperty("MaxMemberCount", 500);
        return resp;
    }

    private static Group myGroup(String room) {
        Group g = state.groups.get(room);
        Account a = me();
        return g != null && a != null && g.members.contains(a.userName) ? g : null;
    }

    private static void groupChanged(Group g) {
        g.memberKey++;
        for (String m : g.members) {
            Account x = state.accounts.get(m);
            if (x != null) {
                x.syncGroups.add(g.roomName);
            }
        }
    }

    private static ChatRoomMember member(Account a) {
        ChatRoomMember m = new ChatRoomMember();
        m.strMemberName = a.userName;
        m.strNickName = a.nickName;
        m.iSex = a.sex;
        m.iBirthYear = a.year;
        m.iBirthMonth = a.month;
        m.iBirthDay = a.day;
        m.tSmallHeadImgUrl = a.headSmall;
        m.pcSmallImgUrl = a.headSmall;
        m.strCity = a.city;
        m.strCountry = a.country;
        m.strSignature = a.signature;
        m.tMemberLinkId = a.linkId;
        return m;
    }

    public static void AddGroupMember(String room, String[] users) {
        AddChatRoomMemberResponse r = new AddChatRoomMemberResponse();
        r.strRoomID = room;
        r.iMaxMemberCount = 500;
        synchronized (lock) {
            Group g = myGroup(room);
            r.nRetCode = g == null ? -44 : 0;
            for (int i = 0; g != null && users != null && i < users.length; i++) {
                Account m = find(users[i]);
                if (m != null && !g.members.contains(m.userName)) {
                    g.members.add(m.userName);
                    r.memberList.add(member(m));
                }
            }
            if (g != null) {
                groupChanged(g);
                save();
                push();
            }
        }
        post(() -> CCallJava.N2A_AddGroupMember(r));
    }

    public static void DelGroupMember(String room, String[] users) {
        int ret;
        synchronized (lock) {
            Group g = myGroup(room);
            ret = g == null ? -44 : !g.owner.equals(session) ? -43 : 0;
            if (ret == 0) {
                g.members.removeAll(Arrays.asList(users));
                groupChanged(g);
                for (String u : users) {
                    Account x = state.accounts.get(u);
                    if (x != null) {
                        x.syncDelContacts.add(room);
                    }
                }
                save();
                push();
            }
        }
        post(() -> CCallJava.N2A_DelGroupMember(ret, ret == 0 ? "" : "not allowed", room, users));
    }

    public static void QuitGroup(String room, String extra) {
        int ret;
        String topic;
        synchronized (lock) {
            Group g = myGroup(room);
            ret = g == null ? -44 : 0;
            topic = g == null ? "" : g.topic;
            if (g != null) {
                g.members.remove(session);
                if (g.owner.equals(session) && !g.members.isEmpty()) {
                    g.owner = g.members.get(0);
                }
                groupChanged(g);
                if (g.members.isEmpty()) {
                    state.groups.remove(room);
                }
                save();
            }
        }
        post(() -> CCallJava.N2A_QuitGroup(ret, ret == 0 ? "" : "no such group", room, topic));
    }

    public static void ModifyGroupTopic(String room, String topic) {
        int ret;
        synchronized (lock) {
            Group g = myGroup(room);
            ret = g == null ? -44 : 0;
            if (g != null) {
                g.topic = topic;
                groupChanged(g);
                save();
            }
        }
        post(() -> CCallJava.N2A_ModGroupTopic(ret, ret == 0 ? "" : "no such group", room, topic));
    }

    /** Sends the members of each group whose member key differs from the one the client has. */
    public static int SyncGroupMember(int type, long[] roomIds, long[] memberKeys, long[] flags) {
        SyncGroupMemberResponse r = new SyncGroupMemberResponse();
        synchronized (lock) {
            if (me() == null) {
                return -1;
            }
            for (int i = 0; roomIds != null && i < roomIds.length; i++) {
                Group g = myGroup(roomIds[i] + "@group");
                if (g == null || (memberKeys != null && i < memberKeys.length && memberKeys[i] == g.memberKey)) {
                    continue;
                }
                GroupMemberItem item = new GroupMemberItem();
                item.iRoomId = g.roomId;
                item.iFlag = flags != null && i < flags.length ? flags[i] : 0;
                item.iCurMemberKey = g.memberKey;
                item.iMaxMemberSeq = g.memberKey;
                item.iCount = g.members.size();
                item.iResetFlag = 1;
                item.roomType = type;
                for (String m : g.members) {
                    Account x = state.accounts.get(m);
                    SimpleChatRoomMember s = new SimpleChatRoomMember();
                    s.tUserName = x.userName;
                    s.tNickName = x.nickName;
                    s.iSex = x.sex;
                    s.iYear = x.year;
                    s.iMonth = x.month;
                    s.iDay = x.day;
                    s.pcCity = x.city;
                    s.pcSmallImgUrl = x.headSmall;
                    s.iFlag = x.userName.equals(g.owner) ? 1 : 0;
                    // Mod type 1: a member now in the group (the client drops rows of type 2).
                    s.iModType = 1;
                    item.memberList.add(s);
                }
                r.memberItem.add(item);
            }
        }
        post(() -> CCallJava.N2A_SyncGroupMember(r));
        return 0;
    }

    /**
     * A face-to-face group (SearchGroupByNumRequest): the user waits in the newest room of the number
     * that holds someone who searched near him now (as faceToFace finds them), else in a new one; the
     * answer lists who waits there, and those already there are told (30008, opt "enter").
     */
    private static JsonObject searchGroupByNum(JsonObject req) {
        Account me = me();
        int number = req.has("Number") ? req.get("Number").getAsInt() : 0;
        JsonArray near = faceToFace(req).getAsJsonArray("UserList");
        TempGroup room = null;
        for (TempGroup t : state.tempGroups) {
            for (JsonElement u : near) {
                room = t.number == number && t.members.contains(buff(u.getAsJsonObject(), "UserName")) ? t : room;
            }
        }
        if (room == null) {
            room = new TempGroup();
            room.roomId = state.nextRoomId++;
            room.number = number;
            state.tempGroups.add(room);
        }
        if (!room.members.contains(me.userName)) {
            tempGroupNotice(room, "enter");
            room.members.add(me.userName);
        }
        save();
        JsonObject resp = base(0);
        resp.addProperty("ChatRoomId", room.roomId);
        resp.addProperty("MemberCount", room.members.size());
        JsonArray members = new JsonArray();
        for (String m : room.members) {
            Account x = state.accounts.get(m);
            JsonObject o = new JsonObject();
            o.add("MemberName", sb(x.userName));
            o.add("NickName", sb(x.nickName));
            o.add("SmallHeadImgUrl", sb(x.headSmall));
            members.add(o);
        }
        resp.add("MemberList", members);
        return resp;
    }

    /** The waiting room of the id that the user is in, or null. */
    private static TempGroup myTempGroup(JsonObject req) {
        long id = req.has("ChatRoomId") ? req.get("ChatRoomId").getAsLong() : 0;
        for (TempGroup t : state.tempGroups) {
            if (t.roomId == id && t.members.contains(session)) {
                return t;
            }
        }
        return null;
    }

    /** Tells the others in the waiting room that the user entered or left it (a 30008 system message). */
    private static void tempGroupNotice(TempGroup room, String opt) {
        Account a = me();
        String xml = "<msg optusername=\"" + xmlAttr(a.userName) + "\" optnickname=\"" + xmlAttr(a.nickName)
                + "\" groupid=\"" + room.roomId + "\" opt=\"" + opt + "\" smallheadimgurl=\"" + xmlAttr(a.headSmall) + "\"/>";
        for (String m : room.members) {
            if (!m.equals(a.userName)) {
                store(m, 30008, "IGG_TEXT#" + a.userName + "#" + m + "#" + System.currentTimeMillis(), xml, null, null, 0, 0,
                        new long[2]);
            }
        }
    }

    /**
     * Entering a face-to-face group (EnterGroupByNumRequest): the first to enter makes the room a
     * group of those waiting in it, with the room's id; one who enters later joins that group.
     */
    private static JsonObject enterGroupByNum(JsonObject req) {
        TempGroup room = myTempGroup(req);
        if (room == null) {
            return base(-44);
        }
        Group g = state.groups.get(room.roomId + "@group");
        if (g == null) {
            g = new Group();
            g.roomId = room.roomId;
            g.roomName = room.roomId + "@group";
            g.topic = "";
            g.owner = session;
            g.members.addAll(room.members);
            state.groups.put(g.roomName, g);
        } else if (!g.members.contains(session)) {
            g.members.add(session);
        }
        groupChanged(g);
        save();
        push();
        JsonObject resp = base(0);
        resp.addProperty("ChatRoomId", room.roomId);
        resp.addProperty("MaxMemberCount", 500);
        return resp;
    }

    /** Leaving a face-to-face group's waiting room (QuitTempGroupRequest); the others there are told (30008, opt "quit"). */
    private static JsonObject quitTempGroup(JsonObject req) {
        TempGroup room = myTempGroup(req);
        if (room == null) {
            return base(-44);
        }
        room.members.remove(session);
        tempGroupNotice(room, "quit");
        if (room.members.isEmpty()) {
            state.tempGroups.remove(room);
        }
        save();
        JsonObject resp = base(0);
        resp.addProperty("ChatRoomId", room.roomId);
        return resp;
    }

    // ------------------------------------------------------------------ protocol packets

    private static JsonObject sb(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("Buff", str(s));
        return o;
    }

    private static String buff(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonObject()) {
            JsonElement b = e.getAsJsonObject().get("Buff");
            return b == null || b.isJsonNull() ? "" : b.getAsString();
        }
        return e.getAsString();
    }

    private static JsonObject base(int ret) {
        JsonObject b = new JsonObject();
        b.addProperty("Ret", ret);
        b.add("ErrMsg", sb(ret == 0 ? "" : "error " + ret));
        JsonObject o = new JsonObject();
        o.add("BaseResponse", b);
        return o;
    }

    /** A profile for GetProfileRequest: the user asked for by UserName. */
    private static JsonObject profile(JsonObject req) {
        Account a = find(buff(req, "UserName"));
        if (a == null) {
            return base(-11);
        }
        JsonObject resp = base(0);
        resp.add("UserInfo", apiUserInfo(a));
        return resp;
    }

    /**
     * Takes a protocol request and answers it through N2A_SendDataPacket with the response that
     * the request's command names. Returns 0 when the request was taken.
     */
    public static int SendDataPacket(String requestId, DataPacket packet) {
        if (packet == null) {
            return -1;
        }
        post(() -> {
            JsonObject resp;
            DataPacket reply = new DataPacket();
            synchronized (lock) {
                JsonObject req = new JsonObject();
                try {
                    JsonElement e = gson.fromJson(packet.strJson, JsonElement.class);
                    if (e != null && e.isJsonObject()) {
                        req = e.getAsJsonObject();
                    }
                } catch (Exception ignored) {
                }
                String name = str(packet.strRequestStructName);
                if (name.equals("RegRequest") || name.equals("NewRegRequest")) {
                    resp = register(req);
                } else if (!connected || me() == null) {
                    resp = base(-1);
                } else if (name.equals("CreateGroupRequest")) {
                    resp = createGroup(req);
                } else if (name.equals("GetGroupProfileRequest")) {
                    resp = groupProfile(req);
                } else if (name.equals("EnterGroupByQrcodeRequest")) {
                    resp = enterGroup(req);
                } else if (name.equals("FaceToFaceFriendRequest")) {
                    resp = faceToFace(req);
                } else if (name.equals("SearchGroupByNumRequest")) {
                    resp = searchGroupByNum(req);
                } else if (name.equals("EnterGroupByNumRequest")) {
                    resp = enterGroupByNum(req);
                } else if (name.equals("QuitTempGroupRequest")) {
                    resp = quitTempGroup(req);
                } else if (name.equals("GetProfileRequest")) {
                    resp = profile(req);
                } else if (name.startsWith("Voip")) {
                    resp = voip(name, req);
                } else if (name.equals("CheckDecalsTaskProgressReq")) {
                    resp = checkDecals(req);
                } else if (name.equals("ReportDecalsTaskProgressReq")) {
                    resp = reportDecals(req);
                } else if (name.equals("InviteMobileContactRequest")) {
                    resp = inviteMobiles(req);
                } else if (name.equals("AppNewUpdateRequest")) {
                    resp = appUpdate(reply);
                } else {
                    // Requests this server does not serve (calls, app updates, activities, ...).
                    resp = base(-2);
                }
            }
            reply.iMMFuncID = packet.iMMFuncID;
            reply.iRequestCmdID = packet.iRequestCmdID;
            reply.iResponseCmdID = packet.iResponseCmdID;
            reply.strRequestStructName = packet.strRequestStructName;
            reply.strResponseStructName = packet.strResponseStructName;
            reply.strJson = resp.toString();
            CCallJava.N2A_SendDataPacket(0, "", requestId, reply);
        });
        return 0;
    }

    /** Invitations by SMS (Opcode 1): each number is kept with the user who invited it first. */
    private static JsonObject inviteMobiles(JsonObject req) {
        Account me = me();
        long opcode = req.has("Opcode") ? req.get("Opcode").getAsLong() : 0;
        JsonArray asked = req.has("MobileContactList") && req.get("MobileContactList").isJsonArray()
                ? req.getAsJsonArray("MobileContactList") : new JsonArray();
        if (opcode != 1 || asked.size() == 0) {
            return base(-2);
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : asked) {
            JsonObject c = e.getAsJsonObject();
            String mobile = buff(c, "Mobile");
            JsonObject r = new JsonObject();
            r.addProperty("UserName", buff(c, "UserName"));
            r.addProperty("Mobile", mobile);
            r.addProperty("Ret", mobile.isEmpty() ? -2 : 0);
            if (!mobile.isEmpty() && !state.invites.containsKey(mobile)) {
                state.invites.put(mobile, me.userName);
            }
            results.add(r);
        }
        save();
        JsonObject resp = base(0);
        resp.addProperty("Opcode", opcode);
        resp.addProperty("Count", results.size());
        resp.add("MobileContactResultList", results);
        return resp;
    }

    /**
     * The update check: this server has no newer build; its answer carries the invitation event
     * for the user (Activity1, as a buffer of the reply) with who invited the user's number.
     */
    private static JsonObject appUpdate(DataPacket reply) {
        Account me = me();
        JsonObject act = new JsonObject();
        act.addProperty("BeginTime", state.event.begin);
        act.addProperty("EndTime", state.event.end);
        JsonArray tips = new JsonArray();
        for (Tip t : state.event.tips) {
            JsonObject tip = new JsonObject();
            tip.addProperty("Tip3", t.text);
            tip.addProperty("Sms", t.sms);
            tip.addProperty("Open", t.open);
            tips.add(tip);
        }
        act.addProperty("TipCount", tips.size());
        act.add("TipList", tips);
        String invitor = me.mobile == null ? null : state.invites.get(me.mobile);
        Account by = find(invitor);
        String first = by == null || by.mobile == null ? null : state.invites.get(by.mobile);
        act.addProperty("Invitor", str(invitor));
        act.addProperty("FirstInvitor", str(first));
        act.addProperty("IsInvited", invitor == null ? 0 : 1);
        act.addProperty("InvitorValid", by == null ? 0 : 1);
        DataPacket actPacket = new DataPacket();
        actPacket.strJson = act.toString();
        byte[] buffer = JsonToBuffer("Activity1", actPacket);
        JsonObject resp = base(0);
        resp.addProperty("NewVersion", 0);
        resp.add("UpdateTitle", sb(""));
        resp.add("UpdateContent", sb(""));
        JsonObject activity = new JsonObject();
        activity.addProperty("Len", buffer.length);
        activity.addProperty("Buff", reply.getBufferPos(buffer));
        resp.add("Activity1", activity);
        resp.add("ScoreSwitchList", new JsonObject());
        return resp;
    }

    // ------------------------------------------------------------------ calls

    /** The call requests: a new room, invites, answers, cancels and hang-ups. */
    private static JsonObject voip(String name, JsonObject req) {
        Account a = me();
        if (name.equals("VoipNewChannelReq")) {
            Room r = new Room();
            r.roomId = 0;
            r.key = "call" + state.nextRoomId++;
            r.caller = a.userName;
            r.createTime = now();
            r.status.put(a.userName, 1);
            state.rooms.put(r.key, r);
            JsonObject resp = base(0);
            resp.addProperty("Uid", a.uin);
            resp.addProperty("RoomKey", r.key);
            resp.addProperty("SdkKey", r.key);
            return resp;
        }
        Room r = state.rooms.get(req.has("RoomKey") ? req.get("RoomKey").getAsString() : "");
        if (r == null || !r.status.containsKey(a.userName)) {
            return base(-1);
        }
        JsonObject resp = base(0);
        resp.addProperty("RoomId", r.roomId);
        resp.addProperty("RoomKey", r.key);
        if (name.equals("VoipInviteReq")) {
            r.type = req.get("InviteType").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement e : req.getAsJsonArray("ToUserNameList")) {
                Account x = find(e.getAsJsonObject().get("Buff").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("Ret", x == null ? -11 : 0);
                o.addProperty("UserName", x == null ? e.getAsJsonObject().get("Buff").getAsString() : x.userName);
                o.addProperty("UId", x == null ? 0 : x.uin);
                list.add(o);
                if (x != null) {
                    r.status.put(x.userName, 3);
                }
            }
            ringing(r);
            resp.addProperty("InviteTime", r.createTime);
            resp.addProperty("UserCount", list.size());
            resp.add("UserList", list);
        } else if (name.equals("VoipCancelInviteReq")) {
            // The invite to ToUserName, or to everyone rung when none is named.
            String to = req.has("ToUserName") && !req.get("ToUserName").isJsonNull() ? req.get("ToUserName").getAsString() : "";
            for (Map.Entry<String, Integer> m : r.status.entrySet()) {
                if (m.getValue() == 3 && (to.isEmpty() || to.equals(m.getKey()))) {
                    m.setValue(4);
                }
            }
        } else if (name.equals("VoipAnswerReq")) {
            int answer = req.get("AnswerType").getAsInt();
            r.status.put(a.userName, answer);
            resp.addProperty("AnswerType", answer);
            resp.addProperty("RoomType", r.type);
            resp.addProperty("UId", a.uin);
        } else if (name.equals("VoipShutDownReq")) {
            r.status.put(a.userName, 4);
        }
        save();
        return resp;
    }

    /**
     * Rings the invited members, every 2 s for a minute while the caller waits, whenever one of
     * them is connected: the invite notification with the room.
     */
    private static void ringing(Room r) {
        ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        int[] left = {30};
        self[0] = timerThread.scheduleAtFixedRate(() -> {
            synchronized (lock) {
                Account u = me();
                if (state.rooms.get(r.key) != r || r.status.get(r.caller) != 1 || !r.status.containsValue(3)
                        || left[0]-- <= 0) {
                    self[0].cancel(false);
                    return;
                }
                if (!connected || u == null || r.status.get(u.userName) == null || r.status.get(u.userName) != 3) {
                    return;
                }
                JsonObject info = new JsonObject();
                JsonArray members = new JsonArray();
                for (Map.Entry<String, Integer> m : r.status.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("UId", state.accounts.get(m.getKey()).uin);
                    o.addProperty("Username", m.getKey());
                    o.addProperty("Status", m.getValue());
                    members.add(o);
                }
                info.addProperty("RoomId", r.roomId);
                info.add("MemberStatus", members);
                info.addProperty("RoomKey", r.key);
                info.addProperty("SdkKey", r.key);
                info.addProperty("CallerUserName", r.caller);
                info.addProperty("CreateTime", r.createTime);
                info.addProperty("MemberCount", members.size());
                info.addProperty("InviteType", r.type);
                DataPacket invite = new DataPacket();
                invite.iRequestCmdID = 1;
                invite.iResponseCmdID = 700010;
                invite.strJson = info.toString();
                post(() -> CCallJava.N2A_ServerNotify(invite));
            }
        }, 1, 2, TimeUnit.SECONDS);
    }

    // ------------------------------------------------------------------ moments

    private static SnsCommentInfo commentInfo(Comment c) {
        SnsCommentInfo i = new SnsCommentInfo();
        Account a = state.accounts.get(c.user);
        Account r = c.replyUser == null ? null : state.accounts.get(c.replyUser);
        i.iCommentId = c.id;
        i.iType = c.type;
        i.iReplyCommentId = c.replyId;
        i.iCreateTime = c.createTime;
        i.pcUsername = c.user;
        i.pcNickname = a == null ? null : a.nickName;
        i.pcReplyUsername = c.replyUser;
        i.pcReplyNickname = r == null ? null : r.nickName;
        i.pcContent = c.content;
        for (String w : c.with) {
            Account x = state.accounts.get(w);
            i.ptWithUserList.add(w);
            i.ptWithNickNameList.add(x == null ? "" : str(x.nickName));
        }
        return i;
    }

    /** Own moments, and a friend's unless the friend hides his moments from the viewer (bit 8). */
    private static boolean canSee(Account viewer, Moment m) {
        Account owner = state.accounts.get(m.user);
        Contact c = owner == null ? null : owner.contacts.get(viewer.userName);
        return !m.deleted && (m.user.equals(viewer.userName)
                || isFriend(viewer, m.user) && (c == null || (c.bitVal & 8L) == 0));
    }

    /** The moments on the viewer's timeline: those of friends whose moments he hides (bit 32) left out. */
    private static boolean inTimeline(Account viewer, Moment m) {
        Contact c = viewer.contacts.get(m.user);
        return canSee(viewer, m) && (c == null || (c.bitVal & 32L) == 0);
    }

    private static SNSObject snsObject(Moment m, Account viewer) {
        SNSObject o = new SNSObject();
        Account a = state.accounts.get(m.user);
        o.llId = m.id;
        o.pcUsername = m.user;
        o.pcNickname = a == null ? null : a.nickName;
        o.iSex = a == null ? 0 : a.sex;
        o.iCreateTime = m.createTime;
        o.strXml_ObjectDesc = m.xml;
        o.strClientMsgId = m.clientId;
        for (Comment c : m.comments) {
            if (c.deleted) {
                continue;
            }
            if (c.type == 1) {
                o.ptLikeUserList.add(commentInfo(c));
                o.iLikeFlag |= c.user.equals(viewer.userName) ? 1 : 0;
            } else {
                o.ptCommentUserList.add(commentInfo(c));
            }
        }
        o.iLikeCount = o.ptLikeUserList.size();
        o.iCommentCount = o.ptCommentUserList.size();
        for (String w : m.with) {
            SnsCommentInfo i = new SnsCommentInfo();
            Account x = state.accounts.get(w);
            i.pcUsername = w;
            i.pcNickname = x == null ? "" : x.nickName;
            o.ptWithUserList.add(i);
        }
        return o;
    }

    private static Moment moment(String id) {
        for (Moment m : state.moments) {
            if (m.id.equals(id) || str(m.clientId).equals(id)) {
                return m;
            }
        }
        return null;
    }

    public static int SNSPOST(int type, String clientId, String xml, String[] atUsers, String[] groups, String[] blocked) {
        SNSObject o;
        synchronized (lock) {
            Account a = me();
            if (a == null) {
                return -1;
            }
            Moment m = new Moment();
            m.id = String.valueOf(state.nextMomentId++);
            m.user = a.userName;
            // the client leaves the object id 0 in its description for the server to fill in
            m.xml = xml == null ? null : xml.replaceFirst("<id>0</id>", "<id>" + m.id + "</id>");
            m.clientId = clientId;
            m.createTime = now();
            if (atUsers != null) {
                m.with.addAll(Arrays.asList(atUsers));
            }
            state.moments.add(m);
            save();
            o = snsObject(m, a);
        }
        // As over the network, the answer comes after the client has marked the moment as being sent
        // (status 11), which it does once this call returns; an earlier answer would be overwritten.
        timerThread.schedule(() -> post(() -> CCallJava.N2A_SNS_POST(clientId, o)), 500, TimeUnit.MILLISECONDS);
        return 0;
    }

    private static long idNum(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The newest moments of the user and friends, older than maxId when one is given. */
    public static int SNSTimeLine(String maxId, String sinceId, String firstPageMd5, long key) {
        SNSTimeLine t = new SNSTimeLine();
        synchronized (lock) {
            Account a = me();
            if (a == null) {
                return -1;
            }
            long max = idNum(maxId);
            for (int i = state.moments.size() - 1; i >= 0 && t.ptObjectList.size() < 10; i--) {
                Moment m = state.moments.get(i);
                if (inTimeline(a, m) && (max == 0 || idNum(m.id) < max) && idNum(m.id) > idNum(sinceId)) {
                    t.ptObjectList.add(snsObject(m, a));
                }
            }
            t.strReqMaxId = maxId;
            t.iNewRequestTime = now();
        }
        post(() -> CCallJava.N2A_SNS_TimeLine(t));
        return 0;
    }

    /** One user's moments (type 1: only the count of the user's own). */
    public static int SNSUSerPage(int type, String userName, String maxId, String firstPageMd5, String minId,
                                  long key, int flag) {
        SNSUserPage p = new SNSUserPage();
        synchronized (lock) {
            Account a = me();
            if (a == null) {
                return -1;
            }
            long max = idNum(maxId);
            for (int i = state.moments.size() - 1; i >= 0; i--) {
                Moment m = state.moments.get(i);
                if (m.user.equals(userName) && canSee(a, m)) {
                    p.iObjectTotalCount++;
                    if ((max == 0 || idNum(m.id) < max) && p.ptObjectList.size() < 10) {
                        p.ptObjectList.add(snsObject(m, a));
                    }
                }
            }
            p.iObjectCount = p.ptObjectList.size();
            p.iNewRequestTime = (int) now();
        }
        post(() -> CCallJava.N2A_SNS_UserPage(type, userName, maxId, p));
        return 0;
    }

    public static int SnsObjectDetail(String id) {
        SnsObjectDetail d = new SnsObjectDetail();
        synchronized (lock) {
            Account a = me();
            if (a == null) {
                return -1;
            }
            Moment m = moment(id);
            d.nRetCode = m == null || !canSee(a, m) ? -11 : 0;
            d.sns = m == null ? new SNSObject() : snsObject(m, a);
        }
        post(() -> CCallJava.N2A_SNS_ObjectDetail(id, d));
        return 0;
    }

    /** A comment (type 2) or like (type 1) on a moment the user can see. */
    public static int SNSComment(String clientId, String momentId, SNSAction action, String[] atUsers) {
        int ret;
        SNSObject o;
        synchronized (lock) {
            Account a = me();
            if (a == null) {
                return -1;
            }
            Moment m = moment(momentId);
            ret = m == null || !canSee(a, m) ? -11 : 0;
            if (ret == 0) {
                if (action.iType == 1) {
                    for (Comment c : m.comments) {
                        c.deleted |= c.type == 1 && c.user.equals(a.userName);
                    }
                }
                Comment c = new Comment();
                c.id = state.nextCommentId++;
                c.type = action.iType;
                c.user = a.userName;
                c.content = action.pcContent;
                c.replyId = action.iReplyCommentId;
                c.replyUser = action.pcToUsername;
                c.clientId = clientId;
                c.createTime = now();
                if (atUsers != null) {
                    c.with.addAll(Arrays.asList(atUsers));
                }
                m.comments.add(c);
                save();
            }
            o = m == null ? new SNSObject() : snsObject(m, a);
        }
        final int r = ret;
        post(() -> CCallJava.N2A_SNS_Comment(r, r == 0 ? "" : "no such moment", clientId, momentId, action.iType, o));
        return 0;
    }

    /** Operations on a moment: 1 deletes it, 4 deletes the comment nDelId, 5 takes back the user's like. */
    public static int SNSObjectOpt(String id, int opType, int delId, String clientId, String extra) {
        int ret;
        synchronized (lock) {
            Account a = me();
            if (a == null) {
                return -1;
            }
            Moment m = moment(id);
            ret = m == null ? -11 : 0;
            if (m != null && opType == 1) {
                ret = m.user.equals(a.userName) ? 0 : -43;
                m.deleted |= ret == 0;
            } else if (m != null) {
                for (Comment c : m.comments) {
                    if ((opType == 4 && c.id == delId && (c.user.equals(a.userName) || m.user.equals(a.userName)))
                            || (opType == 5 && c.type == 1 && c.user.equals(a.userName))) {
                        c.deleted = true;
                    }
                }
            }
            save();
        }
        final int r = ret;
        post(() -> CCallJava.N2A_SNS_ObjectOpt(r, id, opType, delId, clientId));
        return 0;
    }

    /** New moments of friends and comments and likes on the user's moments since the key. */
    public static int SNSSync(long key, int type, String extra) {
        SNSSync s = new SNSSync();
        synchronized (lock) {
            Account a = me();
            if (a == null) {
                return -1;
            }
            long since = key > 0 ? key : a.snsKey;
            long newest = since;
            for (Moment m : state.moments) {
                if (inTimeline(a, m) && !m.user.equals(a.userName) && m.createTime > since) {
                    s.ptObjectList_SNSObject.add(snsObject(m, a));
                }
                newest = Math.max(newest, m.createTime);
                for (Comment c : m.comments) {
                    boolean mine = m.user.equals(a.userName) || a.userName.equals(c.replyUser);
                    if (!c.deleted && !m.deleted && mine && !c.user.equals(a.userName) && c.createTime > since) {
                        SNSActionGroup g = new SNSActionGroup();
                        g.llId = m.id;
                        g.pcClientId = c.clientId;
                        g.iGroupType = type;
                        g.tObjectDesc = m.xml;
                        Account from = state.accounts.get(c.user);
                        g.tCurrentAction.iCommentId = c.id;
                        g.tCurrentAction.iType = c.type;
                        g.tCurrentAction.iCreateTime = c.createTime;
                        g.tCurrentAction.pcContent = c.content;
                        g.tCurrentAction.pcFromUsername = c.user;
                        g.tCurrentAction.pcFromNickname = from == null ? null : from.nickName;
                        g.tCurrentAction.pcToUsername = c.replyUser;
                        g.tCurrentAction.iReplyCommentId = c.replyId;
                        g.tCurrentAction.ptWithUserList.addAll(c.with);
                        s.ptObjectList_ActionGroup.add(g);
                    }
                    newest = Math.max(newest, c.createTime);
                }
            }
            a.snsKey = newest;
            s.nType = type;
            s.nKey = newest;
            save();
        }
        post(() -> CCallJava.N2A_SNS_Sync(s));
        return 0;
    }

    // ------------------------------------------------------------------ people nearby

    /** Stores the user's position and lists the other users who have one, nearest first. */
    public static void lbsFind(int type, float latitude, float longitude, int a1, int a2, int a3, int skip, int length,
                               int index, long l1, long l2) {
        LbsResponse r = new LbsResponse();
        synchronized (lock) {
            Account me = me();
            r.nRetCode = me == null ? -1 : 0;
            if (me != null) {
                me.lat = latitude;
                me.lon = longitude;
                me.hasPos = true;
                me.posTime = now();
                List<Account> near = new ArrayList<>();
                for (Account a : state.accounts.values()) {
                    if (a.hasPos && a != me) {
                        near.add(a);
                    }
                }
                near.sort((x, y) -> Double.compare(distance(me, x), distance(me, y)));
                for (int i = Math.max(0, skip); i < near.size() && r.lbsContactList.size() < (length <= 0 ? 20 : length); i++) {
                    Account a = near.get(i);
                    LbsContact c = new LbsContact();
                    c.strUserName = a.userName;
                    c.strNickName = a.nickName;
                    c.iSex = a.sex;
                    c.strSignature = a.signature;
                    c.iBirthYear = a.year;
                    c.iBirthMonth = a.month;
                    c.iBirthDay = a.day;
                    c.strCountry = a.country;
                    c.strProvince = a.province;
                    c.strCity = a.city;
                    c.iDistance = (long) distance(me, a);
                    c.strLbsTime = String.valueOf(a.posTime);
                    c.pcSmallImgUrl = a.headSmall;
                    c.pcHeadImgMd5 = a.headMd5;
                    c.iNeedVerify = 1;
                    r.lbsContactList.add(c);
                }
                r.iSkipCount = skip + r.lbsContactList.size();
                r.iSerIndex = index;
                save();
            }
        }
        post(() -> CCallJava.onLbsFind(r));
    }

    /**
     * Adding friends face to face: the user searches here now; the answer lists the others who
     * searched within 500 m in the last 10 minutes.
     */
    private static JsonObject faceToFace(JsonObject req) {
        Account me = me();
        me.f2fLat = req.has("Latitude") ? req.get("Latitude").getAsFloat() : 0;
        me.f2fLon = req.has("Longitude") ? req.get("Longitude").getAsFloat() : 0;
        me.f2fTime = now();
        JsonArray list = new JsonArray();
        for (Account a : state.accounts.values()) {
            double dy = (a.f2fLat - me.f2fLat) * 111000.0;
            double dx = (a.f2fLon - me.f2fLon) * 111000.0 * Math.cos(Math.toRadians(me.f2fLat));
            if (a != me && a.f2fTime > 0 && now() - a.f2fTime <= 600 && Math.sqrt(dx * dx + dy * dy) <= 500) {
                JsonObject u = new JsonObject();
                u.addProperty("UserName", a.userName);
                u.addProperty("NickName", str(a.nickName));
                u.addProperty("Sex", a.sex);
                u.addProperty("SmallHeadImg", str(a.headSmall));
                u.addProperty("BigHeadImg", str(a.headBig));
                list.add(u);
            }
        }
        save();
        JsonObject resp = base(0);
        resp.addProperty("Count", list.size());
        resp.add("UserList", list);
        return resp;
    }

    /** Metres between two users' positions. */
    private static double distance(Account a, Account b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat))
                * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    public static void CleanLBSInfo() {
        int ret;
        synchronized (lock) {
            Account a = me();
            ret = a == null ? -1 : 0;
            if (a != null) {
                a.hasPos = false;
                save();
            }
        }
        post(() -> CCallJava.N2A_CleanLBS(ret, ret == 0 ? "" : "not logged in"));
    }

    /** There is no address database: the position is the user's last stored one, if any. */
    public static void GetPositionByIp() {
        int ret;
        float lon;
        float lat;
        synchronized (lock) {
            Account a = me();
            ret = a != null && a.hasPos ? 0 : -1;
            lon = ret == 0 ? a.lon : 0;
            lat = ret == 0 ? a.lat : 0;
        }
        post(() -> CCallJava.N2A_GetUserPositionByIp(ret, lon, lat));
    }

    // ------------------------------------------------------------------ stickers and chat backgrounds

    /** A picture uploaded from the sticker maker joins the user's own sticker set. */
    private static void addStickerImage(String md5) {
        Account a = me();
        Sticker own = null;
        for (Sticker s : state.stickers) {
            if (s.owner != null && s.owner.equals(a.userName)) {
                own = s;
            }
        }
        if (own == null) {
            own = new Sticker();
            own.id = state.nextStickerId++;
            own.owner = a.userName;
            own.name = a.nickName;
            own.createTime = now();
            state.stickers.add(own);
            a.myStickers.add(own.id);
        }
        if (!own.md5s.contains(md5)) {
            own.md5s.add(md5);
        }
        save();
    }

    private static EmoticonBatch batch(Sticker s, Account a) {
        EmoticonBatch b = new EmoticonBatch();
        b.iID = s.id;
        b.iSource = s.owner == null ? 0 : 1;
        b.strName = "set" + s.id;
        b.strDepict = s.name;
        b.strURL = setUrl(s);
        b.pcEmojiIconUrlPrefix = mediaDir == null ? null : "file://" + mediaDir.getAbsolutePath() + "/";
        // A set of another user (source 1) is won by its mission: rating the app (task type 1).
        b.strReserve = s.owner == null ? null : "{\"taskDetailDepict\":\"Rate the app to get this set\"}";
        b.iCreateTime = s.createTime;
        b.strAuthorName = s.owner;
        b.iStatus = a.myStickers.contains(s.id) ? 1 : 0;
        b.emoticonMD5List.addAll(s.md5s);
        return b;
    }

    private static EmoticonBatchListResponse stickers(String userName, int skip, int max, boolean mine) {
        EmoticonBatchListResponse r = new EmoticonBatchListResponse();
        Account a = find(userName);
        r.nRetCode = a == null ? -11 : 0;
        if (a != null) {
            List<Sticker> list = new ArrayList<>();
            for (Sticker s : state.stickers) {
                if (!mine || a.myStickers.contains(s.id)) {
                    list.add(s);
                }
            }
            r.iTotalCount = list.size();
            for (int i = Math.max(0, skip); i < list.size() && r.emoticonBatchList.size() < (max <= 0 ? 20 : max); i++) {
                r.emoticonBatchList.add(batch(list.get(i), a));
            }
            r.iSkip = skip;
        }
        return r;
    }

    public static int GetEmoticonsList(String userName, int skip, int max, long timeCheck) {
        EmoticonBatchListResponse r;
        synchronized (lock) {
            r = stickers(userName, skip, max, false);
            if (timeCheck != 0 && r.emoticonBatchList.size() == 1) {
                // an update check: the newest set tells the time of the last change
                r.emoticonBatchList.set(0, batch(state.stickers.get(state.stickers.size() - 1), find(userName)));
                r.emoticonBatchList.get(0).iReserve |= 1L;
            }
        }
        post(() -> CCallJava.N2A_GetEmoticonsList(r));
        return r.nRetCode;
    }

    public static int GetMyEmoticonsList(String userName, int skip, int max) {
        EmoticonBatchListResponse r;
        synchronized (lock) {
            r = stickers(userName, skip, max, true);
        }
        post(() -> CCallJava.N2A_GetMyEmoticonsList(r));
        return r.nRetCode;
    }

    /** Status bit 1 adds the sticker set to the user's own, a clear bit 1 removes it. */
    public static void UpdateEmoticons(long id, long status, int source) {
        int ret;
        synchronized (lock) {
            Account a = me();
            Sticker s = null;
            for (Sticker x : state.stickers) {
                s = x.id == id ? x : s;
            }
            ret = a == null ? -1 : s == null ? -11 : 0;
            if (ret == 0) {
                a.myStickers.remove(Long.valueOf(id));
                if ((status & 1L) != 0) {
                    a.myStickers.add(id);
                }
                save();
            }
        }
        post(() -> CCallJava.N2A_UpdateEmoticons(ret, ret == 0 ? "" : "no such sticker", id, status, source));
    }

    /** A set's mission, rating the app, as "Rated:n/1"; Status 1 once done. */
    private static JsonObject checkDecals(JsonObject req) {
        long id = req.has("EmojiID") ? req.get("EmojiID").getAsLong() : 0;
        Sticker set = null;
        for (Sticker s : state.stickers) {
            set = s.id == id ? s : set;
        }
        if (set == null) {
            return base(-11);
        }
        int done = state.rated.contains(me().userName) ? 1 : 0;
        JsonObject resp = base(0);
        resp.addProperty("Status", done);
        resp.addProperty("ProgressDec", "Rated:" + done + "/1");
        resp.addProperty("EmojiID", id);
        return resp;
    }

    /** Task type 1: the user has rated the app; type 2: invitations sent (AboutInfoList). The report is the answer. */
    private static JsonObject reportDecals(JsonObject req) {
        if (req.has("TaskType") && req.get("TaskType").getAsLong() == 1 && state.rated.add(me().userName)) {
            save();
        }
        JsonObject resp = base(0);
        for (String key : new String[] { "TaskType", "Count", "AboutInfoList" }) {
            if (req.has(key)) {
                resp.add(key, req.get(key));
            }
        }
        return resp;
    }

    private static java.net.ServerSocket setServer;

    /** Where a set downloads from: a zip of its pictures, served over HTTP on 127.0.0.1. */
    private static String setUrl(Sticker s) {
        if (setServer == null) {
            try {
                setServer = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            } catch (java.io.IOException e) {
                return null;
            }
            Thread t = new Thread(JavaCallC::serveSets, "im-sticker-sets");
            t.setDaemon(true);
            t.start();
        }
        return "http://127.0.0.1:" + setServer.getLocalPort() + "/stickers/" + s.id + ".zip";
    }

    /** Answers GET /stickers/<id>.zip with the set's pictures under <id>/source/ and <id>/icon/ (unzipped without the top folder, the layout importSticker reads). */
    private static void serveSets() {
        while (true) {
            try (java.net.Socket c = setServer.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream()));
                String[] request = str(in.readLine()).split(" ");
                for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                    // the headers are read to their end
                }
                java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
                Sticker set = null;
                synchronized (lock) {
                    for (Sticker s : state.stickers) {
                        set = request.length > 1 && request[1].equals("/stickers/" + s.id + ".zip") ? s : set;
                    }
                    if (set != null) {
                        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
                            for (String md5 : set.md5s) {
                                File f = new File(mediaDir, md5);
                                for (String dir : new String[] { "source/", "icon/" }) {
                                    z.putNextEntry(new java.util.zip.ZipEntry(set.id + "/" + dir + md5));
                                    if (f.isFile()) {
                                        Files.copy(f.toPath(), z);
                                    }
                                }
                            }
                        }
                    }
                }
                OutputStream out = c.getOutputStream();
                out.write(((set == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK") + "\r\nContent-Type: application/zip\r\nContent-Length: "
                        + zip.size() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                zip.writeTo(out);
                out.flush();
            } catch (Exception e) {
                Log.w(TAG, "sticker set download", e);
            }
        }
    }

    /** Nobody publishes chat backgrounds to this server, so the list is empty at the client's version. */
    public static void GetChatSceneList(int listVersion, int type, int pageSize) {
        GetChatSceneListRespone r = new GetChatSceneListRespone();
        r.nRetCode = me() == null ? -1 : 0;
        r.iNewListVersion = listVersion;
        post(() -> CCallJava.N2A_GetChatSceneList(r));
    }
}
