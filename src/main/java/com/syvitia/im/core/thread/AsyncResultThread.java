package com.syvitia.im.core.thread;

public abstract class AsyncResultThread<Input, Result> extends BaseThread {
	private final String TAG = "AsyncResultThread";

	public AsyncResultThread() {
	}
	public AsyncResultThread(Input input) {
		this.input = input;
	}

	public Input input;

	/**
	 * computeResult runs on the pool thread and onResult is queued to the main looper. An
	 * exception in computeResult stops the post, so onResult is skipped.
	 */
	@Override
	public void run() {

		Result result = computeResult(input);
		ThreadManager.getInstance().getHandler().post(new ThreadPoster(result));
	}

	/**
	 * Runs on the worker thread.
	 */
	protected abstract Result computeResult(Input input);

	/**
	 * Runs on the main thread with the computed result.
	 */
	protected abstract void  onResult(Result result);

	/**
	 * Hands the result over to the main thread.
	 */
	private final class ThreadPoster implements Runnable {
		private Result result;

		public ThreadPoster(Result result) {
			this.result = result;
		}

		@Override
		public final void run() {
			onResult(result);
		}
	}
}
