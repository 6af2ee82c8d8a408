/*
 * A base Callable: call runs processEntity on each entity in iteration order and returns null. If
 * entities is still null when the task runs, call does nothing. Since each entity is handled on
 * its own, the order of entries in the collection decides the order of the calls.
 */
package com.syvitia.im.core.task;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.utils.AppLogger;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * One notification for the entries of a CachedModule: {@link #processEntity} runs once for each
 * entry. The module sets {@link #entities} before the task runs.
 *
 * @param <T> the entry type of the module
 */
public abstract class EntityBatchTask<T extends Callback> implements Callable<Void> {

    public Collection<T> entities;

    public abstract void processEntity(T entity) throws Exception;

    /**
     * An entry that throws is logged and the others are still processed.
     */
    @Override
    public Void call() throws Exception {
        if (entities != null) {
            for (T entity : entities) {
                try {
                    processEntity(entity);
                } catch (Exception e) {
                    // Only the message is logged, and it may be null. An Exception from one entity
                    // never ends call, so the task itself completes normally.
                    AppLogger.errorLink("EntityBatchTask " + e.getMessage());
                }
            }
        }
        return null;
    }
}
