/*
 * A base Callable: call runs execute on each target in iteration order and returns null. If
 * targets is still null when the task runs, call does nothing, so the module has to assign it
 * before scheduling the task.
 */
package com.syvitia.im.core.task;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.utils.AppLogger;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * One notification for the entities of an EntityModule: {@link #execute} runs once for each
 * target. The module sets {@link #targets} before the task runs.
 *
 * @param <T> the entity type of the module
 */
public abstract class TaskCallback<T extends CallbackTarget> implements Callable<Void> {

    public Collection<T> targets;

    public abstract void execute(T target) throws Exception;

    /**
     * A target that throws is logged and the others are still called.
     */
    @Override
    public Void call() throws Exception {
        if (targets != null) {
            for (T target : targets) {
                try {
                    execute(target);
                } catch (Exception e) {
                    // Only the message is logged, and it may be null. An Exception from one target
                    // never ends call, so the task completes normally.
                    AppLogger.errorLink("TaskCallback " + e.getMessage());
                }
            }
        }
        return null;
    }
}
