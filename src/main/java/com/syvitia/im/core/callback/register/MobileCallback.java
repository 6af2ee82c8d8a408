/*
 * Adds the mobile-number steps to RegisterListener. Implementers must handle success and error,
 * while onMobileFail may stay empty.
 */
package com.syvitia.im.core.callback.register;

/**
 * Results of the mobile number steps (verification code, binding), kept by RegisterModule.
 */
public interface MobileCallback extends RegisterListener {

    void onMobileSuccess(int event, String ticket);

    void onMobileError(int event, int errorCode, String errMsg);

    default void onMobileFail(int event, String errMsg) {
    }
}
