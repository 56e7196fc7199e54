/*
 * Process-wide entry point that forwards init and scale to its ViewAdjuster; init loads the screen
 * dimensions that scaling reads, and both calls do nothing while helper is null.
 */
package com.alnonor.frame.view

import android.view.View

class ViewScaleManager private constructor() {

    private var helper: ViewAdjuster? = null

    companion object {
        @Volatile
        private var instance: ViewScaleManager? = null

        @Synchronized
        fun getInstance(): ViewScaleManager {
            if (null == instance) {
                instance = ViewScaleManager()
            }
            return instance!!
        }
    }

    fun init() {
        helper?.loadDimensions()
    }

    fun scale(v: View) {
        helper?.adjust(v)
    }

}
