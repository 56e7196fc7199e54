/*
 * Holds the application and its application context, both set by init; reading either lateinit
 * property before init throws UninitializedPropertyAccessException.
 */
package com.alnonor.frame.manager

import android.content.Context
import com.alnonor.frame.app.Application
import com.alnonor.frame.util.LogUtil

open class AppManager {
    private val tag = "AppManager"
    lateinit var application: Application;
    lateinit var applicationContext: Context;

    fun init(application: Application) {
        LogUtil.log(tag, "init:" + application.packageName);
        this.application = application;
        this.applicationContext = application.applicationContext;
    }
}
