/*
 * Base for the app's fragments: adds a lazily built LoadingDialog on the fragment's context and
 * reports each resume and pause to Umeng analytics.
 */
package com.pelbetro.iworks.mvvm.view.fragment.base

import com.pelbetro.iworks.mvvm.view.dialog.LoadingDialog
import com.umeng.analytics.MobclickAgent

abstract class BaseFragment : com.alnonor.frame.mvvm.view.fragment.BaseFragment() {

    /**
     * 等待框对象
     */
    protected val loadingDialog by lazy {
        LoadingDialog(mContext)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reading the lazy property here builds the dialog even if it was never shown.
        loadingDialog.dismiss()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(mContext)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(mContext)
    }

}
