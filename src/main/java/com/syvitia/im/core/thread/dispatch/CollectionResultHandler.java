/*
 * Delivers an input to the callback targets of an EntityModule on the main thread. All the work
 * happens in the constructor. It reads the module's targets at construction time and posts one
 * runnable to the ThreadPools handler, which calls onResult with the input and that collection.
 */
package com.syvitia.im.core.thread.dispatch;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.EntityModule;

import java.util.Collection;

public abstract class CollectionResultHandler<Input> {
	private EntityModule dataSource;
	private Input input;

	public CollectionResultHandler(EntityModule dataSource) {
		this(dataSource, null);
	}

	public CollectionResultHandler(EntityModule dataSource, Input mInput) {
		this.dataSource = dataSource;
		input = mInput;
		Collection<CallbackTarget> collections = this.dataSource
				.getEntities();

		boolean ready = ThreadPools.ready;

		// When the module returns null or no targets, nothing is posted and onResult never runs.
		if (collections != null && !collections.isEmpty()) {
			ThreadPools.getInstance().getHandler()
					.post(new CollectionHandlerPoster(input, collections));
		}

	}

	/**
	 * Runs on the main thread with the input and the module's callback targets.
	 */
	protected abstract void onResult(Input result, Collection<CallbackTarget> collections);

	/**
	 * Hands the input and the targets over to the main thread.
	 */
	private final class CollectionHandlerPoster implements Runnable {
		private Input result;

		private Collection<CallbackTarget> items;

		public CollectionHandlerPoster(Input result, Collection<CallbackTarget> items) {
			this.result = result;
			this.items = items;
		}

		@Override
		public final void run() {
			onResult(result, items);
		}
	}
}
