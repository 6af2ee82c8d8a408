/*
 * Root for pool tasks: a Callable returning Boolean, with call left abstract.
 */
package com.syvitia.im.core.thread;

import java.util.concurrent.Callable;

public abstract class BaseCallable implements Callable<Boolean> {
	@SuppressWarnings("unused")
	private final String TAG = "BaseCallable";

	@Override
	public abstract Boolean call();
}
