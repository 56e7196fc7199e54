/*
 * Shows a grid of string filter labels with one highlighted selection and returns the tapped label
 * to the hosting screen. selectedIndex is the only shared state. The bind pass reads it to choose
 * blue or gray styling, and a tap writes it, redraws the list, then passes position and label to
 * ScreenActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.notice

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.message.notice.ScreenActivity
import kotlinx.android.synthetic.main.griditem_notice_screen.view.*

class ScreenAdapter(
    context: Context,
    private var selectedIndex: Int,
    list: List<String>
) : BaseAdapter<String>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.griditem_notice_screen, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).itemView.let { itemView ->
            getItem(position)?.let { data ->
                val width = (getScreenWidth(context) - dp2px(context, 15f * 4)) / 3

                (itemView.mTvType.layoutParams as LinearLayout.LayoutParams).apply {
                    // Each cell is a third of the screen width left after four 15dp gaps, with a
                    // fixed 36dp height. For example, a 1080px screen at 3x density gives (1080 −
                    // 180) / 3 = 300px.
                    this.width = width
                    this.height = dp2px(context, 36f)
                    gravity = Gravity.CENTER
                }
                itemView.mTvType.text = data
                // The cell at selectedIndex is blue with white text, and every other cell is gray
                // with color_text_3.
                itemView.mTvType.setBackgroundResource(if (selectedIndex == position)
                    R.drawable.bg_notice_screen_blue else R.drawable.bg_notice_screen_gray)
                itemView.mTvType.setTextColor(if (selectedIndex == position)
                    getColor(context, R.color.white) else getColor(context, R.color.color_text_3))
                itemView.mTvType.setOnClickListener(ScreenClickListener(data, itemView, this, position))
            }
        }
    }

    // Changes only the stored index, so callers must refresh the list for the styling to follow.
    fun setSelectedIndex(position: Int) {
        selectedIndex = position
    }

    class ScreenClickListener(
        private val label: String,
        private val itemView: View,
        private val adapter: ScreenAdapter,
        private val position: Int
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            adapter.setSelectedIndex(position)
            // The whole list is redrawn so the old selection loses its highlight. The cast that
            // follows needs the adapter's activity to be a ScreenActivity, or it throws
            // ClassCastException.
            adapter.notifyDataSetChanged()
            (adapter.mActivity as ScreenActivity).finishWithResult( position, label)
        }

    }

}
