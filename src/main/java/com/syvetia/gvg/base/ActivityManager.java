/*
 * Keeps one app-wide stack of activities behind a lazily created singleton. BaseActivity pushes
 * each activity in onCreate and removes it in onDestroy, so the last element is the most recently
 * created one still registered.
 */
package com.syvetia.gvg.base;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 界面栈：BaseActivity 创建时入栈、销毁时出栈
 */
public class ActivityManager {
    private final Stack<Activity> mActivities = new Stack<>();

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * without explicit locking.
     */
    private static class Holder {
        private static final ActivityManager INSTANCE = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return Holder.INSTANCE;
    }

    void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** 当前（最后打开的）界面，没有时为 null */
    public Activity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.lastElement();
    }

    /** 栈中该类的界面，没有时为 null */
    public Activity getActivity(Class<?> cls) {
        // The class must match exactly, so a subclass of cls is not found, and the earliest pushed
        // match is returned.
        for (Activity activity : mActivities) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /** 关闭所有界面并退出应用 */
    public void AppExit(Context context) {
        // Walks a copy, so removeActivity calls made while finishing do not change the collection
        // being iterated.
        for (Activity activity : new java.util.ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
        // Ends the process right after clearing the stack, so nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
