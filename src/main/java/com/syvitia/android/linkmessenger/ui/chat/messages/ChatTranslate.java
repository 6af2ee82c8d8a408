/*
 * Keeps each message's translation as a small JSON map holding the target language, the translated
 * content and a "1"/"0" show flag, and starts the background task that fills it in.
 * translateMessage hands one message to ChatTranslateTask, which reports back through
 * TranslateCallback. The other helpers read or rewrite that JSON in the message's translation
 * field, and hideTranslation also writes the change through the message's DAO.
 */
package com.syvitia.android.linkmessenger.ui.chat.messages;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.util2.JsonUtils;
import com.syvitia.im.core.util2.LruCache;

import java.util.HashMap;

/**
 * Message translation
 */
public final class ChatTranslate {

    /**
     * Keyed by client message ID; the task removes a message's entry when it finishes or when no
     * target language is found.
     */
    public static LruCache<String, Boolean> translateCache = new LruCache<String, Boolean>(100) {
    };

    /**
     * Translate message
     */
    public static void translateMessage(int position, ChatMsg chatMsg, TranslateCallback callback) {
        ChatTranslateTask chatTranslateTask = new ChatTranslateTask(position, callback);
        // Runs asynchronously; the position given here is echoed back unchanged in every callback,
        // which arrive on the main thread.
        chatTranslateTask.execute(new ChatMsg[]{chatMsg});
    }

    public interface TranslateCallback {

        void onTranslateSuccess(int position, ChatMsg chatMsg);

        void onTranslateFailed(int position, String clientMsgID, String error);

        void onTranslateProgress(int position, String clientMsgID);
    }

    public static String buildTranslationData(String translatedStr, String translateLang, boolean show) {
        HashMap<String, String> result = new HashMap<>();
        result.put("translate_language", translateLang);
        result.put("translate_content", translatedStr);
        // The flag is always written as "1", which is the value isTranslationShown tests for.
        result.put("translate_show", "1");
        return JsonUtils.mapToJson(result);
    }

    /**
     * Returns null when the text is not parseable JSON or has no translate_content key.
     */
    public static String getTranslatedContent(String translation) {
        HashMap<String,String> temp = null;
        try {
            temp = (HashMap<String, String>) JsonUtils.jsonToMap(translation);
        } catch(Exception e){}
        if (temp != null) {
            return temp.get("translate_content");
        }
        return null;
    }

    public static boolean isTranslationShown(String translation) {
        HashMap<String,String> temp = null;
        try {
            temp = (HashMap<String, String>) JsonUtils.jsonToMap(translation);
        } catch(Exception e){}
        boolean result = false;
        if (temp != null) {
            String temp2 = temp.get("translate_show");
            if (temp2 != null && temp2.equals("1")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the flag to "0" and saves the message; when the translation is null or unparseable
     * nothing changes and no database write happens.
     */
    public static void hideTranslation(ChatMsg chatMsg, boolean seperateThread, int position) {
        if (chatMsg.getMTranslation() != null) {
            HashMap<String,String> temp = null;
            try {
                temp = (HashMap<String, String>) JsonUtils.jsonToMap(chatMsg.getMTranslation());
            } catch(Exception e){}
            if (temp != null) {
                temp.remove("translate_show");
                temp.put("translate_show", "0");
                chatMsg.setMTranslation(JsonUtils.mapToJson(temp));
                ImCoreProvider.getInstance().getChatDao().getChatMsgDao(chatMsg.getChatFriend()).update(chatMsg);
            }
        }
    }
}
