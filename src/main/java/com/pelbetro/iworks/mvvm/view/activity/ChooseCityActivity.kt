/*
 * Lets the user pick a place by drilling down a region tree (province, then city, then district)
 * and returns the chosen nodes to the caller through setResult. The view model's cityList delivers
 * the tree. Its first entry becomes the country, and that entry's children become the provinces.
 * The level field records the current depth. selectCity moves it forward after a short delay,
 * goBack moves it back or closes the screen, and updateView redraws the breadcrumb header and the
 * one list for the current level.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.CityBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.ChooseCityAdapter
import com.pelbetro.iworks.mvvm.viewmodel.CommonViewModel
import com.pelbetro.iworks.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_choose_city.*

class ChooseCityActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Opens this screen for a result under requestCode. A successful result carries the extras
         * country, province, city and area. The isCity extra is not set here, so screens opened
         * this way always reach the district step when a city has children.
         */
        fun start(activity: AppCompatActivity, title: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChooseCityActivity::class.java)
                    .putExtra("title", title), requestCode)
        }
    }

    // NewInstanceFactory builds CommonViewModel through its no-argument constructor, scoped to
    // this activity.
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(CommonViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_choose_city

    override fun initView() {
        // Only a non-empty list changes state. Later entries in the list are ignored, because only
        // the first entry's children are shown.
        mViewModel.cityList.observe(this, Observer<List<CityBean>> {
            if (!it.isNullOrEmpty()) {
                country = it[0]
                provinces = country!!.childList
                updateView()
            }
        })
    }

    // The list load started here is answered through the observer registered in initView.
    override fun initData() {
        mTvTitle.text = mTitle
        mLvDisplay.initLinearLayoutManager()
                .setNestedScrollingDisabled()
        mViewModel.loadCityList(mContext)
    }

    private enum class AreaLevel { PROVINCE, CITY, AREA }

    // The nodes picked so far. goBack leaves them in place, and selectCity overwrites them as the
    // user moves forward again.
    private var country: CityBean? = null
    private var province: CityBean? = null
    private var city: CityBean? = null
    private var area: CityBean? = null
    private var level = AreaLevel.PROVINCE
    // Read from the intent on first use. When true, a city pick ends the selection without a
    // district step.
    private val isCity by lazy { intent.getBooleanExtra("isCity", false) }
    private val mTitle by lazy { intent.getStringExtra("title") }
    // cities and areas are replaced by the childList of the chosen node, so each list always
    // belongs to the latest pick.
    private var provinces = mutableListOf<CityBean>()
    private var cities = mutableListOf<CityBean>()
    private var areas = mutableListOf<CityBean>()

    // Only the level changes here, and the lists stay as they are. For example, going back from
    // AREA shows the same province's cities again.
    private fun goBack() {
        when (level) {
            AreaLevel.PROVINCE -> {
                finish()
            }
            AreaLevel.CITY -> {
                level = AreaLevel.PROVINCE
                updateView()
            }
            AreaLevel.AREA -> {
                level = AreaLevel.CITY
                updateView()
            }
        }
    }

    // Scrolls to the top and rebuilds the header for the level. Each call makes a new adapter over
    // that level's list.
    private fun updateView() {
        mSvScroll.scrollTo(0, 0)
        val lv: RecyclerView
        val adapter: ChooseCityAdapter
        when (level) {
            ChooseCityActivity.AreaLevel.PROVINCE -> {
                mLayoutChoose.visibility = View.GONE
                mLayoutProvice.visibility = View.GONE
                mLayoutCity.visibility = View.GONE
                mLayoutArea.visibility = View.GONE
                mVLine.visibility = View.GONE
                mTvChooseTitle.text = ""
                lv = mLvDisplay
                adapter = ChooseCityAdapter(mContext, provinces)
            }
            ChooseCityActivity.AreaLevel.CITY -> {
                // At CITY the first dot is blue and the second grey, and the city label is blank
                // and blue as a prompt for the next pick.
                mLayoutChoose.visibility = View.VISIBLE
                mLayoutProvice.visibility = View.VISIBLE
                mLayoutCity.visibility = View.VISIBLE
                mLayoutArea.visibility = View.GONE
                mVLine.visibility = View.VISIBLE
                mTvProvince.text = province?.name
                mVPoint1.setBackgroundResource(R.drawable.bg_city_blue_point)
                mVLine1.visibility = View.VISIBLE
                mVLine1.setBackgroundColor(DimensionUtils.parseColor(this@ChooseCityActivity, "#E5E5E5"))
                mVPoint2.setBackgroundResource(R.drawable.bg_city_gray_point)
                mVLine2.visibility = View.VISIBLE
                mVLine2.setBackgroundColor(DimensionUtils.parseColor(this@ChooseCityActivity, "#E5E5E5"))
                mVLine3.visibility = View.INVISIBLE
                mTvCity.text = ""
                mTvCity.setTextColor(DimensionUtils.getColor(this@ChooseCityActivity,
                        R.color.color_blue))
                mTvChooseTitle.text = ""
                lv = mLvDisplay
                adapter = ChooseCityAdapter(mContext, cities)
            }
            ChooseCityActivity.AreaLevel.AREA -> {
                // At AREA both dots and both lines are blue, the city name appears in normal text
                // colour, and the third line shows grey.
                mLayoutChoose.visibility = View.VISIBLE
                mLayoutProvice.visibility = View.VISIBLE
                mLayoutCity.visibility = View.VISIBLE
                mLayoutArea.visibility = View.VISIBLE
                mVLine.visibility = View.VISIBLE
                mTvProvince.text = province?.name
                mVPoint1.setBackgroundResource(R.drawable.bg_city_blue_point)
                mVLine1.visibility = View.VISIBLE
                mVLine1.setBackgroundColor(DimensionUtils.getColor(this,
                        R.color.color_blue))
                mVPoint2.setBackgroundResource(R.drawable.bg_city_blue_point)
                mVLine2.visibility = View.VISIBLE
                mVLine2.setBackgroundColor(DimensionUtils.getColor(this,
                        R.color.color_blue))
                mVLine3.visibility = View.VISIBLE
                mVLine3.setBackgroundColor(DimensionUtils.parseColor(this@ChooseCityActivity, "#E5E5E5"))
                mTvCity.text = city?.name
                mTvCity.setTextColor(DimensionUtils.getColor(this@ChooseCityActivity, R.color
                        .color_text_1))
                mTvChooseTitle.text = ""
                lv = mLvDisplay
                adapter = ChooseCityAdapter(mContext, areas)
            }
            else -> return
        }
        lv.adapter = adapter
    }

    fun selectCity(selected: CityBean) {
        // Level is read at tap time, not when the delay ends.
        val tappedLevel = level
        // Handler() posts to the looper of the calling thread. Every pick takes effect 200 ms
        // later.
        Handler().postDelayed({
            when (tappedLevel) {
                ChooseCityActivity.AreaLevel.PROVINCE -> {
                    level = AreaLevel.CITY
                    province = selected
                    cities = selected.childList
                    updateView()
                    return@postDelayed
                }
                ChooseCityActivity.AreaLevel.CITY -> {
                    level = AreaLevel.AREA
                    city = selected
                    areas = selected.childList
                    // Without a district level the selection ends here with an empty area
                    if (isCity || areas.isNullOrEmpty()) {
                        area = CityBean()
                    } else {
                        updateView()
                        return@postDelayed
                    }
                }
                ChooseCityActivity.AreaLevel.AREA -> {
                    area = selected
                }
                else -> return@postDelayed
            }
            // Reached only from a district pick, or from a city pick that ends the selection.
            // Province and city are always set by then.
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("country", country)
                    .putExtra("province", province)
                    .putExtra("city", city)
                    .putExtra("area", area)
            )
            finish()
        }, 200)
    }

    // Acts the same as the system back key.
    fun onBackClick(v: View) {
        goBack()
    }

    // super is not called, so back steps up one level. The screen only closes from PROVINCE.
    override fun onBackPressed() {
        goBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy(), so the view model is cleared as the screen is destroyed.
        mViewModel.clear()
    }
}
