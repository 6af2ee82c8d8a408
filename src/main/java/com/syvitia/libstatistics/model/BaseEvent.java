package com.syvitia.libstatistics.model;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.libstatistics.report.HttpPoster;
import com.syvitia.libstatistics.report.ReportCounter;
import com.syvitia.libstatistics.storage.StatUtils;

import java.util.concurrent.Callable;

/**
 * Report the information structure of the basic class
 */
public abstract class BaseEvent {
	
	private static final String TAG = "BaseEvent";
	
	/**
	 * head information for every report request
	 */
	private String headHttp;
	
	/**
	 * http body information for every report request
	 */
	public String body;
	
	/**
	 * report the events
	 */
	@Deprecated
	public void report(final Context context) {
		// In ClickEvent this call also loads the count that getBody uses, so it has to run first.
		if (isReportImmediately(context)) {
			body = getBody(context);
			try {
				headHttp = HttpHead.getInstance(context).getHead(context,body);
			} catch (Exception e) {
				// Only an empty body reaches failed(); other header errors return without counting
				// a failure.
				if ("body = null".equals(e.getMessage())) {
					failed(context, e.getMessage());
					return;
				}
				e.printStackTrace();
				return;
			}

			Task.callInBackground(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// An empty result from HttpPoster (no network) gives false here, so neither
					// callback runs.
					if ("ok".equalsIgnoreCase(HttpPoster.post(context, headHttp + body, StatUtils.getReportUrl(context)))) {
						return true;
					}
					return false;
				}

			}).continueWith(new Continuation<Boolean, Void>() {
				@Override
				public Void then(Task<Boolean> task) throws Exception {
					Exception exception = task.getError();
					if (exception != null) {
						// A thrown error, including a non-"ok" response, is counted as a failure
						// before failed() is called.
						ReportCounter.getInstance().incrementFailNumber(context);
						failed(context, exception.getMessage());
						return null;
					}
					if (task.getResult()) {
						success(context);
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR, null);
		}
	}
	
	/**
	 * report failed callback method
	 */
	public abstract void failed(Context context, String exception);
	
	/**
	 * report success callback method
	 */
	protected abstract void success(Context context);
	
	/**
	 * No matter whether or not report the event immediately, this time can be got a message, and 
	 * according to certain rules to judge the conditions to meet the submission, if not satisfied 
	 * submit the conditions, can not get the read file contents, display no message, such as less 
	 * than 24 hours
	 * @return true or false
	 */
	protected abstract boolean isReportImmediately(Context context);
	
	/**
	 * report event body
	 * @return body
	 */
	protected abstract String getBody(Context context);
}
