package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (the Facebook service is not rebuilt here).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
