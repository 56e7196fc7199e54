/*
 * Shows one customer's stored details, read-only, with an edit shortcut. The activity is started
 * for a result with a customer id, asks V1ViewModel to load that customer, and observes the
 * resulting LiveData. On each emission it rebuilds four row lists: basic, family, cars and
 * remarks. Empty sections are hidden. Coded fields are turned into labels through small key
 * tables. Editing goes through CustomerEditInfoActivity with request code 0; a successful edit
 * reloads the data and marks this activity's own result as OK.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.bean.customer.CustomerInfoItemBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerDetailCarAdapter
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerInfoAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_customer_info.*

import org.json.JSONArray

class CustomerInfoActivity: BaseActivity() {

    companion object Launcher {
        /**
         * The id is boxed as a Serializable extra, so a null id is stored as a null value.
         * getIntExtra then falls back to 0.
         */
        fun create(activity: AppCompatActivity, id: Int?, requestCode: Int) {
            val intent = Intent(activity, CustomerInfoActivity::class.java)
                .putExtra("id", id as Serializable?)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * NewInstanceFactory builds V1ViewModel through its no-argument constructor, scoped to this
     * activity.
     */
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }
    /**
     * Lazy, so the intent is read only on first use. A missing or null id yields 0.
     */
    private val mId: Int by lazy { intent.getIntExtra("id", 0) }

    /**
     * Each code table is matched by comparing its string code with the customer field rendered by
     * string interpolation. For example, sex 1 becomes "1" and matches the second entry. A null
     * field renders as "null" and an unknown code matches nothing, so the row is skipped.
     */
    private val mSexs: List<KeyMapBean> by lazy {
        mutableListOf(
            KeyMapBean("0", "男"),
            KeyMapBean("1", "女")
        )
    }

    private val mMarriages: List<KeyMapBean> by lazy {
        mutableListOf(
            KeyMapBean("1", "未婚"),
            KeyMapBean("2", "已婚"),
            KeyMapBean("3", "离异")
        )
    }

    private val mEducations: List<KeyMapBean> by lazy {
        mutableListOf(
            KeyMapBean("1", "研究生及以上"),
            KeyMapBean("2", "大学本科"),
            KeyMapBean("3", "专科及以下")
        )
    }

    private val mPoliticCountenances: List<KeyMapBean> by lazy {
        mutableListOf(
            KeyMapBean("1", "党员"),
            KeyMapBean("2", "团员"),
            KeyMapBean("3", "群众"),
            KeyMapBean("4", "其他")
        )
    }

    private val mHealths: List<KeyMapBean> by lazy {
        mutableListOf(
            KeyMapBean("1", "良好"),
            KeyMapBean("2", "一般"),
            KeyMapBean("3", "疾病")
        )
    }

    private val mHaves: List<KeyMapBean> by lazy {
        mutableListOf(
            KeyMapBean("1", "有"),
            KeyMapBean("2", "没有")
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_info
    }

    override fun initView() {
        // Every emission rebuilds fresh lists and new adapters. A reload after editing therefore
        // replaces the rows instead of appending to them.
        mViewModel.getCustomerInfo().observe(this, Observer {
            if (it == null) return@Observer

            // 基本信息
            val infos = mutableListOf<CustomerInfoItemBean>()
            // Text fields get a row only when they are neither null nor empty.
            it.customerName?.let { value ->
                if (value.isNotEmpty())
                    infos.add(CustomerInfoItemBean("姓名", value))
            }
            mSexs.firstOrNull { item -> item.code == "${it.sex}" }?.let { value ->
                infos.add(CustomerInfoItemBean("性别", value.codeName ?: ""))
            }
            it.phone?.let { value ->
                if (value.isNotEmpty())
                    infos.add(CustomerInfoItemBean("手机", value))
            }
            it.idcard?.let { value ->
                if (value.isNotEmpty())
                    infos.add(CustomerInfoItemBean("身份证号", value))
            }
            // A birthday of 0 is treated as unset. Any other value is formatted as yyyy-MM-dd by
            // DateUtils.
            it.birthday?.let { value ->
                if (value != 0L)
                    infos.add(CustomerInfoItemBean("生日", DateUtils.format(value, "yyyy-MM-dd")))
            }
            it.bankCardNum?.let { value ->
                if (value.isNotEmpty())
                    infos.add(CustomerInfoItemBean("银行卡号", value))
            }
            if (it.provinceName != null) {
                // Only provinceName gates this row. For example, province A, city B and an empty
                // area give "A/B"; adding area C gives "A/B/C".
                val value = "${it.provinceName}/${it.cityName}${if (it.areaName.isNullOrEmpty()) "" else "/${it.areaName}"}"
                infos.add(CustomerInfoItemBean("地区", value))
            }
            it.address?.let { value ->
                if (value.isNotEmpty())
                    infos.add(CustomerInfoItemBean("地址", value))
            }
            it.industry?.let { value ->
                if (value.isNotEmpty())
                    infos.add(CustomerInfoItemBean("行业", value))
            }
            mMarriages.firstOrNull { item -> item.code == "${it.isMarry}" }?.let { value ->
                infos.add(CustomerInfoItemBean("婚姻状况", value.codeName ?: ""))
            }
            mEducations.firstOrNull { item -> item.code == "${it.education}" }?.let { value ->
                infos.add(CustomerInfoItemBean("学历状况", value.codeName ?: ""))
            }
            mPoliticCountenances.firstOrNull { item -> item.code == "${it.politicalOutlook}" }?.let { value ->
                infos.add(CustomerInfoItemBean("政治面貌", value.codeName ?: ""))
            }
            it.interest?.let { value ->
                if (value.isNotEmpty())
                    infos.add(CustomerInfoItemBean("兴趣爱好", value))
            }

            mLvBase.initLinearLayoutManager().setNestedScrollingDisabled().apply {
                adapter = CustomerInfoAdapter(mContext, infos)
            }

            // 家庭信息
            val families = mutableListOf<CustomerInfoItemBean>()
            it.spouseName?.let { value ->
                if (value.isNotEmpty())
                    families.add(CustomerInfoItemBean("配偶姓名", value))
            }
            // Ages of 0 are treated as unset and are shown as plain numbers when present.
            it.spouseAge?.let { value ->
                if (value != 0)
                    families.add(CustomerInfoItemBean("配偶年龄", "$value"))
            }
            // isParent uses the two-entry table, so only codes 1 and 2 produce a row.
            mHaves.firstOrNull { item -> item.code == "${it.isParent}" }?.let { value ->
                families.add(CustomerInfoItemBean("有无子女", value.codeName ?: ""))
            }
            it.fatherAge?.let { value ->
                if (value != 0)
                    families.add(CustomerInfoItemBean("父亲年龄", "$value"))
            }
            mHealths.firstOrNull { item -> item.code == "${it.fatherPhysicalState}" }?.let { value ->
                families.add(CustomerInfoItemBean("父亲身体状况", value.codeName ?: ""))
            }
            it.motherAge?.let { value ->
                if (value != 0)
                    families.add(CustomerInfoItemBean("母亲年龄", "$value"))
            }
            mHealths.firstOrNull { item -> item.code == "${it.motherPhysicalState}" }?.let { value ->
                families.add(CustomerInfoItemBean("母亲身体状况", value.codeName ?: ""))
            }
            // The whole family block is hidden when none of its fields produced a row.
            mLayoutFamily.visibility = if (families.isEmpty()) View.GONE else View.VISIBLE
            mLvFamily.initLinearLayoutManager().setNestedScrollingDisabled().apply {
                adapter = CustomerInfoAdapter(mContext, families)
            }
            val cars = mutableListOf<String>()
            // cars holds a JSON array text, and each element is read with optString. An exception
            // from a malformed string is swallowed, which leaves the list empty, so the car list
            // is hidden.
            it.cars?.let { value ->
                try {
                    val json = JSONArray(value)
                    val size = json.length()
                    for (idx in 0 until size) {
                        cars.add(json.optString(idx))
                    }
                }catch (e: Exception) {}
            }
            mLvCar.visibility = if (cars.isEmpty()) View.GONE else View.VISIBLE
            mLvCar.initLinearLayoutManager().setNestedScrollingDisabled().apply {
                adapter = CustomerDetailCarAdapter(mContext, cars, false)
            }
            val others = mutableListOf<CustomerInfoItemBean>()
            it.mark?.let { value ->
                if (value.isNotEmpty())
                    others.add(CustomerInfoItemBean("备注", value))
            }
            mLvOther.visibility = if (others.isEmpty()) View.GONE else View.VISIBLE
            mLvOther.initLinearLayoutManager().setNestedScrollingDisabled().apply {
                adapter = CustomerInfoAdapter(mContext, others)
            }

            // The outer block stays visible while either cars or the remark has content. Each
            // inner list hides on its own.
            mLayoutOther.visibility = if (cars.isEmpty() && others.isEmpty()) View.GONE else View.VISIBLE
        })
    }

    override fun initData() {
        // Loads the customer for mId. The observer registered in initView renders the result.
        mViewModel.loadCustomerInfo(mContext, mId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the one passed by onEditClick. Setting RESULT_OK here tells this
        // activity's own caller that the customer changed, and the reload refreshes the screen
        // through the same observer.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            mViewModel.loadCustomerInfo(mContext, mId)
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy so the view model is released once the activity is torn down.
        mViewModel.clear()
    }

    fun onEditClick(view: View) {
        // Takes the last loaded value. Before the first load finishes it is null, and the tap does
        // nothing.
        val bean = mViewModel.getCustomerInfo().value
        if (bean != null) {
            CustomerEditInfoActivity.start(mActivity, bean, 0)
        }
    }
}
