/*
 * Maps numeric result codes to texts through ErrorToast and shows them as toasts via ToastUtil.
 * The many get, show and handle names are aliases that all end in getErrorMessage, showError or
 * handleError, so changing one of those three changes every alias.
 */
package com.syvitia.android.linkmessenger.global;

import android.content.Context;

import com.syvitia.android.linkmessenger.utils.ToastUtil;

/**
 * Turns result codes into the user's message (the texts of {@link ErrorToast}) and shows them.
 * The "handle" calls keep quiet on time-outs (-65535), connect failures (-65534) and the generic
 * system error (-1); the "show" calls always show the message.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    /**
     * Set by the application at start, for the messages here and in {@link ErrorToast}, which
     * callers also use directly; until then every message is empty.
     */
    public static void setContext(Context context) {
        // The context goes into a static field of ErrorToast and is shared by all callers.
        ErrorToast.appContext = context;
    }

    public static String getErrorMessage(int error) {
        return ErrorToast.getErrorMessage(error);
    }

    public static String getErrorText(int error) {
        return getErrorMessage(error);
    }

    public static String getErrorMsg(int error) {
        return getErrorMessage(error);
    }

    /**
     * Shows the message of the code.
     */
    public static void showError(int error) {
        // Every show method ends here.
        ToastUtil.showToast(getErrorMessage(error));
    }

    public static void showErrorToast(int error) {
        showError(error);
    }

    public static void showErrorCode(int error) {
        showError(error);
    }

    public static void showServiceError(int error) {
        showError(error);
    }

    public static void showRegisterError(int error) {
        showError(error);
    }

    /**
     * Shows the message unless the code is a time-out, a connect failure or the generic system
     * error; true when a message was shown.
     */
    public static boolean handleError(int error) {
        // -65534 returns false without a toast, while a code such as 5 shows its message and
        // returns true; a caller that gets false can show its own text.
        if (error == -65535 || error == -65534 || error == -1) {
            return false;
        }
        showError(error);
        return true;
    }

    /**
     * The handle aliases add no codes of their own.
     */
    public static boolean handleAddError(int error) {
        return handleError(error);
    }

    public static boolean handleSendError(int error) {
        return handleError(error);
    }

    public static boolean handleSayHelloError(int error) {
        return handleError(error);
    }

    public static boolean handleRequestError(int error) {
        return handleError(error);
    }
}
