/*
 * Posts a single onResult call on the main-looper Handler, passing the given input and the data
 * source's callbacks. Subclasses implement onResult to notify those callbacks.
 */
package com.syvitia.im.core.thread.task;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;

import java.util.Collection;

public abstract class AsyncCollectionNotifier<T> {

    private CachedModule dataSource;
    private T input;
    
    public AsyncCollectionNotifier(CachedModule dataSource) {
        // Without an input, onResult later receives null as its first argument.
        this(dataSource, null);
    }
    
    public AsyncCollectionNotifier(CachedModule dataSource, T input) {
        this.dataSource = dataSource;
        this.input = input;
        // Posting happens inside the constructor, so creating an instance is enough to schedule
        // onResult. When values() is null or empty, nothing is posted and onResult is never
        // called.
        Collection<Callback> cbCollection = this.dataSource.values();
        if(cbCollection != null && !cbCollection.isEmpty()){
            ExecutorManager.getInstance().getHandler().post(new ResultNotifier(this.input, cbCollection));
        }
    }
    
    protected abstract void onResult(T input, Collection<Callback> collection);
    
    private final class ResultNotifier implements Runnable {
        private T result;
        private Collection<Callback> collection;
        
        public ResultNotifier(T result, Collection<Callback> cbCollection) {
            this.result = result;
            this.collection = cbCollection;
        }
        
        @Override
        public final void run() {
            AsyncCollectionNotifier.this.onResult(result, collection);
        }
        
    }

}
