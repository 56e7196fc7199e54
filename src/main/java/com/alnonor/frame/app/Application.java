/*
 * Application subclass that writes its own lifecycle and memory events, and the lifecycle
 * transitions of activities, to LogUtil, and re-runs ViewScaleManager's init whenever the device
 * configuration changes. onCreate registers a single callback object that serves all activities.
 * Each callback logs under the "Activity" tag the event name, then the activity's class name, or
 * null when the activity or its component name is missing. Events of the application itself are
 * logged under the "Application" tag.
 */
package com.alnonor.frame.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alnonor.frame.util.LogUtil;
import com.alnonor.frame.view.ViewScaleManager;

/**
 * 应用实例
 */
public class Application extends android.app.Application {
    private final String tag = "Application";
    private final String activityTag = "Activity";

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after super, so the framework handles the new configuration first; the singleton is
        // then re-initialised on every change, for example a rotation.
        ViewScaleManager.Companion.getInstance().init();
    }

    @Override public void onCreate() {
        super.onCreate();
        LogUtil.INSTANCE.log(tag, "onCreate");
        // Only activities created after this registration are reported, and nothing here
        // unregisters the callbacks, so they stay for the life of the process.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The null checks keep the log call from throwing; a missing activity or component
                // name logs "onCreate: null" instead.
                LogUtil.INSTANCE.log(activityTag, "onCreate: " + (activity != null && activity.getComponentName() != null ? activity.getComponentName().getClassName() : null));
            }

            @Override public void onActivityDestroyed(Activity activity) {
                LogUtil.INSTANCE.log(activityTag, "onDestroy: " + (activity != null && activity.getComponentName() != null ? activity.getComponentName().getClassName() : null));
            }

            @Override public void onActivityPaused(Activity activity) {
                LogUtil.INSTANCE.log(activityTag, "onPause: " + (activity != null && activity.getComponentName() != null ? activity.getComponentName().getClassName() : null));
            }

            @Override public void onActivityResumed(Activity activity) {
                LogUtil.INSTANCE.log(activityTag, "onResume: " + (activity != null && activity.getComponentName() != null ? activity.getComponentName().getClassName() : null));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtil.INSTANCE.log(activityTag, "onSaveInstanceState: " + (activity != null && activity.getComponentName() != null ? activity.getComponentName().getClassName() : null));
            }

            @Override public void onActivityStarted(Activity activity) {
                LogUtil.INSTANCE.log(activityTag, "onStart: " + (activity != null && activity.getComponentName() != null ? activity.getComponentName().getClassName() : null));
            }

            @Override public void onActivityStopped(Activity activity) {
                LogUtil.INSTANCE.log(activityTag, "onStop: " + (activity != null && activity.getComponentName() != null ? activity.getComponentName().getClassName() : null));
            }
        });
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        LogUtil.INSTANCE.log(tag, "onLowMemory");
    }

    @Override public void onTerminate() {
        super.onTerminate();
        // Android normally calls onTerminate only in emulated processes, so this line is rarely
        // seen on real devices.
        LogUtil.INSTANCE.log(tag, "onTerminate");
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The raw level is appended, e.g. "onTrimMemory-20" for TRIM_MEMORY_UI_HIDDEN.
        LogUtil.INSTANCE.log(tag, "onTrimMemory-" + level);
    }
}
