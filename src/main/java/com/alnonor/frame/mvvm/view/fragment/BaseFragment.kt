package com.alnonor.frame.mvvm.view.fragment

import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment counterpart of the frame BaseActivity: inflates getLayoutId() and runs initView() then initData()
 * once the view exists, so synthetic view properties can be used in both.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Assigned in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mActivity: AppCompatActivity
    protected lateinit var mContext: Context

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

    /**
     * The fragment's view, for code running between onCreateView and onDestroyView (the support
     * library's Fragment has no requireView).
     */
    fun requireView(): View = view
            ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws when the host is not an AppCompatActivity.
        mActivity = context as AppCompatActivity
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first, so initData can use the views it set up.
        initView()
        initData()
    }
}
