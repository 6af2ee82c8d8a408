/*
 * Keeps a thread-safe map of entity objects keyed by id, and hands the current entities to tasks
 * that run on the UI thread. submitTask runs its callback directly on the main thread. runTask
 * first runs work in the background and then runs its callback on the main thread. In both cases
 * the callback's targets are set before it is scheduled.
 */
package com.syvitia.im.core.module;

import bolts.Task;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.im.core.task.TaskCallback2;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @param <T> 传递给任务回调的实体对象
 */
public abstract class EntityModule<T extends CallbackTarget> extends BaseModule {
    // 按key保存的实体对象
    private Map<Object, T> entities = new ConcurrentHashMap<>();


    /**
     * ConcurrentHashMap rejects null keys and values, so the guard turns such puts into silent
     * no-ops instead of exceptions.
     */
    public final void putEntity(Object id, T m) {
        if (id != null && m != null) {
            entities.put(id, m);
        }
    }

    public final void removeEntity(Object id) {
        if (null != entities && null != id) {
            entities.remove(id);
        }
    }

    /**
     * ConcurrentHashMap.values() is a live view, so later puts and removes show up in any
     * collection already handed out.
     */
    public final Collection<T> getEntities() {
        return entities.values();
    }

    @Override
    public final void release() {
        super.release();

        if (null != entities) {
            entities.clear();
        }
    }

    /**
     * 把当前实体交给任务, 并在主线程上执行
     */
    public final void submitTask(TaskCallback<T> t) {
        if (null != t) {
            // Targets are the live view, so entities added or removed before the task runs are
            // seen by it.
            t.targets = getEntities();

            Task.call(t, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * 在后台执行call, 完成后在主线程上调用back
     */
    protected final <TResult> void runTask(Callable<TResult> call,
            TaskCallback2<TResult, T> back) {
        Task<TResult> t = Task.callInBackground(call);

        // back is dereferenced without a check, so it must be non-null.
        back.targets = getEntities();

        // Bolts continueWith runs back whether the background call succeeded, failed or was
        // cancelled, so back must inspect the task result itself.
        t.continueWith(back, Task.UI_THREAD_EXECUTOR, null);
    }
}
