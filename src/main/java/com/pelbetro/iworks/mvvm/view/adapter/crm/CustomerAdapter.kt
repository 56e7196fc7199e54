/*
 * Shows customer rows in a RecyclerView and adds a multi-select mode on top of the plain list. A
 * long press turns on selection mode and tells the hosting CustomerActivity to enter edit mode.
 * After that, a tap toggles the row's position in selectedPositions; outside selection mode, a tap
 * opens CustomerDetailActivity instead. Every selection change redraws the whole list with
 * notifyDataSetChanged and reports the new count back through updateSelectedCount, so the adapter
 * must be hosted by a CustomerActivity or the casts fail.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.crm.CustomerActivity
import com.pelbetro.iworks.mvvm.view.activity.crm.CustomerDetailActivity
import kotlinx.android.synthetic.main.listitem_crm_customer.view.*

class CustomerAdapter(context: Context, list: MutableList<String>?) :
    BaseAdapter<String>(context, list) {

    // While false, the check icons stay hidden and taps open the detail screen instead of toggling
    // selection.
    private var selectionMode = false

    // Holds adapter positions, not items, so a stored entry points at whatever row sits at that
    // index if the list changes; the tap listener removes an existing entry before it could add it
    // twice.
    private val selectedPositions = mutableListOf<Int>()

    // One value drives both the text colour and the background drawable in createLabelView.
    private enum class LabelColor {
        BLUE, GREEN, ORANGE, RED
    }

    // Leaving selection mode throws away every stored position, while entering keeps them; no
    // count is sent to the activity here.
    fun setSelectionMode(mode: Boolean) {
        selectionMode = mode
        if (!mode) selectedPositions.clear()
        notifyDataSetChanged()
    }

    // Stores each index from 0 to size minus 1, so a list of 5 gives [0, 1, 2, 3, 4] and reports a
    // count of 5.
    fun selectAll() {
        selectedPositions.clear()
        for (i in getItems()!!.indices) selectedPositions.add(i)
        notifyDataSetChanged()
        (mActivity as CustomerActivity).updateSelectedCount(selectedPositions.size)
    }

    // Reports a count of 0 but leaves selection mode switched on.
    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
        (mActivity as CustomerActivity).updateSelectedCount(selectedPositions.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_crm_customer, parent, false)!!
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder always returns an ItemViewHolder.
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            // 选择模式控制
            itemView.mIvSelected.visibility = if (selectionMode) View.VISIBLE else View.GONE
            // The icon image is only refreshed while selection mode makes it visible.
            if (itemView.mIvSelected.visibility == View.VISIBLE) {
                itemView.mIvSelected.setImageResource(
                    if (selectedPositions.contains(position))
                        R.drawable.ic_crm_customer_select_selected
                    else
                        R.drawable.ic_crm_customer_select_normal
                )
            }

            itemView.mLayoutAvatar.setAvatar(
                url = null,
                name = ""
            )

            itemView.mTvName.text = ""
            itemView.mTvBelongTo.text = ""

            // Recycled rows still hold the chips from their last bind, so without this clear each
            // bind would add four more.
            itemView.mLayoutLabel.removeAllViews()
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.RED))
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.BLUE))
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.GREEN))
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.ORANGE))

            // Fresh listeners are created on each bind, so each one captures the position the row
            // is bound to now.
            itemView.setOnClickListener(CustomerItemClickListener(itemView, this, position))
            itemView.setOnLongClickListener(CustomerLongClickListener(itemView, this, position))
        }
    }

    // Inflates one label chip, then colours both its text and its background from the given
    // colour.
    private fun createLabelView(text: String, color: LabelColor): View {
        val reference = DimensionUtils.inflate2(context, R.layout.include_crm_customer_label)!!
        val tv = reference.findViewById<TextView>(R.id.textView)
        tv.text = text
        tv.setTextColor(
            DimensionUtils.parseColor(
                context,
                when (color) {
                    LabelColor.RED -> "#F5222D"
                    LabelColor.BLUE -> "#3478F6"
                    LabelColor.GREEN -> "#52C41A"
                    LabelColor.ORANGE -> "#FA8C16"
                }
            )
        )
        tv.setBackgroundResource(
            when (color) {
                LabelColor.RED -> R.drawable.bg_crm_customer_label_red
                LabelColor.BLUE -> R.drawable.bg_crm_customer_label_blue
                LabelColor.GREEN -> R.drawable.bg_crm_customer_label_green
                LabelColor.ORANGE -> R.drawable.bg_crm_customer_label_orange
            }
        )
        return reference
    }

    private class CustomerItemClickListener(
        private val itemView: View,
        private val adapter: CustomerAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // With a MutableList<Int>, remove(position) removes that value rather than the element
            // at that index: with [2, 5] selected, tapping row 5 leaves [2].
            if (adapter.selectionMode) {
                if (adapter.selectedPositions.contains(position))
                    adapter.selectedPositions.remove(position)
                else
                    adapter.selectedPositions.add(position)
                adapter.notifyDataSetChanged()
                (adapter.mActivity as CustomerActivity).updateSelectedCount(adapter.selectedPositions.size)
            } else {
                CustomerDetailActivity.start(adapter.mActivity!!)
            }
        }
    }

    private class CustomerLongClickListener(
        private val itemView: View,
        private val adapter: CustomerAdapter,
        private val position: Int
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            // A long press switches the list into selection mode
            if (!adapter.selectionMode) {
                // setSelectionMode already redraws the list; the activity is then told the mode is
                // on.
                adapter.setSelectionMode(true)
                (adapter.mActivity as CustomerActivity).setEditMode(adapter.selectionMode)
            }
            // Returning true consumes the long press, so the same press does not also fire the tap
            // listener.
            return true
        }
    }
}
