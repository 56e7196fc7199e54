/*
 * Binds a list of strings to contact rows, using each string as an avatar URL and a name picked by
 * row position. The same name goes to both the avatar and the name label.
 */
package com.pelbetro.iworks.mvvm.view.adapter.home.find

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.widget.AvatarLayout

class FindContactsAdapter(context: Context, list: MutableList<String>) : BaseAdapter<String>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = DimensionUtils.inflate3(context, R.layout.listitem_home_find_contacts, parent, false)
        return ItemViewHolder(itemView!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)
        item?.let {
            // Positions 0 to 3 each get their own name, and every position from 4 on shares the
            // last one.
            val name = when (position) {
                0 -> "张三"
                1 -> "李四"
                2 -> "王五"
                3 -> "赵六"
                else -> "孙七"
            }
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(url = item, name = name)
            itemView.findViewById<TextView>(R.id.mTvName).text = name
            // Attaching a listener that does nothing makes the container clickable, so a tap is
            // taken by it and nothing else happens.
            itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener(EmptyClickListener)
        }
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {}
    }

}
