/*
 * Static helpers over ActivityStack for looking up, recording and closing screens by class; every
 * method passes its arguments straight through.
 */
package com.syvitia.android.linkmessenger.utils;

import android.app.Activity;

/**
 * The open screens by class, kept in {@link ActivityStack}.
 */
public final class ActivityUtils {
    /**
     * getInstance returns this single object, though every method is static.
     */
    private static final ActivityUtils instance = new ActivityUtils();

    private ActivityUtils() {
    }

    public static ActivityUtils getInstance() {
        return instance;
    }

    /**
     * Records the activity unless it is recorded already.
     */
    public static void putActivity(Class<?> cls, Activity activity) {
        // A null activity is ignored. The same activity is not pushed twice when the stack already
        // returns that instance for the class; another instance of the class is pushed.
        if (activity != null && ActivityStack.getActivity(cls) != activity) {
            ActivityStack.pushActivity(activity);
        }
    }

    /**
     * Same answer as contains.
     */
    public static boolean hasActivity(Class<?> cls) {
        return ActivityStack.containsActivity(cls);
    }

    public static boolean contains(Class<?> cls) {
        return ActivityStack.containsActivity(cls);
    }

    public static Activity getActivity(Class<?> cls) {
        return ActivityStack.getActivity(cls);
    }

    public static void removeActivity(Activity activity) {
        ActivityStack.removeActivity(activity);
    }

    public static void finishActivity(Class<?> cls) {
        ActivityStack.finishActivity(cls);
    }

    /**
     * Drops the screens that are already closing.
     */
    public static void restoreApp() {
        // Passes straight to ActivityStack.clearPending.
        ActivityStack.clearPending();
    }

    /**
     * Closes every screen.
     */
    public static void exitApp() {
        ActivityStack.finishAllActivities();
    }
}
