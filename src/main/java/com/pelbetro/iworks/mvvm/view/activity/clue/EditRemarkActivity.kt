/*
 * Lets the user edit a remark passed in by the caller and returns the edited text as an activity
 * result. start launches it for a result with the text under the "remark" extra. initData loads
 * that text into the editor, and a text watcher keeps a length counter up to date. The finish
 * button returns the text under the same key, while back closes without setting a result.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_clue_edit_remark.*

class EditRemarkActivity : BaseActivity() {
    companion object {
        fun start(activity: AppCompatActivity, remark: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, EditRemarkActivity::class.java)
                    .putExtra("remark", remark), requestCode)
        }
    }

    private val mRemark: String? by lazy { intent.getStringExtra("remark") }

    override fun getLayoutId(): Int {
        return R.layout.activity_clue_edit_remark
    }

    override fun initView() {
        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counter shows the current length against 300, e.g. 42 characters gives "42/300";
                // a null sequence counts as 0.
                mTvCount.text = "${s?.length ?: 0}/300"
            }
        })
    }

    override fun initData() {
        mEtContent.setText(mRemark)
        // Puts the cursor after the loaded text; with no remark extra the cursor goes to 0.
        mEtContent.setSelection(mRemark?.length ?: 0)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onFinishClick(v: View) {
        setResult(Activity.RESULT_OK, Intent().putExtra("remark", mEtContent.getTextContent()))
        finish()
    }
}
