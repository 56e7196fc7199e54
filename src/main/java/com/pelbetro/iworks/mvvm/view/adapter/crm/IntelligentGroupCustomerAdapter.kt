/*
 * Shows customer rows that switch between plain browsing and a multi-select edit mode. A long
 * press turns edit mode on and tells the hosting IntelligentGroupCustomerActivity. After that,
 * each tap toggles the row's position in selectedPositions, and the host gets the new count after
 * every toggle, selectAll or clearSelection. Every state change redraws the whole list, so the
 * check icons follow the set. Outside edit mode a tap opens CustomerDetailActivity, and mActivity
 * is cast to the host activity, so the adapter must run inside it.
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
import com.pelbetro.iworks.mvvm.view.activity.crm.CustomerDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.crm.IntelligentGroupCustomerActivity
import kotlinx.android.synthetic.main.listitem_crm_intelligent_group_customer.view.*

class IntelligentGroupCustomerAdapter : BaseAdapter<String> {

    // Holds adapter positions, not items. The tap handler removes a present position before it
    // could add it, so each position appears at most once. For example, tapping row 1 twice gives
    // [1] and then [].
    private val selectedPositions = mutableListOf<Int>()
    // Starts false and decides both whether the check icon shows and what a tap does.
    private var editMode = false

    constructor(context: Context, list: List<String>) : super(context, list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(
            context,
            R.layout.listitem_crm_intelligent_group_customer,
            parent,
            false
        )
        // The inflated view is force-unwrapped, so a null result from inflate3 throws here.
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        val model = getItem(position)
        if (model != null) {
            //{{--多选框--}}
            view.mIvSelected.visibility = if (editMode) View.VISIBLE else View.GONE
            // The icon image is only set while editing, when the icon is visible.
            if (view.mIvSelected.visibility == View.VISIBLE) {
                view.mIvSelected.setImageResource(
                    if (selectedPositions.contains(position))
                        R.drawable.ic_crm_customer_select_selected
                    else
                        R.drawable.ic_crm_customer_select_normal
                )
            }
            //{{--头像--}}
            view.mLayoutAvatar.setAvatar(null, "")
            //{{--姓名--}}
            view.mTvName.text = ""
            //{{--归属人--}}
            view.mTvBelongTo.text = ""
            //{{--标签--}}
            view.mLayoutLabel.removeAllViews()
            // Recycled rows keep their old children, so the label container is emptied first. Four
            // chips are then added in a fixed order: red, blue, green, orange.
            view.mLayoutLabel.addView(createLabelView("", LabelColor.RED))
            view.mLayoutLabel.addView(createLabelView("", LabelColor.BLUE))
            view.mLayoutLabel.addView(createLabelView("", LabelColor.GREEN))
            view.mLayoutLabel.addView(createLabelView("", LabelColor.ORANGE))
            //{{--点击事件--}}
            view.setOnClickListener {
                // Uses the position captured at bind time to toggle membership in the selection.
                if (editMode) {
                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove(position)
                    } else {
                        selectedPositions.add(position)
                    }
                    // A full refresh is needed because each icon is chosen only in
                    // onBindViewHolder.
                    notifyDataSetChanged()
                    (mActivity as IntelligentGroupCustomerActivity).updateSelectedCount(selectedPositions.size)
                } else {
                    // Force-unwraps mActivity, so a tap with no activity throws.
                    CustomerDetailActivity.start(mActivity!!)
                }
            }
            //{{--长按事件--}}
            view.setOnLongClickListener {
                if (!editMode) {
                    // Only the first long press has an effect. While already editing, a long press
                    // changes nothing but is still consumed.
                    setEditMode(true)
                    (mActivity as IntelligentGroupCustomerActivity).setSelectionMode(editMode)
                }
                // Returning true marks the long press as handled, so the row's click listener does
                // not also fire.
                true
            }
        }
    }

    // Inflates one label chip and sets its text. Two exhaustive whens on the same enum pick the
    // matching text color and background drawable.
    private fun createLabelView(label: String, color: LabelColor): View {
        val view = DimensionUtils.inflate2(context, R.layout.include_crm_customer_label)
        val text = view!!.findViewById<TextView>(R.id.textView)
        text.text = label
        text.setTextColor(
            DimensionUtils.parseColor(context, when (color) {
                LabelColor.RED -> "#F5222D"
                LabelColor.BLUE -> "#3478F6"
                LabelColor.GREEN -> "#52C41A"
                LabelColor.ORANGE -> "#FA8C16"
            })
        )
        text.setBackgroundResource(when (color) {
            LabelColor.RED -> R.drawable.bg_crm_customer_label_red
            LabelColor.BLUE -> R.drawable.bg_crm_customer_label_blue
            LabelColor.GREEN -> R.drawable.bg_crm_customer_label_green
            LabelColor.ORANGE -> R.drawable.bg_crm_customer_label_orange
        })
        return view
    }

    // Turning edit mode off also drops the selection, so a later long press starts from an empty
    // set.
    fun setEditMode(enable: Boolean) {
        editMode = enable
        if (!editMode) {
            selectedPositions.clear()
        }
        notifyDataSetChanged()
    }

    // Rebuilds the selection as every index 0..n-1 of the current items. getItems() is
    // force-unwrapped and throws if the list is null.
    fun selectAll() {
        selectedPositions.clear()
        for (i in getItems()!!.indices) {
            selectedPositions.add(i)
        }
        notifyDataSetChanged()
        (mActivity as IntelligentGroupCustomerActivity).updateSelectedCount(selectedPositions.size)
    }

    // Empties the selection but leaves edit mode on, so check icons stay visible.
    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
        (mActivity as IntelligentGroupCustomerActivity).updateSelectedCount(selectedPositions.size)
    }

    // The color keys accepted by createLabelView.
    private enum class LabelColor {
        BLUE, GREEN, ORANGE, RED
    }
}
