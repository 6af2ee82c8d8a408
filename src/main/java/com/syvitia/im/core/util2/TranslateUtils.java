/*
 * Translates text into the device's default language on a worker thread, using a store keyed by
 * the item id plus the language code. translateAsync first looks for a saved row in the
 * moment-translation table. On a miss it splits the text around tokens matched by getUrlPattern,
 * batch-translates the plain pieces, and stitches the tokens back in. If the result holds no error
 * text, it is written to the in-memory translationCache and to the table. getDefaultLanguage maps
 * the locale to a library Language, and onResult hands the outcome to the callback.
 */
package com.syvitia.im.core.util2;

import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.MomentTranslationDao;
import com.syvitia.im.core.dao.model.MomentTranslation;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.StringUtils;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 翻译
 */
public class TranslateUtils {
    /**
     * A soft reference lets the garbage collector drop the compiled pattern under memory pressure;
     * getUrlPattern then compiles it again.
     */
    private static SoftReference<Pattern> patternCache = null;

    public static Pattern getUrlPattern() {
        Pattern pattern = null;
        // Lock-free fast path: once the pattern is compiled and still reachable, no
        // synchronization is needed.
        if(TranslateUtils.patternCache != null) {
            pattern = TranslateUtils.patternCache.get();
            if(pattern != null)
                return pattern;
        }

        synchronized(TranslateUtils.class) {
            // Re-checked under the lock because another thread may have compiled the pattern
            // meanwhile, or the soft reference may have been cleared.
            if (patternCache == null || (pattern = TranslateUtils.patternCache.get()) == null) {
                // Case-insensitive alternatives match a newline, parenthesized text, an '@' run up
                // to a tab, email-like addresses, and domain-like tokens with an optional http or
                // https scheme followed by whitespace or end of text; matched spans are kept out
                // of translation.
                pattern = Pattern.compile("[\\n]|\\([^)]*\\)|@[^\\t]*\\t|\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*|((http://|https://|[a-z0-9\\._-])+?\\.(a[cdefgilmnoqrstuwz]|b[abdefghijmnorstvwyz]|c[acdfghiklmnoruvxyz]|d[ejkmnoz]|e[ceghrst]|f[ijkmnor]|g[abdefghilmnpqrstuwy]|h[kmnrtu]|i[delmnoqrst]|j[emop]|k[eghimnprwyz]|l[abcikrstuvy]|m[acdghklmnopqrstuvwxyz]|n[acefgilopruz]|om|p[aefghklmnrstwy]|qa|r[eouw]|s[abcdeghijklmnortuvyz]|t[cdfghjkmnoprtvwz]|u[augkmsyz]|v[aceginu]|w[fs]|y[etu]|z[amw]|ac|aero|arpa|asia|biz|cc|cm|cn|com|coop|edu|info|int|gov|me|mil|mobile|museum|name|net|org|pro|tv|[0-9]{3})(\\b|\\W(?<!&|=)(?!\\.\\s|\\.{3}).*?))(\\s|$)", Pattern.CASE_INSENSITIVE);
                TranslateUtils.patternCache = new SoftReference<Pattern>(pattern);
            }
        }
        // The local strong reference keeps the returned pattern non-null even if the cache is
        // cleared right after.
        return pattern;
    }

    public static Language getDefaultLanguage() {
        String lang = Locale.getDefault().getLanguage();
        Language language = Language.fromString(lang);

        // Chinese is split by country: zh with CN gives simplified; zh with any other country,
        // such as TW, gives traditional.
        if ("zh".equals(lang)) {
            if ("CN".equals(Locale.getDefault().getCountry())) {
                language = Language.CHINESE_SIMPLIFIED;
            } else {
                language = Language.CHINESE_TRADITIONAL;
            }
        }
        return language;
    }
    
    public static String getDefaultLanguageCode() {
        Language language = getDefaultLanguage();
        // Falls back to "" when no Language was found; translateAsync then skips both lookup and
        // translation.
        return language != null && !TextUtils.isEmpty(language.toString())? language.toString() : "";
    }

    /**
     * 翻译成默认语言
     * @param callback 结果回调
     */
    public static void translateAsync(final int translateType, final String transId, final int transPos, final String content, final TranslateCallback callback) {
        // computeResult runs as an async task and its return value is passed to onResult.
        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
            @Override
            public Object computeResult(Object o) {

                String strTranslation = "";

                Language language = getDefaultLanguage();
                String defLangCode = TranslateUtils.getDefaultLanguageCode();
                if(!TextUtils.isEmpty(defLangCode)) {
                    //从数据库取已保存的翻译
                    String strTransId = transId + defLangCode;
                    ImCoreProvider.getInstance().getSnsModule();
                    if (!TextUtils.isEmpty(strTransId)) {
                        WhereCondition condition = MomentTranslationDao.Properties.Transid.eq(strTransId);
                        // unique() yields null when no row has this key, which sends the flow to
                        // the download branch.
                        MomentTranslation saved = (MomentTranslation) QueryBuilder.internalCreate(SnsDbManager.getMomentTranslationDao()).where(condition).build().unique();
                        if (saved != null) {
                            strTranslation = saved.getTranslation();
                        } else {
                            strTranslation = null;
                        }
                    } else {
                        strTranslation = null;
                    }
                    // A saved translation is also put into the in-memory cache, and no network
                    // request is made.
                    if(!TextUtils.isEmpty(strTranslation)){
                        ImCoreProvider.getInstance().getSnsModule().momentStore.translationCache.put(strTransId, strTranslation);
                    } else {
                        //下载翻译
                        try {
                            Translate.setClientId("YOUR_CLIENT_ID");
                            Translate.setClientSecret("YOUR_CLIENT_SECRET");

                            Pattern pattern = getUrlPattern();
                            Matcher matcher = pattern.matcher(content);

                            // The same pattern drives split and find, so the pieces are the text
                            // between protected tokens. Java's split drops trailing empty pieces
                            // but keeps a leading one when the text starts with a token.
                            String[] array = pattern.split(content);
                            List<String> urlList = new ArrayList<String>();
                            StringBuilder lastResult = new StringBuilder();

                            while (matcher.find()) {
                                urlList.add(matcher.group());
                            }

                            if(array != null && array.length > 0) {
                                int transLen = 0;
                                for (int i = 0; i < array.length; i++) {
                                    array[i] = array[i].trim();
                                    // The summed trimmed length tells whether any piece has text
                                    // worth sending to the service.
                                    transLen += array[i].length();
                                }
                                String translationArray[] = new String[0];
                                if(transLen > 0) {
                                    // All pieces are sent in a single batch call and translated
                                    // into the default language.
                                    translationArray = Translate.execute(array, language);
                                }

                                Pattern emotypattern = null;
                                // Rebuilds the text by appending the translation of piece i and
                                // then token i. For example, "hi (x) bye" splits into "hi" and
                                // "bye" with token "(x)", giving the translation of "hi", then
                                // "(x)", then the translation of "bye".
                                for (int i = 0, j = 0; i < array.length; i++) {
                                    // j advances only on non-empty pieces, and the bound check
                                    // stops it reading past the translated array.
                                    if(!TextUtils.isEmpty(array[i])) {
                                        if(j < translationArray.length) {
                                            lastResult.append(translationArray[j]);
                                        }
                                        j += 1;
                                    }

                                    if(i<urlList.size()) {
                                        String url = urlList.get(i);
                                        if (emotypattern == null) {
                                            emotypattern = StringUtils.getEmojiPattern();
                                        }
                                        Matcher emocompiler = emotypattern.matcher(url);
                                        // A token made only of emoji (blank once emoji are
                                        // stripped) is padded with spaces; other tokens are
                                        // appended as they are.
                                        if(emocompiler != null && TextUtils.isEmpty(emocompiler.replaceAll("").trim())) {
                                            lastResult.append(" " + urlList.get(i) + " ");
                                        } else {
                                            lastResult.append(urlList.get(i));
                                        }
                                    }
                                }
                            }

                            // Appends tokens left over after the pieces run out. For example, "hi
                            // (x)(y)" splits to only "hi" because trailing empty pieces are
                            // dropped, so "(y)" is added here.
                            for (int i = array.length; i < urlList.size(); i++) {
                                lastResult.append(urlList.get(i));
                            }

                            strTranslation = lastResult.toString();

                            AppLogger.logDebug("TranslateBuss", content + " is translate to  " + Locale.getDefault().getLanguage() + "-- " + strTranslation);
                            // Text naming these exceptions is treated as a failed translation, so
                            // it is neither cached nor stored.
                            if(!TextUtils.isEmpty(strTranslation) && !strTranslation.contains("TranslateApiException")
                            && !strTranslation.contains("ArgumentOutOfRangeException:")){

                                ImCoreProvider.getInstance().getSnsModule().momentStore.translationCache.put(strTransId, strTranslation);
                                ImCoreProvider.getInstance().getSnsModule();
                                MomentTranslation translation = new MomentTranslation();
                                translation.setTransid(strTransId);
                                translation.setTranslation(strTranslation);
                                // Storing the row lets later calls for the same key take the
                                // database path instead of the network.
                                SnsDbManager.getMomentTranslationDao().insert(translation);
                            } else {
                                // Removing the key on failure keeps an earlier cached value for
                                // this key from outliving a failed attempt.
                                ImCoreProvider.getInstance().getSnsModule().momentStore.translationCache.remove(strTransId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ImCoreProvider.getInstance().getSnsModule().momentStore.translationCache.remove(strTransId);
                            
                        }
                    }
                }

                // Returns the saved or new translation, failure text, or "" when no language code
                // was found.
                return strTranslation;
            }

            @Override
            public void onResult(Object result) {
                String translation = (String) result;
                if (callback != null) {
                    // The error-text check is repeated because computeResult can return failing
                    // service text unchanged.
                    if(!TextUtils.isEmpty(translation)
                        && !translation.contains("TranslateApiException")
                        && !translation.contains("ArgumentOutOfRangeException:")) {
                        // Both branches pass the constant 3 as the type, not the translateType
                        // argument.
                        callback.onTranslateSuccess(3, transId, transPos, translation);
                    } else {
                        callback.onTranslateFailure(3, transId, transPos, "");
                    }
                }
            }
        });
    }

    /**
     * Receives the outcome of translateAsync along with the id and position it was called with.
     */
    public interface TranslateCallback {
        void onTranslateSuccess(int translateType, String transId, int transPos, String content);

        void onTranslateFailure(int translateType, String transId, int transPos, String content);
    }
}
