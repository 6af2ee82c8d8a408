package com.syvitia.im.core.module.chat.callback;

/**
 * Provides arbitrary String resources.
 *
 */
public interface StringProvider {
    /**
     * Return the String specified by the string identifier.
     *
     * @param stringId the string identifier
     * @return the specified String
     */
    String getString(int stringId);

    /**
     * Return the integer specified by the string identifier.
     *
     * @param stringId the string identifier
     * @return the specified integer
     */
    int getInt(int stringId);

    /**
     * Return formated String.
     *
     * @param stringId the string identifier
     * @param arg      Format argument. Refer to stringId format.
     * @return the specified String
     */
    String getFormattedString(int stringId, String arg);

    /**
     *
     * @return Has Init
     */
    boolean isReady();
}
