/*
 * Lazily created singleton that runs BaseThread and Callable tasks on a bounded thread pool and
 * exposes a main-looper Handler for posting results back. Each add method first rebuilds the pool
 * if it was shut down. If execution throws, for example when the 64-slot queue is full and all 20
 * threads are busy, the task runs on a new plain Thread instead.
 */
package com.syvitia.im.core.thread;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.logging.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
	public static boolean poolReady = false;

	private ExecutorService executor;
	private int poolSize = 10;
	private final boolean reusable = false;

	private int retryCount = 0;

	private Handler mHandler;

	private static volatile ThreadManager instance;

	public static synchronized ThreadManager getInstance() {
		if (instance == null) {
			synchronized (ThreadManager.class) {
				if (instance == null) {
					instance = new ThreadManager();
				}
			}
		}
		return instance;
	}

	public ThreadManager() {

		InitPool();
	}

	private void InitPool() {
		// With the default of 10 this branch is skipped; -1 would select the processor count plus
		// one.
		if (poolSize == -1) {
			poolSize = Runtime.getRuntime().availableProcessors() + 1;
		}
		Logger.debug("ThreadManager", "create poolSize:" + poolSize);
		// Keeps 10 core threads; extra threads up to 20 start only once the 64-entry queue fills.
		executor = new ThreadPoolExecutor(poolSize, poolSize * 2, 0L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(64));
		poolReady = false;
		if (this.mHandler == null) {
			this.mHandler = new Handler(Looper.getMainLooper());
		}

	}

	public final Handler getHandler() {
		if (this.mHandler == null) {
			this.mHandler = new Handler(Looper.getMainLooper());
		}
		return this.mHandler;
	}

	public final void addAsyncTask(BaseThread async) {
		try {
			if (executor.isShutdown()) {
				InitPool();
			}
			executor.execute(async);
		} catch (Exception e) {
			Logger.error("ThreadManager", "addAsyncTask_execute_RejectedExecutionException:" + e.getMessage());
			new Thread(async).start();
		}
	}

	public final void addCallableTask(Callable<Boolean> callable) {
		try {
			if (executor.isShutdown()) {
				InitPool();
			}
			executor.submit(callable);
		} catch (Exception e) {
			Logger.error("ThreadManager", "addAsyncTask_submit_exception:" + e.getMessage());
			// Wrapping the Callable in a FutureTask lets it run on a plain Thread; its Boolean
			// result is discarded.
			new Thread(new FutureTask<Boolean>(callable)).start();
		}
	}
}
