package com.rentero.trueda.server.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     Activity 管理类：记录应用中打开的 Activity，用于整体退出
 * </p>
 * <p>
 *     Registered on the Application as ActivityLifecycleCallbacks: an activity is added when it is
 *     created and removed when it is destroyed.
 * </p>
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "app manager";

    // 唯一实例
    private static final AppManager INSTANCE = new AppManager();

    // 打开的 Activity
    private final List<Activity> mActivities = new ArrayList<>();

    private AppManager() {
    }

    /**
     * <p>
     *     获取唯一实例
     * </p>
     *
     * @return AppManager
     */
    public static AppManager getAppManager() {
        return INSTANCE;
    }

    /**
     * <p>
     *     退出应用：结束所有打开的 Activity
     * </p>
     * <p>
     *     The process is not killed here; the caller does that afterwards if it wants to.
     * </p>
     *
     * @param context 上下文
     */
    public void AppExit(Context context) {
        List<Activity> copy;
        synchronized (mActivities) {
            // A copy, because finish() may call back onActivityDestroyed and change the list.
            copy = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        Log.d(TAG, "app exit, finishing " + copy.size() + " activities...");
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (mActivities) {
            mActivities.add(activity);
        }
        Log.d(TAG, "activity created : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
        }
        Log.d(TAG, "activity destroyed : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
