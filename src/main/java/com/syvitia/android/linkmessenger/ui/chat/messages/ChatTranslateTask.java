/*
 * Translates one chat message into the device language on a background thread and stores the
 * result in the message's translation JSON. doTranslate first reuses a stored translation in the
 * same language; otherwise it splits the text around parts that must stay as written, translates
 * the rest in one batch and stitches both back together in order. onPostExecute then saves or
 * hides the translation and calls the callback with the position given at construction.
 * translatingMsg is set in doInBackground and read later by the main-thread callbacks.
 */
package com.syvitia.android.linkmessenger.ui.chat.messages;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.utils.StringUtils;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translate message
 */
final class ChatTranslateTask extends AsyncTask {

    /**
     * The message being translated
     */
    private ChatMsg translatingMsg;

    /**
     * The caller's list position, passed back unchanged in every callback.
     */
    final int position;

    final ChatTranslate.TranslateCallback callback;

    ChatTranslateTask(int position, ChatTranslate.TranslateCallback callback) {
        super();
        this.position = position;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params is the one-message array built by translateMessage; only its first element is
        // used.
        return doTranslate((ChatMsg[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {

        // A non-empty result without library error text counts as success: the message already
        // carries its new translation from doTranslate and is saved before onTranslateSuccess. A
        // null result (no language, no network, an exception) or error text instead runs
        // hideTranslation, then onTranslateFailed with an empty error.
        String translationResult = (String) result;
        if (callback != null) {
            // Clears this message's in-progress entry for either outcome.
            ChatTranslate.translateCache.remove(translatingMsg.getClientMsgID());
            if (!TextUtils.isEmpty(translationResult) && !translationResult.contains("TranslateApiException")
                    && !translationResult.contains("ArgumentOutOfRangeException:")) {
                ImCoreProvider.getInstance().getChatDao().getChatMsgDao(translatingMsg.getChatFriend()).update(translatingMsg);
                this.callback.onTranslateSuccess(position, translatingMsg);
            } else {
                ChatTranslate.hideTranslation(translatingMsg, false, position);
                this.callback.onTranslateFailed(position, translatingMsg.getClientMsgID(), "");
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // The only publishProgress call sends {0}; the callback receives just the position and
        // client message ID.
        Integer[] value = (Integer[]) values;
        super.onProgressUpdate(value);
        value[0].intValue();
        if (callback != null) {
            callback.onTranslateProgress(position, translatingMsg.getClientMsgID());
        }
    }

    private String doTranslate(ChatMsg... chatMsgData) {
        String translatedStr = null;
        // Store reference to message
        translatingMsg = chatMsgData[0];

        ChatDao chatDao = ImCoreProvider.getInstance().getChatDao();


        // Loads the saved row with the same client message ID so a translation already in the
        // database can be reused; null when no row exists.
        ChatMsg chatMsg = (ChatMsg) QueryBuilder.internalCreate(chatDao.getChatMsgDao(translatingMsg.getChatFriend())).where(ChatMsgDao.Properties.ClientMsgID.eq(translatingMsg.getClientMsgID())).build().unique();

        String cachedTranslation = null;
        if (chatMsg != null) {
            cachedTranslation = chatMsg.getMTranslation();
        }

        try {
            Translate.setClientId("YOUR_CLIENT_ID");
            Translate.setClientSecret("YOUR_CLIENT_SECRET");

            // Get the target language
            String langStr = Locale.getDefault().getLanguage();
            Language translateLang = Language.fromString(langStr);

            // If this is a Chinese, differentiate Simplified or Traditional Chinese
            if ("zh".equals(langStr)) {
                // For example zh with country CN gives simplified Chinese, while zh with TW or any
                // other country gives traditional.
                if ("CN".equals(Locale.getDefault().getCountry())) {
                    translateLang = Language.CHINESE_SIMPLIFIED;
                } else {
                    translateLang = Language.CHINESE_TRADITIONAL;
                }
            }

            // With no target language the task returns null, which onPostExecute treats as a
            // failure.
            if (TextUtils.isEmpty(translateLang.toString())) {
                ChatTranslate.translateCache.remove(translatingMsg.getClientMsgID());
                return null;
            } else {

                // Reuse a stored translation if it is in the same language
                if (!TextUtils.isEmpty(cachedTranslation)) {
                    HashMap<String, String> temp = null;
                    try {
                        temp = (HashMap<String, String>) JsonUtils.jsonToMap(cachedTranslation);
                    } catch (Exception e) {
                    }
                    if (temp != null) {
                        String temp2 = temp.get("translate_language");
                        // Check translate language
                        if (temp2 != null && temp2.equals(translateLang.toString())) {
                            translatedStr = temp.get("translate_content");
                            translatingMsg.setMTranslation(ChatTranslate.buildTranslationData(translatedStr, translateLang.toString(), true));
                            ImCoreProvider.getInstance().getChatDao().getChatMsgDao(translatingMsg.getChatFriend()).update(translatingMsg);
                            return translatedStr;
                        }
                    }
                }

                // Translate message
                if (NetworkUtils.isNetworkAvailable(ImCoreProvider.getInstance().getContext())) {
                    publishProgress(new Integer[]{0});

                    // Parts kept untranslated: line breaks, bracketed text, @mentions and e-mail addresses
                    String patternStr = "[\\n]|\\([^)]*\\)|@[^\\t]*\\t|\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

                    // Match all URLs
                    patternStr += "|((http://|https://|[a-z0-9\\._-])+?\\.(" +
                            "a[cdefgilmnoqrstuwz]|b[abdefghijmnorstvwyz]|c[acdfghiklmnoruvxyz]|" +
                            "d[ejkmnoz]|e[ceghrst]|f[ijkmnor]|g[abdefghilmnpqrstuwy]|" +
                            "h[kmnrtu]|i[delmnoqrst]|j[emop]|k[eghimnprwyz]|" +

                            "l[abcikrstuvy]|m[acdghklmnopqrstuvwxyz]|n[acefgilopruz]|" +
                            "om|p[aefghklmnrstwy]|qa|r[eouw]|s[abcdeghijklmnortuvyz]|" +
                            "t[cdfghjkmnoprtvwz]|u[augkmsyz]|v[aceginu]|w[fs]|y[etu]|z[amw]|" +
                            "ac|aero|arpa|asia|biz|cc|cm|cn|com|coop|edu|info|int|gov|me|" +
                            "mil|mobile|museum|name|net|org|pro|tv|[0-9]{3})(\\b|\\W(?<!&|=)" +
                            "(?!\\.\\s|\\.{3}).*?))(\\s|$)";

                    // Pattern.quote makes any regex characters in the names match literally.
                    patternStr += "|" + Pattern.quote(ImCoreProvider.getInstance().getCurrentAccount().getUserName());

                    if (!TextUtils.isEmpty(translatingMsg.mChatFriendDisplayName)) {
                        patternStr += "|" + Pattern.quote(translatingMsg.mChatFriendDisplayName);
                    }

                    // CASE_INSENSITIVE lets URLs and names match regardless of letter case.
                    Pattern pattern = Pattern
                            .compile(patternStr, Pattern.CASE_INSENSITIVE);

                    Matcher matcher = pattern.matcher(translatingMsg.getContent());

                    // Split the content into the parts to translate
                    String[] parts = pattern.split(translatingMsg.getContent());
                    if (parts != null && parts.length != 0) {

                        ArrayList<String> array2 = new ArrayList<String>();
                        StringBuffer resultBuf = new StringBuffer();
                        int i = 0;
                        // Collect the parts that are kept untranslated
                        while (matcher.find()) {
                            array2.add(matcher.group());
                        }

                        // Trim the parts and sum their lengths
                        int totalLength = 0;
                        // Trimming removes the spaces next to kept parts; "Hi (ok) there" gives
                        // the parts "Hi" and "there" and the match "(ok)".
                        for (; i < parts.length; i++) {
                            parts[i] = parts[i].trim();
                            totalLength += parts[i].length();
                        }

                        // The content is empty
                        if (totalLength == 0) {
                            translatingMsg.setMTranslation(ChatTranslate.buildTranslationData(
                                    translatingMsg.getContent(), translateLang.toString(), true));
                            translatedStr = translatingMsg.getContent();
                        } else {
                            // One batch call translates all parts and returns the results as an
                            // array.
                            String[] retParts = Translate.execute(parts, translateLang);

                            Pattern specialC = null;

                            i = 0;
                            int k = 0;
                            // i advances only past non-empty parts, while k walks every part and
                            // its following match. For "Hi (ok) there", k=0 appends retParts[0]
                            // and then "(ok)", and k=1 appends retParts[1].
                            for (; k < parts.length; k++) {
                                if (!TextUtils.isEmpty(parts[k])) {
                                    if (i < retParts.length) {
                                        resultBuf.append(retParts[i]);
                                    }
                                    i++;
                                }

                                if (k < array2.size()) {

                                    // Re-insert the untranslated part, padded with spaces if the pattern removes all of it
                                    String temp = array2.get(k);
                                    if (specialC == null) {
                                        specialC = StringUtils.getSpecialCharPattern();
                                    }
                                    Matcher m = specialC.matcher(temp);
                                    // A kept part that specialC reduces to blank text gets a space
                                    // on each side so it does not run into the translated words.
                                    if (m != null && TextUtils.isEmpty(m.replaceAll("").trim())) {
                                        resultBuf.append(" " + array2.get(k) + " ");
                                    } else {
                                        resultBuf.append(array2.get(k));
                                    }
                                }
                            }
                            // Append the remaining untranslated parts
                            if (k < array2.size()) {
                                for (int j = k; j < array2.size(); j++) {
                                    resultBuf.append(array2.get(j));
                                }
                            }
                            translatedStr = resultBuf.toString();
                            AppLogger.logDebug("ChatTranslateBus", translatingMsg.getContent() + " is translate to  " + Locale.getDefault().getLanguage() + "-- " + translatedStr);
                            // Error text returned as a translation is not saved, but it is still
                            // returned, so onPostExecute reports a failure.
                            if (!TextUtils.isEmpty(translatedStr) && !translatedStr.contains("TranslateApiException")
                                    && !translatedStr.contains("ArgumentOutOfRangeException:")) {
                                translatingMsg.setMTranslation(ChatTranslate.buildTranslationData(translatedStr, translateLang.toString(), true));
                                ImCoreProvider.getInstance().getChatDao().getChatMsgDao(translatingMsg.getChatFriend()).update(translatingMsg);
                            }
                        }
                    } else {
                        // Content made only of kept parts is stored unchanged; onPostExecute saves
                        // it.
                        translatingMsg.setMTranslation(ChatTranslate.buildTranslationData(
                                translatingMsg.getContent(), translateLang.toString(), true));
                        translatedStr = translatingMsg.getContent();
                    }

                }
            }
        } catch (Exception ex) {
            // The exception is only printed; translatedStr keeps whatever was set before it,
            // usually null, which leads to the failure path.
            ex.printStackTrace();
        }
        return translatedStr;
    }

}
