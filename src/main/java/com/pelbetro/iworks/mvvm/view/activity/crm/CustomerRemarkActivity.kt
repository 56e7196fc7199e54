/*
 * Edits a customer remark for a caller that started it for a result. The text arrives in the
 * "remark" extra and fills the editor with the cursor at its end, and a counter shows the current
 * length out of 300. Finishing returns the edited text under the same "remark" key with RESULT_OK;
 * going back only finishes, so no remark is returned.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_crm_customer_remark.*

class CustomerRemarkActivity : BaseActivity() {

    private val mRemark: String? by lazy { intent.getStringExtra("remark") }

    override fun getLayoutId() = R.layout.activity_crm_customer_remark

    override fun initView() {
        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: typing "abc" shows 3/300, and a null sequence shows 0/300.
                mTvCount.text = "${sequence?.length ?: 0}/300"
            }
        })
    }

    override fun initData() {
        mEtContent.setText(mRemark)
        // Puts the cursor after the last character; with no remark it goes to 0.
        mEtContent.setSelection(mRemark?.length ?: 0)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onFinishClick(v: View) {
        setResult(Activity.RESULT_OK, Intent().putExtra("remark", mEtContent.getTextContent()))
        finish()
    }

    companion object {
        fun start(activity: AppCompatActivity, remark: String, requestCode: Int) {
            val intent = Intent(activity, CustomerRemarkActivity::class.java)
                .putExtra("remark", remark)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
