/*
 * Edits a short profile text and returns it to the caller. launch starts the screen for a result
 * with the current text, and initData fills the editor with it. A text watcher shows a live
 * character count, and onFinishClick sends the edited text back under the same "profile" key with
 * RESULT_OK.
 */
package com.pelbetro.iworks.mvvm.view.activity.business_card

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_business_card_profile.*

class ProfileActivity : BaseActivity() {

    companion object {
        fun launch(activity: AppCompatActivity, profile: String?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ProfileActivity::class.java)
                    .putExtra("profile", profile),
                requestCode
            )
        }
    }

    private val mProfile: String? by lazy {
        intent.getStringExtra("profile")
    }

    override fun getLayoutId() = R.layout.activity_business_card_profile

    override fun initView() {
        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length against 40, so 12 characters gives "12/40". This
                // watcher only displays the count and does not limit the length itself.
                mTvCount.text = "${s?.length ?: 0}/40"
            }

        })
    }

    override fun initData() {
        mEtContent.setText(mProfile)
        // Puts the cursor after the existing text; a null profile leaves the editor empty with the
        // cursor at 0.
        mEtContent.setSelection(mProfile?.length ?: 0)
    }

    // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no "profile"
    // extra.
    fun onBackClick(v: View) {
        finish()
    }

    fun onFinishClick(v: View) {
        setResult(Activity.RESULT_OK, Intent().putExtra("profile", mEtContent.getTextContent()))
        finish()
    }

}
