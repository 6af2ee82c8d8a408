/*
 * Runs doInBackground on a background thread and hands its result to onPostExecute on the main
 * thread. Every entry point posts to the main looper, where onPreExecute runs and a new
 * WorkerThread is made. execute and executeWith start that worker as its own thread, while
 * executeOnExecutor gives it to an executor such as THREAD_POOL_EXECUTOR. After doInBackground the
 * worker sets status to FINISHED, and MessageHandler posts onPostExecute only if status is still
 * FINISHED.
 */
package com.syvitia.app.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CustomAsyncTask<Params, Progress, Result> {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and a maximum of 9.
     */
    private static final int corePoolSize = cpuCount + 1;
    private static final int maximumPoolSize = (cpuCount * 2) + 1;
    /**
     * Bounded at 128; the pool only grows past its core size when this queue is full, and execute
     * throws once both are full.
     */
    private final static BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "CustomAsyncTask #" + threadCount.getAndIncrement());
        }
    };

    /**
     * Shared by all subclasses; threads above the core count exit after one idle second.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1, TimeUnit.SECONDS,
            poolWorkQueue, threadFactory);

    private WorkerThread worker;

    private Status status = Status.PENDING;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Only executeWith assigns this; execute and executeOnExecutor pass whatever an earlier
     * executeWith left, or null.
     */
    private Params[] params;

    /**
     * Status becomes RUNNING before the executor takes the worker. If execute throws, for
     * example when the pool and the queue are both full, the task is marked FINISHED and
     * doInBackground never runs.
     */
    public final void executeOnExecutor(final Executor executor) {
        // All setup, including onPreExecute, runs on the main thread, whatever thread called this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public final void run() {
                onPreExecute();
                worker = new WorkerThread();
                // Set before the worker is handed on: a worker that finishes at once must not have
                // its FINISHED overwritten, or onPostExecute is never posted.
                status = Status.RUNNING;
                try {
                    executor.execute(worker);
                } catch (Throwable t) {
                    status = Status.FINISHED;
                    t.printStackTrace();
                }
            }
        });
    }

    public final void executeWith(Params... params) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            public final void run() {
                onPreExecute();
                worker = new WorkerThread();
                status = Status.RUNNING;
                worker.start();
            }
        };

        // Set before posting, so params are in place when the main-thread runnable starts the
        // worker.
        this.params = params;
        handler.post(runnable);
    }

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that doInBackground has returned.
         */
        FINISHED,
    }

    public final void execute() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            public final void run() {
                onPreExecute();
                worker = new WorkerThread();
                status = Status.RUNNING;
                worker.start();
            }
        };

        handler.post(runnable);
    }

    /**
     * Runs on the main thread just before status becomes RUNNING; the base version resets status
     * to PENDING.
     */
    protected void onPreExecute() {
        this.status = Status.PENDING;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }


    private final class WorkerThread extends Thread {
        public final void run() {
            // The thread has no Runnable target, so this call does nothing.
            super.run();
            Result result = doInBackground(params);
            status = Status.FINISHED;
            Message msg = new Message();
            msg.obj = result;
            MessageHandler msgHandler = new MessageHandler(Looper.getMainLooper());
            // Called directly rather than sent, so handleMessage runs on this worker thread; only
            // the post inside it reaches the main thread.
            msgHandler.handleMessage(msg);
        }
    }

    private final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If another execute call has moved status to PENDING or RUNNING by now, this result
            // is dropped.
            if (status == Status.FINISHED) {
                final Result result = (Result) msg.obj;
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    handler.post(new Runnable() {
                        public final void run() {
                            try {
                                // Exceptions from onPostExecute are caught and discarded, so they
                                // never reach the main looper.
                                onPostExecute(result);
                            } catch (Exception e) {

                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    }

}
