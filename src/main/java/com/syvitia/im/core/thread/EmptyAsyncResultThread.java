/*
 * No-op AsyncResultThread that computes null and ignores the result, so running it only posts an
 * empty callback to the main thread.
 */
package com.syvitia.im.core.thread;

public class EmptyAsyncResultThread<Input, Result> extends AsyncResultThread<Input, Result> {
    public EmptyAsyncResultThread() {
        super();
    }

    public EmptyAsyncResultThread(Input input) {
        super(input);
    }

    @Override
    public Result computeResult(Input input) {
        return null;
    }

    @Override
    public void onResult(Result result) {
    }
}
