/*
 * Lets the user edit a customer remark and hand it back to the caller. The launcher passes the
 * current text in the remark extra, and initData loads it into the editor. A text watcher keeps a
 * character counter current, and onFinishClick returns the edited text under the same key with
 * RESULT_OK.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity

class CustomerDetailRemarkActivity : BaseActivity() {

    companion object Launcher {
        fun start(activity: AppCompatActivity, remark: String, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, CustomerDetailRemarkActivity::class.java)
                    .putExtra("remark", remark), requestCode
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_customer_detail_remark

    private val mRemark by lazy { intent.getStringExtra("remark") }

    override fun initView() {
        findViewById<EditText>(R.id.mEtContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter shows the current length over 300, so 12 characters read 12/300. A
                // null sequence counts as 0.
                findViewById<TextView>(R.id.mTvCount).text = "${s?.length ?: 0}/300"
            }
        })
    }

    override fun initData() {
        // setText also fires the watcher added in initView, so the counter matches the loaded
        // remark. The cursor then moves to the end, or to 0 when no remark was passed.
        findViewById<EditText>(R.id.mEtContent).setText(mRemark)
        findViewById<EditText>(R.id.mEtContent).setSelection(mRemark?.length ?: 0)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onFinishClick(v: View) {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("remark", findViewById<EditText>(R.id.mEtContent).getTextContent())
        )
        finish()
    }
}
