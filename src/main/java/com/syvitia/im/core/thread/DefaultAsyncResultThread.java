/*
 * No-op subclass of AsyncResultThread whose overrides do nothing: computeResult returns null and
 * onResult ignores what it receives.
 */
package com.syvitia.im.core.thread;

public class DefaultAsyncResultThread<T, Result> extends AsyncResultThread<T, Result> {
	
	public DefaultAsyncResultThread() {
		super();
	}
	
	public DefaultAsyncResultThread(T param) {
		super(param);
	}

	@Override
	public Result computeResult(T param) {
		return null;
	}

	@Override
	public void onResult(Result result) {
	}

	
}
