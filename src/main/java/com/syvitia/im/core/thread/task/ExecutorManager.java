/*
 * Keeps one shared set of single-thread executors, each running its own category of Callable tasks
 * one at a time in submission order, while different categories run in parallel. It also keeps a
 * Handler on the main looper that the task classes use to hand results back. Callers reach all of
 * it through getInstance. Each execute method submits to its own executor and replaces it first if
 * it has been shut down. A rejected submission is logged rather than thrown.
 */
package com.syvitia.im.core.thread.task;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.utils.AppLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class ExecutorManager {
	public static boolean isInitialized = false;
	private static volatile ExecutorManager instance; // 用来存储创建好的对象
	
	static {
		// The static initializer creates the instance when the class loads, so getInstance finds
		// it already set.
		instance = new ExecutorManager();
	}
	
	private Handler handler;
	private ExecutorService chatExecutor;
	private ExecutorService secondaryExecutor;//二级线程
	private ExecutorService momentCheckExecutor;//朋友圈动态check线程
	private ExecutorService redotsExecutor;
	private ExecutorService sendCheckExecutor;
	
	/**
	 * Four executors are created here; sendCheckExecutor stays null until the first
	 * executeSendCheck creates it.
	 */
	public ExecutorManager() {
		chatExecutor = Executors.newSingleThreadExecutor();
		secondaryExecutor = Executors.newSingleThreadExecutor();
		momentCheckExecutor = Executors.newSingleThreadExecutor();
		redotsExecutor = Executors.newSingleThreadExecutor();
		
		handler = new Handler(Looper.getMainLooper());
		
		isInitialized = false;
	}
	
	public static synchronized ExecutorManager getInstance () {
		if (instance == null) {
			instance = new ExecutorManager();
		}
		return instance;
	}

	/**
	 * Synchronized lazy creation means every caller gets the same main-looper Handler.
	 */
	public final synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		
		return handler;
	}
	
	/**
	 * Swaps in a new single-thread executor if the old one was shut down, then submits. The
	 * returned Future is dropped, so the callable's result or exception never reaches the caller.
	 */
	public final void executeJniCallable(Callable<Boolean> callable) {
		try {
			if (chatExecutor.isShutdown()) {
				chatExecutor = Executors.newSingleThreadExecutor();
			}
			chatExecutor.submit(callable);
		} catch(RejectedExecutionException e) {
			AppLogger.logError("link", "jniExecute_callable_exception:" + e.getMessage());
		}
	}
	
	/**
	 * Synchronized, so checking for null or shutdown and replacing the executor happen as one
	 * step, leaving one executor per category.
	 */
	public final synchronized void executeMomentCheck(Callable<Boolean> callable) {
		try {
			if (momentCheckExecutor == null) {
				momentCheckExecutor = Executors.newSingleThreadExecutor();
			}
			if (momentCheckExecutor.isShutdown()) {
				momentCheckExecutor = Executors.newSingleThreadExecutor();
			}
			momentCheckExecutor.submit(callable);
		} catch(RejectedExecutionException e) {
			AppLogger.logError("link", "momentCheckExecute_exception:" + e.getMessage());
		}
	}

    public final synchronized void executeSendCheck(Callable<Boolean> callable) {
        try {
            if (sendCheckExecutor == null) {
            	sendCheckExecutor = Executors.newSingleThreadExecutor();
            }
            if (sendCheckExecutor.isShutdown()) {
            	sendCheckExecutor = Executors.newSingleThreadExecutor();
            }
            sendCheckExecutor.submit(callable);
        } catch(RejectedExecutionException e) {
            AppLogger.logError("link", "sendCheckMomentService_exception:" + e.getMessage());
        }
    }

	public final synchronized void executeRedotsCheck(Callable<Boolean> callable) {
		try {
			if (redotsExecutor == null) {
				redotsExecutor = Executors.newSingleThreadExecutor();
			}
			if (redotsExecutor.isShutdown()) {
				redotsExecutor = Executors.newSingleThreadExecutor();
			}
			redotsExecutor.submit(callable);
		} catch(RejectedExecutionException e) {
			AppLogger.logError("link", "redotsCheckExecute_exception:" + e.getMessage());
		}
	}
}
