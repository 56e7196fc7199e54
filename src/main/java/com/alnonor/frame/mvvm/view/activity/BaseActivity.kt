/*
 * Runs a fixed startup for each screen: it adds the activity to AppActivityStack, inflates the
 * subclass layout, sets it as content, scales the window views, then calls initView and initData.
 * onDestroy removes the activity again, and permission results are passed on to PermissionUtil.
 */
package com.alnonor.frame.mvvm.view.activity

import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import com.alnonor.frame.extend.DimensionUtils.inflate2
import com.alnonor.frame.util.AppActivityStack
import com.alnonor.frame.util.PermissionUtil
import com.alnonor.frame.view.ViewScaleManager

abstract class BaseActivity : AppCompatActivity() {
    protected val mActivity: AppCompatActivity by lazy { this }
    protected val mContext: Context by lazy { this }
    /**
     * Inflated on first access from getLayoutId; the !! throws NullPointerException if inflate2
     * returns null.
     */
    protected val mContentView: View by lazy { inflate2(this, getLayoutId())!! }
    private var savedInstanceState: Bundle? = null

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化界面
     */
    protected abstract fun initView()

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppActivityStack.getInstance().addActivity(this)
        this.savedInstanceState = savedInstanceState
        // Must come before setContentView, because requesting a window feature after content is
        // added throws AndroidRuntimeException.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(mContentView)
        ViewScaleManager.getInstance().init()
        ViewScaleManager.getInstance().scale(window.decorView)
        // Runs after setContentView, so views of mContentView can be looked up here; initData
        // follows it.
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppActivityStack.getInstance().removeActivity(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
