/*
 * Single abstract method through which a decal task reports its code, message, task type and list
 * of strings.
 */
package com.syvitia.im.core.callback.sticker;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Progress of a decal task.
 */
public interface IDecalsTaskCallback extends CallbackTarget {

    void onReportDecalsTaskProgress(int code, String msg, long taskType, String[] list);
}
