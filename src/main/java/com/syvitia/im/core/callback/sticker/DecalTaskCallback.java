/*
 * Turns progress reports into result calls, so an implementer handles a single method.
 */
package com.syvitia.im.core.callback.sticker;

/**
 * Result of a decal task: the reported progress is handed over as the result.
 */
public interface DecalTaskCallback extends IDecalsTaskCallback {

    void onDecalTaskResult(int error, String errMsg, long taskId, String[] list);

    /**
     * Passes the arguments on in the same order, so taskType arrives as taskId.
     */
    @Override
    default void onReportDecalsTaskProgress(int code, String msg, long taskType, String[] list) {
        onDecalTaskResult(code, msg, taskType, list);
    }
}
