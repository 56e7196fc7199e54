/*
 * Shows a titled list of KeyMapBean choices and hands one back to the activity that launched it. A
 * caller opens it with start, which uses startActivityForResult and packs the "title", "list" and
 * "selected" extras. Those extras are read lazily from the intent and passed to ChooseAdapter,
 * which initData attaches to the RecyclerView. returnSelected sends the chosen bean back under the
 * same "selected" key with RESULT_OK.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.content.Intent
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.ChooseAdapter
import com.pelbetro.iworks.widget.RecyclerView
import java.io.Serializable

class ChooseActivity : BaseActivity() {

    companion object {
        /**
         * Both list and selected must be Serializable at runtime, or the casts throw
         * ClassCastException; selected may be null when nothing is preselected.
         */
        fun start(activity: AppCompatActivity, title: String, list: MutableList<KeyMapBean>, selected: KeyMapBean?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ChooseActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("list", list as Serializable)
                    .putExtra("selected", selected as Serializable?)
                , requestCode)
        }
    }

    private val mTitle by lazy { intent.getStringExtra("title") }
    /**
     * This is an unchecked cast, and it throws if the "list" extra is absent, so the activity
     * should only be opened through start.
     */
    private val mList by lazy { intent.getSerializableExtra("list") as MutableList<KeyMapBean> }
    /**
     * The safe cast yields null when no preselection was passed.
     */
    private val mSelected by lazy { intent.getSerializableExtra("selected") as? KeyMapBean }

    private val mAdapter by lazy { ChooseAdapter(mContext, mList, mSelected) }

    override fun getLayoutId(): Int = R.layout.activity_choose

    override fun initView() {

    }

    override fun initData() {
        findViewById<TextView>(R.id.mTvTitle).apply {
            text = mTitle
        }
        findViewById<RecyclerView>(R.id.mLvDisplay).apply {
            initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter
        }
    }

    /**
     * Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
     */
    fun onBackClick(v: View) {
        finish()
    }

    // Returns the chosen item to the caller after a short delay
    fun returnSelected(bean: KeyMapBean) {
        // Each call posts its own callback, so the result is set and the activity finished only
        // once 200 ms have passed.
        Handler().postDelayed({
            setResult(RESULT_OK, Intent().putExtra("selected", bean as Serializable))
            finish()
        }, 200)
    }

}
