/*
 * Lets the user pick tags for a customer from a three-column grid and submit them. The caller
 * passes an id and the previously chosen tags through the intent. The view model loads the full
 * tag list, which is copied into selectedTags before the adapter is attached. Confirm sends the
 * codes of the adapter's chosen tags together with the id. A successful submit returns RESULT_OK
 * and closes the screen.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.google.gson.JsonArray
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerTagBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.customer.ChooseLabelAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.d.ToastHelper.showToast
import kotlinx.android.synthetic.main.activity_customer_choose_label.*
import java.io.Serializable

class ChooseLabelActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen for a result, and the caller sees RESULT_OK for requestCode only after
         * a submit succeeds.
         */
        fun start(activity: AppCompatActivity, questionId: Int?, tags: List<CustomerTagBean>?, requestCode: Int) {
            val intent = Intent(activity, ChooseLabelActivity::class.java)
                    .putExtra("", questionId)
                    .putExtra("selected", tags as Serializable)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId() = R.layout.activity_customer_choose_label


    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }
    private val extraId by lazy { intent.getIntExtra("", 0) }
    /**
     * Read back with a safe cast, so an extra that is not a MutableList leaves this null instead
     * of throwing.
     */
    private val mSelected by lazy { intent.getSerializableExtra("selected") as? MutableList<CustomerTagBean> }
    /**
     * Holds every loaded tag, not only the chosen ones. It is cleared and refilled in place, never
     * reassigned, because this is the list handed to the adapter.
     */
    private val selectedTags = mutableListOf<CustomerTagBean>()
    private val mAdapter by lazy { ChooseLabelAdapter(mContext, mSelected, selectedTags) }


    override fun initView() {
        mViewModel.getCustomerTagList().observe(this, Observer {
            it?.let {
                selectedTags.clear()
                selectedTags.addAll(it)
                // The grid stays empty until the first load arrives. Each later emission refills
                // the list and attaches the same adapter again.
                mLvDisplay.adapter = mAdapter
            }
        })
        mViewModel.getSubmitCustomerPatchSuccess().observe(this, Observer {
            it?.let {
                if (it) {
                    showToast(this, "")
                    setResult(RESULT_OK)
                    finish()
                }
            }
        })
    }


    override fun initData() {
        mLvDisplay.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {

            // Outer columns get a side margin, every item gets a bottom margin.
            override fun getRect(position: Int): Rect {
                val hDivider = dp2px(mContext, 16f)
                val vDivider = dp2px(mContext, 12f)
                // The column is position % 3. For example, position 4 is column 1, so it gets no
                // side margin and only the 12dp bottom margin, while position 5 is column 2 and
                // also gets a 16dp right margin.
                return Rect(if (position % 3 == 0) hDivider else 0, 0, if (position % 3 == 2) hDivider else 0, vDivider)
            }
        })).setNestedScrollingDisabled()

        mViewModel.loadCustomerTags(mContext)
    }


    fun onBackClick(v: View) {
        finish()
    }

    fun onConfirmClick(v: View) {
        val jsonArray = JsonArray()
        // Only the tag codes are sent, in the adapter's order, and an empty selection still
        // submits an empty array.
        mAdapter?.getSelectedTags()?.forEach {
            jsonArray.add(it.code)
        }
        mViewModel.submitCustomerPatch(mContext, extraId, jsonArray)
    }


    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    fun onResetClick(v: View) {
        mAdapter.clearSelection()
    }
}
