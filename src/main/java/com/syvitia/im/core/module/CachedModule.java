/*
 * Keeps a thread-safe map of callback entries under arbitrary keys and gives the current entries
 * to batch tasks whose results run on the UI thread. put and remove maintain the map; runTask and
 * runCallable attach the live values view to each task, so changes made before a task runs are
 * visible to it. release clears the map after the base module has released.
 */
package com.syvitia.im.core.module;

import bolts.Task;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.task.EntityBatchContinuation;
import com.syvitia.im.core.task.EntityBatchTask;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CachedModule<T extends Callback> extends BaseModule {
    private Map<Object, T> entries;

    public CachedModule() {
        entries = new ConcurrentHashMap<>();
    }

    public final void put(Object key, T entry) {
        // ConcurrentHashMap rejects null keys and values, so nulls are skipped here instead of
        // throwing.
        if (key == null || entry == null) {
            return;
        }
        entries.put(key, entry);
    }

    public final void remove(Object key) {
        if (entries == null || key == null) {
            return;
        }
        entries.remove(key);
    }

    public final Collection<T> values() {
        return entries.values();
    }

    @Override
    public final void release() {
        super.release();
        if (entries != null) {
            entries.clear();
        }
    }

    public final void runTask(EntityBatchTask<T> task) {
        if (task == null) {
            return;
        }
        task.entities = values();
        Task.call(task, Task.UI_THREAD_EXECUTOR);
    }

    public final <TResult> void runCallable(Callable<TResult> callable, EntityBatchContinuation<TResult, T> continuation) {
        // The callable runs on a background thread, while the continuation receives its result on
        // the UI thread.
        Task<TResult> task = Task.callInBackground(callable);
        continuation.entities = values();
        task.continueWith(continuation, Task.UI_THREAD_EXECUTOR, null);
    }
}
