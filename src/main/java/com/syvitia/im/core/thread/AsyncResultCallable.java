package com.syvitia.im.core.thread;

public abstract class AsyncResultCallable<Input, Result> extends BaseCallable {
	
	private final String TAG = "AsyncResultCallable";
	public Input input;
	
	
	public AsyncResultCallable() {

	}
	
	public AsyncResultCallable(Input input) {
		this.input = input;
	}
	
	/**
	 * The result is computed on the worker thread, and onResult runs later on the main thread. If
	 * computeResult throws, the exception leaves call(), nothing is posted and onResult never
	 * runs.
	 */
	@Override
	public final Boolean call() {
		Result result = computeResult(input);
		ThreadManager.getInstance().getHandler().post(new CallablePoster(result));
		return true;
	}

	/**
	 * Runs on the worker thread.
	 */
	protected abstract Result computeResult(Input input);

    /**
	 * Runs on the main thread with the computed result.
	 */
	protected abstract void onResult(Result result);
	
	/**
	 * Hands the result over to the main thread.
	 */
	private final class CallablePoster implements Runnable {
		private Result result;

		public CallablePoster(Result result) {
			this.result = result;
		}

		@Override
		public final void run() {
			onResult(result);
		}
	}
}
