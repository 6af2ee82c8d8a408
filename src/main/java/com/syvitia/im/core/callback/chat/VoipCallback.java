/*
 * Media and call listener made only of no-op defaults, covering transfer status, progress,
 * downloads and received data. An implementation overrides just the events it needs.
 */
package com.syvitia.im.core.callback.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.thread.DataBean;

/**
 * Media transfer and call status events of the chat modules. Every method does nothing unless
 * overridden.
 */
public interface VoipCallback extends CallbackTarget {

    default void onEmojiStatus(int type, String clientMsgId, int status, int progress) {
    }

    default void onEmojiProgress(String clientMsgId, int status, int progress) {
    }

    default void onFileDownloaded(int code, String fileName, String clientMsgId, int status, String filePath) {
    }

    default void onVoipStatus(int status, int extra, String detail) {
    }

    /**
     * Unlike ChatCallback.onSendResult, the server id and status are primitive int here, so no
     * null can arrive.
     */
    default void onImgSendResult(int type, String chatFriend, String clientMsgId, int serverMsgId, int status) {
    }

    default void onMsgSendResult(int error, String fileName, String clientMsgId, int msgId, int status) {
    }

    default void onDataReceived(DataBean info, String userName) {
    }

    /**
     * The argument order differs between the progress methods: onProgress takes (progress, max,
     * clientId), while the others take the message id first.
     */
    default void onProgress(int progress, int max, String clientId) {
    }

    default void onUploadProgress(String clientMsgId, int curLen, int maxLen) {
    }

    default void onDownloadProgress(String clientMsgId, int dataLen, int maxSize) {
    }

    /**
     * This has the same signature as ChatCallback.onNewMsg. A class implementing both interfaces
     * must override it, because Java rejects two inherited defaults with the same signature.
     */
    default void onNewMsg(ChatMsg msg) {
    }

    default void onDownloadResult(int type, String fileName, String clientMsgId, int length, String extra) {
    }

    default void onVoiceProgress(String clientMsgId, int curSize, int maxSize) {
    }

    default void onFileReceived(String clientMsgId, String filePath) {
    }

    default void onSendProgress(int serverMsgId, String clientMsgId, int dataLen, int maxSize) {
    }
}
