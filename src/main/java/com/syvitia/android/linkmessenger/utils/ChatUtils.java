/*
 * Helpers for the chat screens: turning a TextView's plain text into clickable link spans,
 * building the account parameter map with its derived token, formatting durations and message
 * times, sizing image bubbles against the screen, and saving videos and scaled images off the main
 * thread. The only shared field is savingPaths, a static map of paths. The two background saves
 * hand work to ThreadManager as DefaultAsyncResultThread tasks that compute in computeResult and
 * report in onResult. The image save writes its chosen path to both the ChatMsg and the chat DAO.
 */
package com.syvitia.android.linkmessenger.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SaveFileInfo;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.widget.moment.LinkClickableSpan;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.DateUtils;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.utils.StringUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class ChatUtils {
    /**
     * Shared static map keyed by path; within this class only saveVideoToGallery touches it,
     * removing its videoPath entry as soon as the background save starts.
     */
    public static HashMap<String, Boolean> savingPaths = new HashMap();

    /**
     * Delegates with a null emoticon code, a slice length of 0, emoticon handling on and read-only
     * off.
     */
    public static Spannable addLinks(Context context, TextView contentTextView, String emoticon_code, boolean resetClickEvent, int sliceLen) {
        return applyLinkSpans(context, contentTextView, null, resetClickEvent, 0, true, false);
    }

    /**
     * Runs Linkify three times on the view (emails, web URLs, phone numbers). It then replaces
     * every URLSpan Linkify made with a LinkClickableSpan over the same range and sets the chunked
     * emoticon result back on the view. Returns null, leaving the view's text as Linkify left it,
     * when that text is not Spannable.
     */
    private static Spannable applyLinkSpans(Context context, TextView contentTextView, String emoticon_code, boolean resetClickEvent, int sliceLen, boolean doAddEmoticon, boolean readOnly) {
        Spannable mSpan = null;
        Linkify.addLinks(contentTextView, StringUtils.getEmailPattern(), "mailto:");
        // Each matched web address is prefixed with the message_private_url scheme address and
        // ?iggurl=, so the span receives that prefixed address rather than the bare URL.
        Linkify.addLinks(contentTextView, StringUtils.getWebUrlPattern(), String.format("%s/?%s=", new Object[]{"com.syvitia.android.linkmessenger://message_private_url", "iggurl"}));
        Linkify.addLinks(contentTextView, StringUtils.getPhonePattern(), "callto:", StringUtils.PHONE_MATCH_FILTER, null);
        // LinkMovementMethod is needed for taps on the spans to reach their click handlers.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = contentTextView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            // Span positions are read from the view's own Spannable, while the rewritten spans go
            // on a SpannableStringBuilder copy of the same text, so offsets match one to one.
            Spannable sp = (Spannable) contentTextView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            int spanCount = urls.length;
            int index = 0;
            while (index < spanCount) {
                LinkClickableSpan span;
                URLSpan urlSpan = urls[index];
                // The original URLSpan is removed from the copy before the replacement is added,
                // so each link carries one click handler.
                style.removeSpan(urlSpan);
                if (resetClickEvent) {
                    span = new LinkClickableSpan(context, urlSpan.getURL(), emoticon_code, R.color.content_text_clickable_color);
                } else {
                    span = new LinkClickableSpan(context, urlSpan.getURL(), emoticon_code, R.color.content_text_clickable_color);
                }
                span.readOnly = readOnly;
                // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE: text inserted at the link's start
                // stays outside it, and text inserted at its end joins it.
                style.setSpan(span, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), 34);
                index++;
            }
            mSpan = EllipsizeUtils.toEmoticonSpannableChunked(context, style, sliceLen);
            contentTextView.setText(mSpan);
        }
        return mSpan;
    }

    /**
     * Same path as addLinks, but it keeps the caller's emoticon code, passes firstSpanEndIndex as
     * the slice length and uses isAddColon as the read-only flag on every link span.
     */
    public static Spannable addLinksWithMode(Context context, TextView contentTextView, String emoticon_code, boolean resetClickEvent, int firstSpanEndIndex, boolean isAddColon) {
        return applyLinkSpans(context, contentTextView, emoticon_code, resetClickEvent, firstSpanEndIndex, true, isAddColon);
    }

    /**
     * Collects the signed-in account's identity, device identifiers, language and app version as
     * string parameters. It requires a logged-in account: the account info and its help info are
     * dereferenced without checks, and the session key is trimmed, so a missing key throws.
     */
    public static HashMap<String, String> buildUserInfoMap() {
        AccountInfo mAccountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        HashMap<String, String> map = new HashMap();
        map.put("uin", String.valueOf(ImCoreProvider.getInstance().getAccountModule().getAccountUserId()));
        map.put("session_id", mAccountInfo.getAccountHelpInfo().getSessionKey().trim());
        String linkId = mAccountInfo.getAccountHelpInfo().getAccountName();
        // An empty or null account name becomes "" so the trim below cannot throw.
        if (TextUtils.isEmpty(linkId)) {
            linkId = "";
        }
        Context mContext = ImCoreProvider.getInstance().getContext();
        map.put("link_id", linkId.trim());
        map.put("nickname", mAccountInfo.getNickName());
        map.put("reg_type", "1");
        map.put("email", mAccountInfo.getBindEmail());
        // A device model X on release 13 gives "X-Android 13".
        map.put("device_type", new StringBuilder(String.valueOf(Build.MODEL)).append("-Android ").append(Build.VERSION.RELEASE).toString());
        map.put("device_id", NetworkUtils.getDeviceId(mContext));
        map.put("imei", NetworkUtils.getImei(mContext));
        map.put("mac", NetworkUtils.getMacAddress(mContext));
        map.put("android_id", NetworkUtils.getAndroidId(mContext));
        map.put("lang", ConfigManager.getInstance().getLanguageCode());
        map.put("version", String.valueOf(AppUtils.getVersionCode(mContext)));
        // Token: double hash of uin + session id + salt
        map.put("token", HashUtils.md5String(HashUtils.md5String(map.get("uin").trim() + map.get("session_id").trim() + "<TOKEN_SALT>")));
        return map;
    }

    /**
     * Finds time in the secret_chat_time_int array and returns the string at the same index of
     * secret_chat_time. The two resources must stay parallel, with the string array at least as
     * long. The first match wins, and an unmatched value gives "".
     */
    public static String getSecretChatTimeLabel(int time, Context mContext) {
        int i = 0;
        int[] time_list = mContext.getResources().getIntArray(R.array.secret_chat_time_int);
        String[] str_time_list = mContext.getResources().getStringArray(R.array.secret_chat_time);
        String label = "";
        int length = time_list.length;
        while (i < length) {
            if (time_list[i] == time) {
                label = str_time_list[i];
                break;
            }
            i++;
        }
        return label;
    }

    /**
     * Shows only the largest nonzero unit, truncated. For 7300 s, days is 0, hours is 2 and
     * minutes is 1, so only the hours plural for 2 is used. Under a minute, zero or negative input
     * gives "". Each count is cast to int only to pick the plural form.
     */
    public static String formatDuration(long second, Context mContext) {
        long days = second / 86400;
        long hours = (second % 86400) / 3600;
        long minutes = (second % 3600) / 60;
        StringBuffer sb = new StringBuffer();
        if (days > 0) {
            sb.append(mContext.getResources().getQuantityString(R.plurals.days, (int) days, new Object[]{Long.valueOf(days)}));
        } else if (hours > 0) {
            sb.append(mContext.getResources().getQuantityString(R.plurals.hours, (int) hours, new Object[]{Long.valueOf(hours)}));
        } else if (minutes > 0) {
            sb.append(mContext.getResources().getQuantityString(R.plurals.minutes, (int) minutes, new Object[]{Long.valueOf(minutes)}));
        }
        return sb.toString();
    }

    /**
     * True when the top activity of the most recent running task is MainActivity or ChatActivity.
     * It is false for a null context or an empty task list; getRunningTasks(1) asks for that
     * single task.
     */
    public static boolean isChatOrMainOnTop(Context context) {
        boolean isSendImage = false;
        if (context != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
            if (!(runningTaskInfos.isEmpty() || runningTaskInfos.size() <= 0)) {
                String classname = runningTaskInfos.get(0).topActivity.getClassName();
                String mainName = MainActivity.class.getName();
                String chatName = ChatActivity.class.getName();
                if (classname.equals(mainName) || chatName.equals(classname)) {
                    isSendImage = true;
                }
            }
        }
        return isSendImage;
    }

    /**
     * Inputs are dp and the result is pixels {width, height}. The image is fitted, keeping aspect
     * ratio, inside a box of half the screen width by a quarter of its height. Any side under a
     * fifth of the box is then raised to a third of it. Example on a 1080x1920 screen (box
     * 540x480) with 1000x100 px: rateH is 4.8 and rateW 0.54, giving width 540 and height 54.
     * Since 54 is under 96, the height becomes 160.
     */
    public static int[] scaleImageSize(Integer width, Integer height) {
        int show_heigth = (int) ((((double) DisplayUtil.getScreenHeight()) * 1.0d) / 4.0d);
        int show_witdh = (int) ((((double) DisplayUtil.getScreenWidth()) * 1.0d) / 2.0d);
        int[] wxh = new int[]{DisplayUtil.dpToPx(width.intValue()), DisplayUtil.dpToPx(height.intValue())};
        if (wxh[0] > show_witdh || wxh[1] > show_heigth) {
            double rateH = (1.0d * ((double) show_heigth)) / ((double) wxh[1]);
            double rateW = (1.0d * ((double) show_witdh)) / ((double) wxh[0]);
            // The smaller ratio belongs to the binding side; scaling both sides by it keeps both
            // within the box.
            if (rateH < rateW) {
                wxh[1] = show_heigth;
                wxh[0] = (int) (rateH * ((double) wxh[0]));
            } else {
                wxh[1] = (int) (((double) wxh[1]) * rateW);
                wxh[0] = show_witdh;
            }
        }
        // The raise ignores aspect ratio, so a very thin image ends up with a stretched box.
        if (((double) wxh[0]) < ((1.0d * ((double) show_witdh)) / 5.0d) || ((double) wxh[1]) < ((1.0d * ((double) show_heigth)) / 5.0d)) {
            if (wxh[0] < show_witdh / 5) {
                wxh[0] = show_witdh / 3;
            }
            if (wxh[1] < show_heigth / 5) {
                wxh[1] = show_heigth / 3;
            }
        }
        return wxh;
    }

    /**
     * synchronized covers only queuing the task; the copy runs later in the queued task, outside
     * that lock.
     */
    public static synchronized void saveVideoToGallery(Context context, final String videoPath, final String srcVideo3gpPath) {
        final Context appContext = AppUtils.getAppContext(context);
        ThreadManager.getInstance().addAsyncTask(new DefaultAsyncResultThread() {
            @Override
            public final Object computeResult(Object arg) {
                return saveVideo((ChatMsg) arg);
            }

            // Returns "" when a precondition fails (no SD card, too little free space, missing app
            // directory), after showing its own toast. Returns null when the copy failed.
            // Otherwise it returns the 3gp destination path, including when that file already
            // existed and no copy was made.
            private String saveVideo(ChatMsg obj) {
                StatisticsAgent.getInstance().onEvent("01000050");
                savingPaths.remove(videoPath);
                String destFileName;
                if (!NetworkUtils.isSdCardMounted()) {
                    ToastUtil.showToastRes(R.string.msg_unmounted_sd);
                    destFileName = "";
                } else if (!NetworkUtils.hasFreeSpace(500L)) {
                    ToastUtil.showToastRes(R.string.msg_sdcard_no_space);
                    destFileName = "";
                } else if (!FileUtils.fileExists(StorageUtil.getAppDir())) {
                    ToastUtil.showToastRes(R.string.link_sd_damage_add_txt);
                    destFileName = "";
                } else {
                    destFileName = VideoFileHelper.getVideo3gpPath(videoPath);
                    // An existing destination is taken as already saved, so repeated saves of the
                    // same video skip both the copy and the scan.
                    if (!FileUtils.fileExists(destFileName)) {
                        boolean needToDelete = false;
                        if (!FileUtils.copyFile(srcVideo3gpPath, destFileName)) {
                            needToDelete = true;
                        }
                        File dest_file = new File(destFileName);
                        // The scan is requested even after a failed copy, and any exception from
                        // the broadcast is swallowed so it does not change the returned path.
                        try {
                            // From KitKat on, a scan of the destination's parent directory is
                            // requested; older releases get a MEDIA_MOUNTED broadcast for the
                            // whole external storage instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                mediaScanIntent.setData(Uri.fromFile(dest_file.getParentFile()));
                                appContext.sendBroadcast(mediaScanIntent);
                            } else {
                                appContext.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                        } catch (Exception e) {
                        }
                        if (needToDelete) {
                            destFileName = null;
                        }
                    }
                }
                return destFileName;
            }

            // null reports failure; an empty string shows nothing because the worker already
            // showed the reason; any other value shows the saved path.
            @Override
            public final void onResult(Object result) {
                String video3gpPath = (String) result;
                super.onResult(result);
                if (video3gpPath == null) {
                    ToastUtil.showToastRes(R.string.chat_video_save_txt_fail);
                } else if (appContext != null && !TextUtils.isEmpty(video3gpPath)) {
                    ToastUtil.showToast(appContext.getString(R.string.chat_video_txt_saved, new Object[]{video3gpPath}));
                }
            }
        });
    }

    /**
     * timesamp is in seconds. It and the current time are both formatted as yyyy-MM-dd HH:mm and
     * compared by their year, month and day substrings. A different year gives MM-dd-yyyy and a
     * different month gives MM-dd. A one-day gap gives the yesterday label and the same day gives
     * the time alone; any other day gives MM-dd.
     */
    public static String formatChatTime(long timesamp, Context context, int infyear) {
        long today = System.currentTimeMillis() / 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String my_time = "";
        String sTime = "";
        try {
            my_time = format.format(new Timestamp(1000 * timesamp));
            sTime = format.format(new Timestamp(1000 * today));
        } catch (Exception e) {
            // If formatting fails, the date alone is returned as MM-dd-yyyy, with no time.
            Timestamp timestamp = new Timestamp(1000 * timesamp);
            return new SimpleDateFormat("MM-dd-yyyy").format(timestamp);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(1000 * timesamp));
        String ret = "";
        try {
            String sYear = sTime.substring(0, 4);
            String sMonth = sTime.substring(5, 7);
            String sDay = sTime.substring(8, 10);
            String mYear = my_time.substring(0, 4);
            String mMonth = my_time.substring(5, 7);
            String mDay = my_time.substring(8, 10);
            // Only field equality is checked, so the last day of the previous month lands in the
            // month branch, not yesterday.
            if (Integer.parseInt(sYear) - Integer.parseInt(mYear) != 0) {
                Timestamp timestamp = new Timestamp(1000 * timesamp);
                ret = new SimpleDateFormat("MM-dd-yyyy").format(timestamp) + " " + DateUtils.formatTime(calendar, context);
            } else if (Integer.parseInt(sMonth) - Integer.parseInt(mMonth) != 0) {
                Timestamp timestamp = new Timestamp(1000 * timesamp);
                ret = new SimpleDateFormat("MM-dd").format(timestamp) + " " + DateUtils.formatTime(calendar, context);
            } else {
                // Example: today on day 15 and a message on day 14 give 1, the yesterday label. A
                // timestamp later in the same month gives a negative distance and falls to MM-dd.
                int date_dis = Integer.parseInt(sDay) - Integer.parseInt(mDay);
                if (date_dis == 1) {
                    ret = context.getResources().getString(R.string.date_yesterday) + " " + DateUtils.formatTime(calendar, context);
                } else if (date_dis == 0) {
                    ret = "" + DateUtils.formatTime(calendar, context);
                } else {
                    Timestamp timestamp = new Timestamp(1000 * timesamp);
                    ret = new SimpleDateFormat("MM-dd").format(timestamp) + " " + DateUtils.formatTime(calendar, context);
                }
            }
            return ret;
        } catch (Exception e2) {
            return ret;
        }
    }

    /**
     * Does nothing if the bitmap is null or recycled or the _s thumbnail already exists. A bitmap
     * no wider than the screen keeps the original file, whose path is stored at once as the
     * message's md5 both in memory and through the DAO. A wider one is scaled in the background to
     * the smaller of screen width and 1024, with height keeping aspect: a 2048x1536 bitmap on a
     * 1080-wide screen gives 1024x768.
     */
    public static void compressAndSaveImage(final ChatMsg msg, final Bitmap bitmap, final File savedImage) {
        if (bitmap != null && !bitmap.isRecycled()) {
            final String thumbImgPath = savedImage.getPath() + "_s";
            if (!FileUtils.fileExists(thumbImgPath)) {
                int screen_width = DisplayUtil.getScreenWidth();
                if (bitmap.getWidth() <= DisplayUtil.getScreenWidth()) {
                    msg.setMd5(savedImage.getPath());
                    ImCoreProvider.getInstance().getChatDao().updateMd5(msg.getClientMsgID(), msg.getChatFriend(), savedImage.getPath());
                } else {
                    int save_width;
                    if (screen_width <= 1024) {
                        save_width = screen_width;
                    } else {
                        save_width = 1024;
                    }
                    int save_height = (bitmap.getHeight() * save_width) / bitmap.getWidth();
                    final SaveFileInfo mFileInfo = new SaveFileInfo();
                    mFileInfo.bitmap = bitmap;
                    mFileInfo.orgFilePath = savedImage.getPath();
                    mFileInfo.saveFilePath = thumbImgPath;
                    mFileInfo.width = save_width;
                    mFileInfo.height = save_height;
                    // The bitmap is handed to the task by reference, so the caller must not
                    // recycle it before the task runs.
                    ThreadManager.getInstance().addAsyncTask(new DefaultAsyncResultThread(mFileInfo) {
                        @Override
                        public final Object computeResult(Object obj) {
                            SaveFileInfo info = (SaveFileInfo) obj;
                            // Format code 2 from StorageUtil selects the PNG writer; every other
                            // code writes JPEG.
                            if (StorageUtil.getImageFormat(info.orgFilePath) == 2) {
                                ImageUtil.saveScaledPng(info.bitmap, info.saveFilePath, info.width, info.height);
                            } else {
                                ImageUtil.saveScaledJpeg(info.bitmap, info.saveFilePath, info.width, info.height);
                            }
                            // If the scaled file was not written, the message and the DAO are left
                            // unchanged.
                            if (!FileUtils.fileExists(info.saveFilePath)) {
                                return Boolean.valueOf(false);
                            }
                            // Keep the original if the scaled copy is not smaller
                            if (FileUtils.getPathSize(info.saveFilePath) >= FileUtils.getPathSize(info.orgFilePath)) {
                                info.saveFilePath = info.orgFilePath;
                            }
                            // Memory and database are updated together with the path that won,
                            // scaled or original.
                            msg.setMd5(info.saveFilePath);
                            ImCoreProvider.getInstance().getChatDao().updateMd5(msg.getClientMsgID(), msg.getChatFriend(), info.saveFilePath);
                            return Boolean.valueOf(true);
                        }
                    });
                }
            }
        }
    }
}
