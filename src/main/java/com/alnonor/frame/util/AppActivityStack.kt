/*
 * Keeps a process-wide list of live activities so the app can be closed in one step. Activities
 * enter and leave the list through addActivity and removeActivity. exitApp finishes each one still
 * held, empties the list and then ends the process. getInstance is synchronized and creates the
 * object lazily, so every caller shares one instance.
 */
package com.alnonor.frame.util

import android.annotation.SuppressLint
import android.os.Build
import android.os.Process
import android.support.v7.app.AppCompatActivity

/**
 * app idle obtain new activity that collect to list
 * if user requests exit-app, set all coll-activity to finish and then kill process
 */
class AppActivityStack private constructor() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: AppActivityStack? = null

        @Synchronized
        fun getInstance(): AppActivityStack {
            return sInstance ?: AppActivityStack().also { sInstance = it }
        }
    }

    /**
     * Insertion order is kept and duplicates are allowed; removeActivity drops only the first
     * equal entry.
     */
    private val activities = mutableListOf<AppCompatActivity>()

    fun exitApp() {
        for (activity in activities) {
            if (activity != null) {
                // From API 17, isDestroyed is checked so an activity already destroyed is not
                // finished again; that method is absent below 17, so there every held activity is
                // finished.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (!activity.isDestroyed) {
                        activity.finish()
                    }
                } else {
                    activity.finish()
                }
            }
        }
        // The list is emptied before the process calls, so it holds no activity references
        // afterwards.
        activities.clear()

        Process.killProcess(Process.myUid())
        Process.killProcess(Process.myPid())
        Process.killProcess(Process.myTid())
        System.exit(0)
    }

    fun addActivity(activity: AppCompatActivity) {
        activities.add(activity)
    }

    fun removeActivity(activity: AppCompatActivity) {
        activities.remove(activity)
    }
}
