/*
 * Keeps one process-wide stack of Activity references that screens push and remove, and finishes
 * entries by exact class, all except one class, or all at once. Each finishing method loops over
 * an array copy of the stack, so changes to the stack during the loop do not affect the walk.
 * Finishing by class only calls finish() and leaves entries in place; they leave the stack through
 * removeActivity, clearPending or finishAllActivities.
 */
package com.syvitia.android.linkmessenger.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * 
 */
public final class ActivityStack {
	/**
	 * Shared by every static method. The singleton instance holds no state of its own.
	 */
	private static volatile Stack<Activity> activityStack = new Stack<Activity>();
	private static volatile ActivityStack instance = new ActivityStack();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public static void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.push(activity);
	}
	/**
	 * 判断Activity到堆栈中是否存在
	 */
	public static boolean containsActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			// Matches on the exact runtime class, so an instance of a subclass of cls does not
			// count.
			if (activity.getClass().equals(cls)) {
				return true;
			}
        }
		return false;
	}

	/**
	 * 获取堆栈中指定类名的Activity
	 */
	public static Activity getActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 从堆栈中移除指定Activity
	 */
	public static void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * Drops the activities that are already finishing, so the stack holds only live screens.
	 */
	public static void clearPending() {
		Activity[] activities = activityStack.toArray(new Activity[activityStack.size()]);
		for (Activity activity : activities) {
			// A null entry is removed as well; remove(null) drops the first null in the stack.
			if (activity == null || activity.isFinishing()) {
				activityStack.remove(activity);
			}
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public static void finishActivity(Class<?> cls) {
		try{
			Activity[] activities = activityStack.toArray(new Activity[activityStack.size()]);
			for (Activity activity : activities) {
				if (activity != null && activity.getClass().equals(cls)) {
					// Only asks the activity to close; the entry stays on the stack until it is
					// removed.
					activity.finish();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 结束指定类名的Activity 除了该参数传递的activity
	 */
	public static void finishOtherActivities(Class<?> cls,Activity mActivity) {
		try{
			Activity[] activities = activityStack.toArray(new Activity[activityStack.size()]);
			for (Activity activity : activities) {
				if (activity != null && activity!=mActivity && activity.getClass().equals(cls)) {
					activity.finish();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public static void finishAllActivities() {
		try {
			Activity[] activities = activityStack.toArray(new Activity[activityStack.size()]);
			for (Activity activity : activities) {
				if (activity != null) {
					activity.finish();
				}
			}
			// Drops every reference right after the finish() requests, whether or not each
			// activity has finished yet.
			activityStack.clear();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束所有Activity除了某一指定Activity
	 */
	public static void finishAllActivitiesExcept(Class<?> cls) {
		try{
			Activity[] activities = activityStack.toArray(new Activity[activityStack.size()]);
			for (Activity activity : activities) {
				// Unlike the other finishing methods, exceptions here are swallowed without a
				// trace.
				if (activity != null && !activity.getClass().equals(cls)) {
					activity.finish();
				}
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * 退出应用程序
	 */
	public static void restartApp(Context cx) {
		try {
			// The steps run in order: finish all, ask the system to restart the package, then end
			// the process. An exception at any step skips the rest and is printed.
			finishAllActivities();
			ActivityManager activityMgr = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(cx.getPackageName());
            System.exit(0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
