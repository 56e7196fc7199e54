/*
 * Lets the user pick a province and then one of its cities, and returns both to the caller through
 * the activity result. The view model loads provinces into a LiveData that initView observes, and
 * each list that arrives refills the province list and redraws the screen. A level field drives
 * the rest: updateList shows the title and list for the current level, and a tap at PROVINCE moves
 * to CITY using that province's own city list. A tap at CITY finishes with RESULT_OK, while back
 * at CITY returns to provinces instead of closing.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import android.app.Activity
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProvinceBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.product.ChooseCityAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import kotlinx.android.synthetic.main.activity_product_choose_city.*

class ChooseCityActivity : BaseActivity() {

    companion object {

        /**
         * The caller must handle onActivityResult with this requestCode; on success the data
         * carries ProvinceBean extras under "province" and "city".
         */
        fun start(activity: AppCompatActivity,requestCode:Int) {

            activity.startActivityForResult(

                    Intent(activity, ChooseCityActivity::class.java),
                    requestCode
            )

        }

    }

    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    // Starts at PROVINCE; only onProvinceSelected moves it to CITY, and only handleBack moves it
    // back.
    private var level:CityLevel = CityLevel.PROVINCE

    private var provinces:MutableList<ProvinceBean> = ArrayList()
    // Replaced by the tapped province's cityList by reference, so this points at that bean's own
    // list.
    private var cities:MutableList<ProvinceBean> = ArrayList()

    private var selectedProvince:ProvinceBean? = null
    private var selectedCity:ProvinceBean? = null

    private enum class CityLevel {
        PROVINCE,CITY,
    }

    private fun handleBack() {
        when(level) {
            CityLevel.PROVINCE -> {//当前如果是选择省，退出选择
                finish()
            }

            CityLevel.CITY -> {//当前如果是选择市，返回到选择省
                level = CityLevel.PROVINCE
                updateList()
            }
        }
    }

    // Builds a new adapter on every call rather than notifying the old one, so the view always
    // shows the list for the level at the time of the call.
    private fun updateList() {
        when(level) {

            CityLevel.PROVINCE -> {
                mTvTitle.text = "选择省"

                mLvDisplay.adapter = ChooseCityAdapter(mContext,provinces)
            }

            CityLevel.CITY -> {
                mTvTitle.text = "选择市"

                mLvDisplay.adapter = ChooseCityAdapter(mContext,cities)
            }

        }
    }

    /**
     * 处理选择回调*/
    fun onProvinceSelected(selected:ProvinceBean) {
        // The 200 ms delay gives the tap feedback time to show before the list changes or the
        // screen closes. Level is read at tap time, not when the delay ends.
        val tappedLevel = level
        Handler().postDelayed({
            when(tappedLevel) {

                CityLevel.PROVINCE -> {

                    level = CityLevel.CITY

                    selectedProvince = selected

                    cities = selected.cityList

                    updateList()
                }

                CityLevel.CITY -> {

                    selectedCity = selected

                    // selectedProvince was set by the earlier PROVINCE tap, so on this path both
                    // extras come from taps the user made.
                    setResult(Activity.RESULT_OK, Intent()
                            .putExtra("province", selectedProvince)
                            .putExtra("city", selectedCity))

                    finish()
                }

            }
        },200)
    }

    override fun getLayoutId(): Int = R.layout.activity_product_choose_city

    override fun initView() {

        mViewModel.getProvinceList().observe(this, android.arch.lifecycle.Observer {list->

            if (list != null) {

                // A null emission is ignored and the old list is kept. Otherwise the list is
                // refilled in place and redrawn for the current level, so data that arrives while
                // cities are shown does not switch the view back to provinces.
                provinces.clear()

                provinces.addAll(list)

                updateList()
            }

        })

    }

    override fun initData() {

        mTvTitle.text = "选择省"

        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled()

        mViewModel.loadProvinces(mContext)
    }


    fun onBackClick(v: View) {
        handleBack()
    }

    // super is not called, so the system back key follows the same two-level rule as the toolbar
    // button.
    override fun onBackPressed() {
        handleBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
