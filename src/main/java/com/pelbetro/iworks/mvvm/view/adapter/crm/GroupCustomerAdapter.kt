/*
 * Shows a group's customers as rows in a list, with a selection mode that lets the user mark rows.
 * Marked rows are tracked by adapter position in selectedPositions. setSelectionMode, selectAll,
 * clearSelection and the row click handler change that list, then call notifyDataSetChanged so
 * that onBindViewHolder redraws every check icon. Most of them also report the new count to the
 * hosting screen. The code casts mActivity to GroupCustomerActivity for those reports, so the
 * adapter must be hosted by that activity. A long press switches selection mode on, and outside
 * that mode a tap opens CustomerDetailActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alnonor.frame.extend.DimensionUtils.inflate2
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.extend.DimensionUtils.parseColor
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.crm.CustomerDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.crm.GroupCustomerActivity
import kotlinx.android.synthetic.main.listitem_crm_group_customer.view.*

class GroupCustomerAdapter : BaseAdapter<String> {

    /** 选择模式 */
    private var selectionMode = false
    /** 所选记录 */
    private val selectedPositions = mutableListOf<Int>()

    // Hands the context and the possibly null item list straight to BaseAdapter.
    constructor(context: Context, list: List<String>?) : super(context, list)

    /**
     * 选择模式
     */
    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        // Turning the mode off drops every marked position, so the next selection starts empty;
        // turning it on keeps whatever is already marked.
        if (!selectionMode)
            selectedPositions.clear()
        // A full rebind is needed because every visible row must show or hide its check icon.
        notifyDataSetChanged()
    }

    /**
     * 全选
     */
    fun selectAll() {
        selectedPositions.clear()
        // Requires a non-null item list. For three items it fills the selection with positions 0,
        // 1 and 2.
        for (i in 0 until getItems()!!.size) {
            selectedPositions.add(i)
        }
        notifyDataSetChanged()
        (mActivity as GroupCustomerActivity).updateSelectedCount(selectedPositions.size)
    }

    /**
     * 清除所选
     */
    fun clearSelection() {
        // Unlike setSelectionMode(false), this empties the selection but leaves selection mode on.
        selectedPositions.clear()
        notifyDataSetChanged()
        (mActivity as GroupCustomerActivity).updateSelectedCount(selectedPositions.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_crm_group_customer, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        // Rows whose item is null are left as they are, so no listeners or labels are set on them.
        getItem(position)?.let {
            itemView.mIvSelected.visibility =
                    if (selectionMode) View.VISIBLE
                    else View.GONE
            // The icon image is only chosen while it is visible, by checking whether this position
            // is in the selection.
            if (itemView.mIvSelected.visibility == View.VISIBLE) {
                itemView.mIvSelected.setImageResource(
                    if (selectedPositions.contains(position)) R.drawable.ic_crm_customer_select_selected
                    else R.drawable.ic_crm_customer_select_normal
                )
            }
            itemView.mLayoutAvatar.setAvatar(
                null,
                ""
            )
            itemView.mTvName.text = ""
            itemView.mTvBelongTo.text = ""
            // Recycled row views still hold the labels from their last bind, so they are removed
            // before the four labels are added; otherwise labels would pile up.
            itemView.mLayoutLabel.removeAllViews()
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.RED))
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.BLUE))
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.GREEN))
            itemView.mLayoutLabel.addView(createLabelView("", LabelColor.ORANGE))
            // The listener is set again on every bind and captures the position the row had at
            // bind time.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (selectionMode) {
                        // Toggles the row. On a MutableList<Int>, remove(position) removes the
                        // value and not the index, so each position is stored at most once.
                        if (selectedPositions.contains(position)) selectedPositions.remove(position) else selectedPositions.add(
                            position
                        )
                        notifyDataSetChanged()
                        (mActivity as GroupCustomerActivity).updateSelectedCount(selectedPositions.size)
                    } else {
                        // Requires mActivity to be non-null.
                        CustomerDetailActivity.start(mActivity!!)
                    }
                }
            })
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // A long press only acts outside selection mode. The adapter switches first,
                    // then the activity is told the new mode.
                    if (!selectionMode) {
                        setSelectionMode(true)
                        (mActivity as GroupCustomerActivity).setSelectionMode(selectionMode)
                    }
                    // Returning true consumes the long press, so a click is not also fired.
                    return true
                }
            })
        }
    }

    // Inflates one label and gives it a text color and a background drawable for its LabelColor.
    // Both when blocks cover every constant, so a new constant needs a branch in each.
    private fun createLabelView(str: String, labelColor: LabelColor): View {
        val view = inflate2(context, R.layout.include_crm_customer_label)!!
        val tvContent = view.findViewById<TextView>(R.id.textView)
        tvContent.text = str
        tvContent.setTextColor(
            parseColor(context,
                when (labelColor) {
                    GroupCustomerAdapter.LabelColor.BLUE -> "#3478F6"
                    GroupCustomerAdapter.LabelColor.GREEN -> "#52C41A"
                    GroupCustomerAdapter.LabelColor.ORANGE -> "#FA8C16"
                    GroupCustomerAdapter.LabelColor.RED -> "#F5222D"
                }
            )
        )
        tvContent.setBackgroundResource(
            when (labelColor) {
                GroupCustomerAdapter.LabelColor.BLUE -> R.drawable.bg_crm_customer_label_blue
                GroupCustomerAdapter.LabelColor.GREEN -> R.drawable.bg_crm_customer_label_green
                GroupCustomerAdapter.LabelColor.ORANGE -> R.drawable.bg_crm_customer_label_orange
                GroupCustomerAdapter.LabelColor.RED -> R.drawable.bg_crm_customer_label_red
            }
        )
        return view
    }

    private enum class LabelColor {
        BLUE, GREEN, ORANGE, RED
    }

}
