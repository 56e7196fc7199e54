/*
 * Shows a list of groups and reports back to the caller through the activity-result mechanism.
 * start opens it with a request code, initData attaches a lazily built adapter to the list, and
 * selectGroup sets RESULT_OK after a short delay. onCreateClick shows a text-entry dialog that is
 * kept in editDialog so that onDestroy can close it.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.ChooseGroupAdapter
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.widget.RecyclerView

/**
 * 选择分组
 */
class ChooseGroupActivity : BaseActivity() {
    companion object {
        /**
         * The caller gets requestCode back with RESULT_OK from selectGroup, or with a cancelled
         * result if the screen closes any other way.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            val intent = Intent(activity, ChooseGroupActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * lazy waits to build the adapter, which needs mContext, until initData first reads mAdapter.
     * The list holds five entries.
     */
    private val adapterLazy = lazy {
        val data = ArrayList<String>().apply {
            add("")
            add("")
            add("")
            add("")
            add("")
        }
        ChooseGroupAdapter(mContext, data)
    }

    private val mAdapter: ChooseGroupAdapter by adapterLazy

    override fun getLayoutId(): Int {
        return R.layout.activity_crm_choose_group
    }

    override fun initView() {

    }

    override fun initData() {
        val mLvDisplay = findViewById<RecyclerView>(R.id.mLvDisplay)
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCreateClick(v: View) {
        // The listeners read editDialog only when clicked, and by then the assignment has already
        // run.
        editDialog = EditTextDialog(mContext)
                .setData("新建分组", hint = "请输入群组名称", rightTextColor = R.color.color_blue, leftListener = View.OnClickListener {
                    editDialog?.dismiss()
                }, rightListener = View.OnClickListener {
                    editDialog?.dismiss()
                })
        editDialog?.show()
    }

    private var editDialog: EditTextDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog that is still on screen so it does not outlive its window.
        editDialog?.dismiss()
    }



    fun selectGroup(pos : Int){
        // Handler() posts to this thread's looper. After 200 ms it sets RESULT_OK with no data
        // Intent and closes the screen.
        Handler().postDelayed({
            setResult(Activity.RESULT_OK)
            finish()
        },200)
    }
}
