/*
 * Tracks open activities in a process-wide stack held by a lazily created singleton. Activities
 * are pushed when shown and popped or removed when they end. backTo and killProcess finish entries
 * as they pop them, and getTopActivity searches from the top for one still alive. release clears
 * the stack and drops the singleton, so the next getIns creates a fresh one.
 */
package com.gensee.app;

import android.app.Activity;
import android.os.Build;

import java.util.Stack;

public class ActivityManager {

    private Stack<Activity> activities = new Stack<Activity>();
    public void push(Activity activity) {
        activities.push(activity);
    }

    /**
     * Stack.remove drops only the first matching entry, and null is returned when the activity was
     * not tracked.
     */
    private Activity delete(Activity activity){
        if(activities.remove(activity)) {
            return activity;
        }
        return null;
    }

    public Activity pop(Activity activity) {
        if(null == activity){
            return null;
        }
        // When the activity is on top it is popped directly; otherwise it is removed from wherever
        // it sits, so an activity that ends out of order is still untracked.
        if (!activities.isEmpty() && activity == activities.peek()) {
            return activities.pop();
        } else {
            return delete(activity);
        }
    }

    /**
     * Finishes and pops every entry above the given activity, leaving it on top, and returns the
     * last one popped, or null if none was. If the activity is not in the stack, the loop empties
     * the stack and finishes every entry.
     */
    public Activity backTo(Activity activity) {
        Activity prev = null;
        if (null == activity) {
            return prev;
        }

        if (activities.isEmpty()) {
            return prev;
        }

        // finish() is asynchronous, so entries are removed here to let the loop advance
        while (!activities.isEmpty() && !activity.equals(activities.peek())) {
            prev = activities.pop();
            if (null != prev) {
                prev.finish();
            }
        }

        return prev;
    }

    public static ActivityManager activityManager;

    public static ActivityManager getIns() {
        // The class lock keeps two threads from both creating an instance.
        synchronized (ActivityManager.class) {
            if (null == activityManager) {
                activityManager = new ActivityManager();
            }
        }
        return activityManager;
    }

    public static void release() {
        activityManager.clear();
        activityManager = null;
    }
    public void killProcess(){
        if(null == activities){
            return;
        }
        while (!activities.isEmpty()){
            Activity ac = activities.pop();
            if(null != ac){
                ac.finish();
            }
            // This removes another tracked copy of the same instance, if it was pushed more than
            // once.
            delete(ac);
        }
    }
    public void clear() {
        activities.clear();
    }
    public Activity getTopActivity(){
        if(!activities.isEmpty()){
            // The scan walks from the top down and skips finishing entries, plus destroyed ones on
            // API 17 and later where isDestroyed exists; it returns null if none qualify.
            for(int i = activities.size() - 1 ; i >= 0 ; i--){
                Activity avtivity = activities.get(i);
                if(null != avtivity) {
                    if (!avtivity.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && avtivity.isDestroyed())) {
                        return avtivity;
                    }
                }
            }
        }
        return null;
    }

    public boolean isPadReceiverActivity(Activity avtivity){
      return avtivity != null && avtivity.getLocalClassName().equals("com.gensee.ui.PadReceiverActivity");
    }
}
