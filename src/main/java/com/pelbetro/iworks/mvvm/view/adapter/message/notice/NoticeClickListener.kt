/*
 * Opens DetailActivity with the tapped notice's id, starting it from the activity behind the row
 * view's context; the notice is fixed when HomeAdapter binds the row and creates this listener.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.notice

import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.toActivity
import com.pelbetro.iworks.bean.message.notice.NoticeItemBean
import com.pelbetro.iworks.mvvm.view.activity.message.notice.DetailActivity

internal class NoticeClickListener(private val bean: NoticeItemBean, private val itemView: View, private val adapter: HomeAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Throws if the row is not shown in an activity.
        DetailActivity.start(toActivity<AppCompatActivity>(itemView.context)!!, bean.id)
    }
}
