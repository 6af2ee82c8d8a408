/*
 * Launches system and external activities: browser or store for updates, clipboard, contacts,
 * dialer, email, maps, URIs, settings, image picking, sharing and feedback mail. Most helpers wrap
 * startActivity in a try block and return false when it throws, for example when no app handles
 * the intent. A true result only means the launch call returned. downloadApk falls back to
 * openAppStore when the URL is not valid.
 */
package com.syvitia.android.linkmessenger.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.utils.StringUtils;

import java.io.File;

public final class IntentHelper {

    /**
     * 启动下载
     */
    public static void downloadApk(Context context, long versionCode, String downUrl) {
        // Example: versionCode 12 gives <app_name>_12.apk. An existing file with that name is
        // deleted before the URL is handed to whichever app views it.
        String fileName = context.getString(R.string.app_name) + "_" + versionCode + ".apk";
        File file = new File(Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
        if (file.exists()) {
            file.delete();
        }

        if (StringUtils.isValidUrl(downUrl)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
        } else {
            openAppStore(context);
        }
    }

    /**
     * 复制字符串到剪切板
     *
     * @return 是否成功
     */
    @SuppressLint("NewApi")
    public static boolean copyToClipboard(Context context, String text) {
        try {
            // API 11 and above use the content ClipboardManager with an unlabeled plain-text clip;
            // older versions use the text-only android.text.ClipboardManager. Any exception
            // returns false.
            if (NetworkUtils.isApi11OrAbove()) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
            } else {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 添加联系人
     *
     * @param phoneNum 手机号码
     * @return 是否成功
     */
    public static boolean addContactFromPhone(Context context, String phoneNum) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(Contacts.People.CONTENT_ITEM_TYPE);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // Each setType call replaces the previous type, so only the raw-contact item type is
            // sent. The number goes in as a work phone, and the user chooses to insert or edit.
            intent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNum);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 添加联系人
     *
     * @param phoneNum 手机号码
     * @return 是否成功
     */
    public static boolean insertContact(Context context, String phoneNum) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(Contacts.People.CONTENT_TYPE);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // Uses ACTION_INSERT with the directory type, and again only the last setType counts.
            // The contacts app opens a new-contact form with the number filled in.
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNum);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开拨号盘
     *
     * @param phoneNum 手机号码
     * @return 是否成功
     */
    public static boolean dialPhone(Context context, String phoneNum) {
        try {
            Uri uri = Uri.parse("tel:" + phoneNum);
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 启动发送邮件
     *
     * @param eMail   邮箱地址
     */
    public static boolean sendEmail(Context context, String eMail) {
        try {
            String[] ar = new String[]{eMail};
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type aims the chooser at mail apps. EXTRA_EMAIL takes a String
            // array, hence the one-element wrapper.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, ar);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 启动地图
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static boolean openMap(Context context, double latitude, double longitude, String title) {
        try {
            // Example: latitude 1.5, longitude 2.0 and title Park give geo:1.5,2.0?q=Park. The
            // title is appended as given.
            Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + title);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 打开输入Uri
     */
    public static boolean openUri(Context context, String uri) {
        try {
            if (context == null || TextUtils.isEmpty(uri)) {
                return false;
            }
            Uri uriData = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriData);
            // An activity started from the application context has no task to join, so
            // FLAG_ACTIVITY_NEW_TASK is added in that case.
            if (context instanceof MyApplication) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 打开位置设置
     */
    public static boolean openLocationSettings(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 打开图片选择
     */
    public static void pickImage(Activity activity, int REQUEST_SELECTPIC) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");
            // Both attempts use request code 4, so the result reaches onActivityResult under that
            // code. If this launch throws, ACTION_PICK on the image directory is tried, and a
            // second failure is only logged.
            activity.startActivityForResult(intent, 4);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("vnd.android.cursor.dir/image");
                activity.startActivityForResult(intent, 4);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 功能:分享到LINK
     */
    public static void shareToApp(Context context, String packageName, int respCode) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The target is an explicit component: the entry activity under the given package, with
        // share_resp_code set to 16. Exceptions from startActivity are not caught and reach the
        // caller.
        intent.setClassName(packageName, packageName + ".linkapi.LINKEntryActivity");
        intent.putExtra("share_resp_code", 16);
        context.startActivity(intent);
    }

    /**
     * 功能:反馈发送邮件
     */
    public static void sendFeedbackEmail(Activity activity, String version) {
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            // The recipient depends on the ru language code. SENDTO with a mailto URI leaves only
            // mail apps, and if none can start, the lc_email_txt_lack toast is shown.
            if("ru".equals(ConfigManager.getInstance().getLanguageCode())) {
                i.setData(Uri.parse("mailto:help.ru@support.example"));
            }else{
                i.setData(Uri.parse("mailto:help@support.example"));
            }
            i.putExtra(Intent.EXTRA_SUBJECT, "");
            i.putExtra(Intent.EXTRA_TEXT, "");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);

        } catch (Exception e){
            ToastUtil.showToastRes(R.string.lc_email_txt_lack);
        }
    }

    /**
     * A null context does nothing. Every launch adds FLAG_ACTIVITY_NEW_TASK, so callers may pass a
     * non-Activity context.
     */
    public static void openAppStore(Context context) {
        if (context != null) {
            try {
                // Tries the market URI first. If nothing handles it, the Play web page opens in
                // the stock browser, or any browser if that is missing; a failure there is dropped.
                String appPkg = "market://details?id=" + context.getPackageName();
                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse(appPkg));
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(appIntent);
            } catch (Exception e) {
                Intent browIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                browIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                browIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(browIntent);
                } catch (Exception ex) {
                    browIntent.setComponent(null);
                    try {
                        context.startActivity(browIntent);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
        }
    }
}
