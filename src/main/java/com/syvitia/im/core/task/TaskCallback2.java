/*
 * A base for Bolts continuations. then checks targets and isSuccess, reads the task result once,
 * and calls onResult with that result for each target in turn. A target that throws is logged and
 * does not stop the rest, and the continuation always yields null, so a chained task sees no
 * result.
 */
package com.syvitia.im.core.task;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.utils.AppLogger;

import java.util.Collection;

/**
 * Continuation of a background task that hands its result to each entity of an EntityModule.
 * The module sets {@link #targets} before the task ends.
 *
 * @param <TResult> the task's result type
 * @param <T> the entity type of the module
 */
public abstract class TaskCallback2<TResult, T extends CallbackTarget> implements Continuation<TResult, Void> {

    public Collection<T> targets;

    /**
     * Whether the targets are told at all; by default when the task neither failed nor was
     * cancelled.
     */
    public boolean isSuccess(Task<TResult> task) {
        // A subclass may override this to tell targets about faulted or cancelled tasks too;
        // onResult then gets whatever getResult gives for such a task.
        return !task.isFaulted() && !task.isCancelled();
    }

    public abstract void onResult(TResult result, T target) throws Exception;

    @Override
    public Void then(Task<TResult> task) throws Exception {
        // With targets null, nothing is done even when the task succeeded.
        if (targets != null && isSuccess(task)) {
            TResult result = task.getResult();
            for (T target : targets) {
                try {
                    onResult(result, target);
                } catch (Exception e) {
                    // The exception's message alone is logged, without the stack trace, before
                    // moving to the next target.
                    AppLogger.errorLink("TaskCallback2 " + e.getMessage());
                }
            }
        }
        return null;
    }
}
