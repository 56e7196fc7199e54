/*
 * Adds swipe-to-go-back to any BaseActivity subclass. It drives a lazily created
 * SwipeBackActivityHelper, first from onCreate and then from onPostCreate, each time after the
 * parent's own setup has run.
 */
package com.pelbetro.iworks.mvvm.view.activity.base

import android.os.Bundle
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper

abstract class BaseSwipeBackActivity : BaseActivity() {

    private val swipeHelperDelegate = lazy { SwipeBackActivityHelper(this) }
    private val mHelper: SwipeBackActivityHelper by swipeHelperDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHelper.onActivityCreate()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mHelper.onPostCreate()
    }
}
