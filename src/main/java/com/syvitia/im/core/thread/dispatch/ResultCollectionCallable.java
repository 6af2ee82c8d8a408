package com.syvitia.im.core.thread.dispatch;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.BaseCallable;

import java.util.Collection;

public abstract class ResultCollectionCallable<Input, Result> extends BaseCallable {
	private EntityModule dataSource;
	private Input input;



	public ResultCollectionCallable(EntityModule dataSource, Input input) {
		this.dataSource = dataSource;
		this.input = input;
	}

	/**
	 * The targets are fetched on the worker thread after computeResult. They are posted even when
	 * the collection is empty, unlike CollectionResultHandler.
	 */
	@Override
	public final Boolean call() {
		Result result = computeResult(input);
		Collection<CallbackTarget> items = dataSource.getEntities();

		boolean ready = ThreadPools.ready;
		ThreadPools.getInstance().getHandler()
				.post(new CollectionCallablePoster(result, items));
		return true;
	}

    /**
	 * Runs on the worker thread.
	 */
	public abstract Result computeResult(Input input);

	/**
	 * Runs on the main thread with the result and the module's callback targets.
	 */
	public void onResult(Result result, Collection<CallbackTarget> collections){
		
	};

	/**
	 * Hands the result and the targets over to the main thread.
	 */
	private final class CollectionCallablePoster implements Runnable {
		private Result result;

		private Collection<CallbackTarget> items;

		public CollectionCallablePoster(Result result, Collection<CallbackTarget> items) {
			this.result = result;
			this.items = items;
		}

		@Override
		public final void run() {
			onResult(result, items);
		}
	}
}
