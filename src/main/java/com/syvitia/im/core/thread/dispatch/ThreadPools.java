/*
 * Eagerly created singleton holding a separate single-thread executor for each task kind. Tasks of
 * one kind run one at a time in submission order, while different kinds run independently of each
 * other. It also owns a main-looper Handler that the dispatch classes use to post results back.
 * Each execute method recreates its executor if it was shut down before submitting. A rejected
 * submission is only logged, so that task is dropped.
 */
package com.syvitia.im.core.thread.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.logging.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/*
 * 各有自己的线程池
 * */
public final class ThreadPools {
    public static boolean ready = false;

    private static volatile ThreadPools instance = new ThreadPools();

    public static synchronized ThreadPools getInstance() {
        if (instance == null) {
            instance = new ThreadPools();
        }
        return instance;
    }

    private ExecutorService linkExecutor;
    private ExecutorService sendExecutor;
    private ExecutorService idleExecutor;
    private ExecutorService momentExecutor;
    private ExecutorService redotsExecutor;

    private Handler handler;

    public ThreadPools() {
        linkExecutor = Executors.newSingleThreadExecutor();
        idleExecutor = Executors.newSingleThreadExecutor();
        momentExecutor = Executors.newSingleThreadExecutor();
        redotsExecutor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());

        ready = false;
    }


    public final synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * This method has no null check and is not synchronized, so it relies on the constructor
     * having created linkExecutor.
     */
    public final void executeLinkTask(Callable<Boolean> command) {
        try {
            if (linkExecutor.isShutdown()) {
                linkExecutor = Executors.newSingleThreadExecutor();
            }
            // The Future returned by submit is dropped, so exceptions thrown by the command are
            // not reported here.
            linkExecutor.submit(command);
        } catch (RejectedExecutionException e) {
            Logger.error("link", "jniExecute_callable_exception:" + e.getMessage());
        }
    }

    /**
     * Synchronized so the null check, the shutdown check and the replacement of the executor
     * happen as one step for concurrent callers.
     */
    public final synchronized void executeMomentCheck(Callable<Boolean> command) {
        try {
            if (momentExecutor == null) {
                momentExecutor = Executors.newSingleThreadExecutor();
            }
            if (momentExecutor.isShutdown()) {
                momentExecutor = Executors.newSingleThreadExecutor();
            }
            momentExecutor.submit(command);
        } catch (RejectedExecutionException e) {
            Logger.error("link", "momentCheckExecute_exception:" + e.getMessage());
        }
    }

    public final synchronized void executeSendCheck(Callable<Boolean> command) {
        try {
            // The constructor never creates sendExecutor, so this check creates it on the first
            // send-check task.
            if (sendExecutor == null) {
                sendExecutor = Executors.newSingleThreadExecutor();
            }
            if (sendExecutor.isShutdown()) {
                sendExecutor = Executors.newSingleThreadExecutor();
            }
            sendExecutor.submit(command);
        } catch (RejectedExecutionException e) {
            Logger.error("link", "sendCheckMomentService_exception:" + e.getMessage());
        }
    }

    public final synchronized void executeRedotsCheck(Callable<Boolean> command) {
        try {
            if (redotsExecutor == null) {
                redotsExecutor = Executors.newSingleThreadExecutor();
            }
            if (redotsExecutor.isShutdown()) {
                redotsExecutor = Executors.newSingleThreadExecutor();
            }
            redotsExecutor.submit(command);
        } catch (RejectedExecutionException e) {
            Logger.error("link", "redotsCheckExecute_exception:" + e.getMessage());
        }
    }
}
