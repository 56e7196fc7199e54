/*
 * Shows provinces as a single-choice list. The row whose province name equals the last tapped one
 * is drawn in blue with its check icon shown, and the other rows use the default text colour with
 * the icon hidden. The selection starts empty and exists only inside this adapter.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProvinceBean
import com.pelbetro.iworks.mvvm.view.activity.product.ChooseCityActivity

class ChooseCityAdapter(context: Context, list: MutableList<ProvinceBean>?) : BaseAdapter<ProvinceBean>(context, list) {

    /**
     * Rows are matched by province string, not by object. Rows with duplicate names all appear
     * selected, and before any tap a row with a null province matches the empty selection.
     */
    private var selectedProvince:ProvinceBean? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_product_choose_city, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let { bean ->
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.province
            itemView.findViewById<TextView>(R.id.mTvName).setTextColor(
                getColor(context, 
                    if (bean.province ==  selectedProvince?.province) R.color.color_blue else R.color.color_text_1
                )
            )
            itemView.findViewById<ImageView>(R.id.mIvSelected).visibility = if (bean.province ==  selectedProvince?.province) View.VISIBLE else View.GONE
            // The adapter first stores the selection and rebinds all rows so the old highlight
            // clears, then notifies the host. The host must be a ChooseCityActivity, or the cast
            // throws ClassCastException.
            itemView.setOnClickListener {
                selectedProvince = bean
                notifyDataSetChanged()
                (mActivity as ChooseCityActivity).onProvinceSelected(bean)
            }
        }
    }

}
