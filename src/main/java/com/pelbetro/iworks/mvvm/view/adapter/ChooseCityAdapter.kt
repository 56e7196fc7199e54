/*
 * Shows CityBean entries as a single-choice list, marking the row whose id equals selectedCity
 * with blue text and a visible check icon. A tap records the city, rebinds all rows so the mark
 * moves to it, and passes the city to the hosting ChooseCityActivity through selectCity.
 */
package com.pelbetro.iworks.mvvm.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.CityBean
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import kotlinx.android.synthetic.main.listitem_choose_city.view.*

class ChooseCityAdapter(context: Context, list: List<CityBean>?) : BaseAdapter<CityBean>(context, list) {
    // Starts as null, so no city is marked until the first tap; rows are compared by id, not by
    // instance.
    private var selectedCity: CityBean? = null

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_choose_city, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.mTvName.text = bean.name
            itemView.mTvName.setTextColor(DimensionUtils.getColor(context, if (bean.id == selectedCity?.id) R.color.color_blue else R.color.color_text_1))

            itemView.mIvSelected.visibility =if (bean.id == selectedCity?.id) View.VISIBLE else View.GONE

            itemView.setOnClickListener{
                selectedCity = bean
                // Every row is rebound so the one marked before goes back to the normal text
                // colour and hides its icon.
                notifyDataSetChanged()
                (mActivity as ChooseCityActivity).selectCity(bean)
            }
        }
    }
}
