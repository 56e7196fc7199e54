/*
 * Lets the user edit a clue's text and save it through ClueViewModel.updateClueBody. start opens
 * the screen for a result, passing an id and the current text, and initData puts that text into
 * the edit field. onSubmitClick rejects empty input and sends the update only when user info is
 * loaded. When clueUpdateResult reports true, the screen returns RESULT_OK with the same id key
 * and the edited text, then finishes.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.ClueViewModel
import kotlinx.android.synthetic.main.activity_clue_change_text_record.*

class ChangeTextRecordActivity : BaseActivity() {
    private val mViewModel: ClueViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(ClueViewModel::class.java) }

    // Falls back to 0 when the intent has no int under this key.
    private val extraId: Int by lazy { intent.getIntExtra("", 0) }
    private val mText: String? by lazy { intent.getStringExtra("text") }

    override fun getLayoutId(): Int = R.layout.activity_clue_change_text_record

    override fun initView() {
        // Only a true result closes the screen; false or null keeps the form open so the user can
        // submit again.
        mViewModel.clueUpdateResult.observe(this, Observer {
            if (it == true) {
                ToastHelper.showToast(this, "")
                // The edited text is read again here, at the time of success, not taken from when
                // submit was pressed.
                val data = Intent().putExtra("", extraId).putExtra("text", mEtContent.getTextContent())
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })
    }

    override fun initData() {
        mEtContent.setText(mText)
    }

    fun onBackClick(v: View) = finish()

    override fun onDestroy() {
        super.onDestroy()

        mViewModel.clear()
    }

    fun onSubmitClick(v: View) {
        val r = mEtContent.getTextContent()
        // Null or empty input shows a toast and sends no request.
        if (r.isNullOrEmpty()) {
            ToastHelper.showToast(this, "")
            return
        }

        val value = AppManager.getInstance().userInfoLiveData.getValue()
        // Without loaded user info, the submit tap does nothing and gives no feedback.
        if (value != null) {
            mViewModel.updateClueBody(mContext, value.id, extraId, r, null, null, null, null)
        }
    }

    companion object {
        fun start(activity: AppCompatActivity, id: Int?, text: String?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChangeTextRecordActivity::class.java)
                    .putExtra("", id)
                    .putExtra("text", text)
                    , requestCode)
        }
    }
}
