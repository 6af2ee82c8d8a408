/*
 * Base for a task that runs compute on the thread executing call, then delivers the result with
 * the data source's callbacks to onResult. Delivery goes through the shared ExecutorManager
 * Handler, which is bound to the main looper. Subclasses supply compute and may override onResult,
 * which does nothing by default.
 */
package com.syvitia.im.core.thread.task;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.thread.BaseCallable;

import java.util.Collection;

public abstract class AsyncCollectionCallable<T, Result> extends BaseCallable {

    private CachedModule dataSource;
    private T input;
    
    public AsyncCollectionCallable(CachedModule dataSource, T input) {
        this.dataSource = dataSource;
        this.input = input;
    }
    
    @Override
    public final Boolean call() {
        Result result = compute(input);
        // The callbacks are read only after compute returns, just before the notification is
        // posted.
        Collection<Callback> cbCollection = dataSource.values();
        // Posting makes onResult run on the main looper rather than the worker thread. call
        // returns true once the notifier is queued, before onResult has run.
        ExecutorManager.getInstance().getHandler().post(new ResultNotifier(result, cbCollection));
        return true;
    }
    
    protected abstract Result compute(T input);
    
    protected void onResult(Result input, Collection<Callback> collection) {
        
    }
    
    private final class ResultNotifier implements Runnable {
        private Result result;
        private Collection<Callback> collection;
        
        public ResultNotifier(Result result, Collection<Callback> cbCollection) {
            this.result = result;
            this.collection = cbCollection;
        }
        
        @Override
        public final void run() {
            AsyncCollectionCallable.this.onResult(result, collection);
        }
        
    }

}
