/*
 * Edits the text of one follow-up record, with the screen prefilled from the text passed in.
 * Non-empty content is submitted through the view model along with the customer id and the record
 * id. When the view model reports success, the record id and the current text are returned with
 * RESULT_OK and the screen closes.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.d.ToastHelper.showToast
import kotlinx.android.synthetic.main.activity_customer_change_text_record.*

class CustomerChangeTextRecordActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_customer_change_text_record

    companion object {
        fun start(activity: AppCompatActivity, customerId: Int?, followId: Int?, content: String?, requestCode: Int) =
                activity.startActivityForResult(Intent(activity, CustomerChangeTextRecordActivity::class.java)
                        .putExtra("customerId", customerId)
                        .putExtra("", followId)
                        .putExtra("text", content), requestCode)
    }



    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }
    private val mCustomerId by lazy { intent.getIntExtra("customerId", 0) }
    private val extraId by lazy { intent.getIntExtra("", 0) }
    private val mText by lazy { intent.getStringExtra("text") }


    override fun initView() {
        mViewModel.getSubmitAppointmentBodySuccess().observe(this, Observer {
            it?.let {
                if (it) {
                    showToast(this, "")
                    // The returned text is read from the field again when success arrives, so it
                    // reflects the field at that moment and not necessarily the submitted value.
                    setResult(RESULT_OK, Intent().putExtra("id", extraId).putExtra("text", mEtContent.getTextContent()))
                    finish()
                }
            }
        })
    }


    override fun initData() {
        mEtContent.setText(mText)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    fun onSubmitClick(v: View) {
        val content = mEtContent.getTextContent()
        // Null or zero-length content stops here with a toast, and no request is sent.
        if (content.isNullOrEmpty()) {
            showToast(this, "")
            return
        }
        // Only the two ids and the content are supplied, and the four remaining arguments are
        // passed as null.
        mViewModel.submitAppointmentBody(mContext, mCustomerId, extraId, content, null, null, null, null)
    }
}
