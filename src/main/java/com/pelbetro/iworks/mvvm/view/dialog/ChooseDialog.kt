package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.mvvm.view.adapter.dialog.DialogChooseAdapter
import kotlinx.android.synthetic.main.dialog_choose.*

/**
 * Description:单选 dialog; the current choice is marked, a tap reports the item and the listener dismisses
 */
class ChooseDialog(context: Context) : Dialog(context, R.style.dialog) {

    fun interface OnItemClickListener {
        fun onItemClick(position: Int, item: KeyMapBean)
    }

    private var title: String? = null
    private val items = mutableListOf<KeyMapBean>()
    private val adapter by lazy { DialogChooseAdapter(context, items) }

    fun setData(title: String?, list: List<KeyMapBean>?, selected: KeyMapBean?): ChooseDialog {
        this.title = title
        items.clear()
        list?.let { items.addAll(it) }
        adapter.setSelectedItem(selected)
        return this
    }

    fun setOnItemClickListener(listener: OnItemClickListener): ChooseDialog {
        adapter.setListener(listener)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose)

        window.setGravity(Gravity.BOTTOM) // 底部
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down) // 动画
        val p = window!!.attributes //修改宽度充满全屏
        p.width = getScreenWidth(context)
        window.attributes = p

        mTvTitle.text = title
        mTvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        mRvList.layoutManager = LinearLayoutManager(context)
        mRvList.adapter = adapter
        mBtnCancel.setOnClickListener { dismiss() }
    }
}
