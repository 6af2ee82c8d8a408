/*
 * Starts system activities through intents: app downloads and store pages, clipboard copies,
 * contact creation, dialing, email, maps, URLs, location settings, image picking and returning to
 * a sharing app. Most methods catch the exception thrown when no activity handles an intent and
 * report it through a false return, a toast or a printed stack trace. Several of them try a second
 * intent when the first one fails.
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
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.utils.DeviceUtils;
import com.syvitia.utils.StringUtils;

import java.io.File;
import java.util.Locale;

public final class IntentUtils {
    /**
     * The file name combines the app name and the version, so version 12 gives <app name>_12.apk.
     * Any existing file with that name is deleted. A valid URL is opened for viewing, and anything
     * else opens the store page instead.
     */
    public static void downloadApk(Context context, long versionCode, String apkUrl) {
        String apkName = context.getString(R.string.app_name);
        apkName += "_" + versionCode + ".apk";
        File fileName = new File(Environment.DIRECTORY_DOWNLOADS + "/" + apkName);
        if (fileName.exists()) {
            fileName.delete();
        }
        if (StringUtils.isUrl(apkUrl)) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(apkUrl)));
        } else {
            openAppStore(context);
        }
    }

    @SuppressLint({"NewApi"})
    public static boolean copyToClipboard(Context context, String text) {
        boolean success;
        try {
            if (DeviceUtils.hasNewClipboardApi()) {
                ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, text));
            } else {
                ((android.text.ClipboardManager) context.getSystemService("clipboard")).setText(text);
            }
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Opens the insert-or-edit contact screen with the phone number pre-filled. Returns false when
     * starting the activity throws.
     */
    public static boolean saveContact(Context context, String phone) {
        try {
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/person");
            intent.setType("vnd.android.cursor.item/contact");
            intent.setType("vnd.android.cursor.item/raw_contact");
            intent.putExtra("phone", phone);
            intent.putExtra("phone_type", 3);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike saveContact, this sends INSERT with directory MIME types, so it asks for a new
     * contact rather than offering to edit one.
     */
    public static boolean addContact(Context context, String phone) {
        try {
            Intent intent = new Intent("android.intent.action.INSERT");
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");
            intent.putExtra("phone", phone);
            intent.putExtra("phone_type", 3);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * DIAL only fills in the dialer, and the user still has to start the call. Returns false if no
     * dialer accepts the intent.
     */
    public static boolean dialPhone(Context context, String phone) {
        try {
            context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The message/rfc822 type narrows the handlers to email apps. The address goes in a
     * one-element array, because the email extra takes a string array.
     */
    public static boolean sendEmail(Context context, String email) {
        try {
            String[] strArr = new String[]{email};
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("message/rfc822");
            intent.putExtra("android.intent.extra.EMAIL", strArr);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * First targets the maps app's activity directly with a web maps URL that carries
     * language_country (e.g. en_US) and the point with its label. If that activity is absent,
     * startActivity throws and a geo: URI is tried with any map handler, with ?q=label added only
     * when the label is non-empty. Returns false only if both attempts fail.
     */
    public static boolean openMap(Context context, double latitude, double longitude, String label) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://maps.google.com/maps?hl=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry() + "&mrt=loc&q=" + latitude + "," + longitude + "(" + label + ")"));
            intent.addFlags(0);
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            try {
                String geoUri = "geo:" + latitude + "," + longitude;
                if (!TextUtils.isEmpty(label)) {
                    geoUri = geoUri + "?q=" + label;
                }
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(geoUri)));
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    public static boolean openUrl(Context context, String url) {
        // A null context or empty URL returns false without trying.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // The application context has no task of its own, so NEW_TASK is added when the
            // context is the application object.
            if (context instanceof MyApplication) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openLocationSettings(Context context) {
        try {
            context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tries GET_CONTENT for JPEG images first, then falls back to PICK on the image directory.
     * Either way the result arrives in the activity with request code 4.
     */
    public static void pickImage(Activity activity, int i) {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/jpeg");
            activity.startActivityForResult(intent, 4);
        } catch (Exception e) {
            try {
                Intent pickIntent = new Intent("android.intent.action.PICK");
                pickIntent.addCategory("android.intent.category.OPENABLE");
                pickIntent.setType("vnd.android.cursor.dir/image");
                activity.startActivityForResult(pickIntent, 4);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Starts the LINKEntryActivity class inside the given package and passes the fixed code 16 as
     * share_resp_code. There is no try/catch here, so a missing activity throws to the caller.
     */
    public static void returnToShareApp(Context context, String packageName, int i) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClassName(packageName, packageName + ".linkapi.LINKEntryActivity");
        intent.putExtra("share_resp_code", 16);
        context.startActivity(intent);
    }

    /**
     * The feedback address is chosen by app language, with Russian getting its own mailbox. A
     * toast is shown if no mail app accepts SENDTO.
     */
    public static void sendFeedbackEmail(Activity activity, String str) {
        try {
            Intent intent = new Intent("android.intent.action.SENDTO");
            if ("ru".equals(SystemConfig.getInstance().getLanguage())) {
                intent.setData(Uri.parse("mailto:help.ru@mail.example"));
            } else {
                intent.setData(Uri.parse("mailto:help@mail.example"));
            }
            intent.putExtra("android.intent.extra.SUBJECT", "");
            intent.putExtra("android.intent.extra.TEXT", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(R.string.lc_email_txt_lack);
        }
    }

    public static void openAppStore(Context context) {
        // Opens the store app through the market URI first. If that fails, the store's web page is
        // opened in the stock browser, or in any browser if the stock one is missing.
        if (context != null) {
            try {
                String marketUri = "market://details?id=" + context.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(marketUri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                webIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(webIntent);
                } catch (Exception e2) {
                    // Clearing the component turns the explicit browser intent into an implicit
                    // one, so any app that views web URLs can take it.
                    webIntent.setComponent(null);
                    try {
                        context.startActivity(webIntent);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }
}
