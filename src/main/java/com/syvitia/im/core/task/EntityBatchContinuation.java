/*
 * A base for Bolts continuations. then checks entities and shouldProcess, reads the task result
 * once, and calls processResult with that result for each entity in turn. An entity that throws is
 * logged and does not stop the rest, and the continuation always yields null.
 */
package com.syvitia.im.core.task;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.utils.AppLogger;

import java.util.Collection;

/**
 * Continuation of a background task that hands its result to each entry of a CachedModule. The
 * module sets {@link #entities} before the task ends.
 *
 * @param <TResult> the task's result type
 * @param <T> the entry type of the module
 */
public abstract class EntityBatchContinuation<TResult, T extends Callback> implements Continuation<TResult, Void> {

    public Collection<T> entities;

    /**
     * Whether the entries are told at all; by default when the task neither failed nor was
     * cancelled.
     */
    public boolean shouldProcess(Task<TResult> task) {
        // A subclass may override this to act on failed or cancelled tasks too; processResult then
        // gets whatever getResult gives for such a task.
        return !task.isFaulted() && !task.isCancelled();
    }

    public abstract void processResult(TResult result, T entity) throws Exception;

    @Override
    public Void then(Task<TResult> task) throws Exception {
        // With entities null, no entity is told even when the task succeeded.
        if (entities != null && shouldProcess(task)) {
            TResult result = task.getResult();
            for (T entity : entities) {
                try {
                    processResult(result, entity);
                } catch (Exception e) {
                    // Only the exception's message is logged, not its stack trace, and the loop
                    // goes on with the next entity.
                    AppLogger.errorLink("EntityBatchContinuation " + e.getMessage());
                }
            }
        }
        return null;
    }
}
