/*
 * Lets the user pick a bank branch: after choosing a province and city on a separate screen,
 * typing a name runs a delayed query limited to those places and to the head bank passed in the
 * launch intent. Each keystroke gives the search text to the adapter and schedules a message on
 * mHandler. When the message fires, the earlier query subscription is disposed and a new one is
 * started through V1ViewModel. The bank-union LiveData observed in initView refills the shared
 * bankUnions list and switches between the list and the no-data view. Picking a new city clears
 * that list so old results do not linger.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.BankNameBean
import com.pelbetro.iworks.bean.product.BankUnionBean
import com.pelbetro.iworks.bean.product.ProvinceBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.product.ChooseBankAddressAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_product_choose_bank_address.*

class ChooseBankAddressActivity : BaseActivity() {

    companion object {

        /**
         * Starts this screen for a result, with the head bank stored under the "bank" extra; the
         * caller later gets the same request code back.
         */
        fun start(activity: AppCompatActivity, bank: BankNameBean, code: Int) {
            activity.startActivityForResult(
                    Intent(activity, ChooseBankAddressActivity::class.java)
                            .putExtra("bank", bank),
                    code
            )
        }

    }

    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
                .get(V1ViewModel::class.java)
    }

    // Requires the "bank" extra that start puts in the intent; the hard cast throws if the extra
    // is absent.
    private val mBank: BankNameBean by lazy {
        intent.getSerializableExtra("bank") as BankNameBean
    }

    // Backing list shared with mAdapter; it is refilled in place and followed by
    // notifyDataSetChanged, so the adapter always reads this same list object.
    private val bankUnions = mutableListOf<BankUnionBean>()

    private val mAdapter: ChooseBankAddressAdapter by lazy {
        ChooseBankAddressAdapter(mContext, bankUnions)
    }

    // Runs when the typing delay ends: it disposes the previous query so only the latest search
    // stays subscribed. It then queries with the chosen province and city names (null until a city
    // is picked), the head bank and the current text.
    private val mHandler: Handler by lazy {
        Handler {
            if (it != null) {
                disposable?.dispose()
                disposable = mViewModel.queryBankUnions(
                        mContext,
                        province?.province, city?.province,
                        mBank.headBank,
                        mEtName.getTextContent()
                )
            }
            // Returning true marks the message as handled.
            true
        }
    }

    // Subscription of the most recent query, kept so the next search can cancel it.
    private var disposable: Disposable? = null

    /* 选择的省市数据 */
    private var province: ProvinceBean? = null
    private var city: ProvinceBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_product_choose_bank_address
    }

    override fun initView() {
        mViewModel.getBankUnionList().observe(this, Observer {
            // A null or empty result shows the no-data view in place of the list.
            if (it == null || it.isEmpty()) {
                bankUnions.clear()
                mAdapter.notifyDataSetChanged()
                mLvDisplay.visibility = View.GONE
                mTvNoData.visibility = View.VISIBLE
            } else {
                bankUnions.clear()
                bankUnions.addAll(it)
                mAdapter.notifyDataSetChanged()
                mLvDisplay.visibility = View.VISIBLE
                mTvNoData.visibility = View.GONE
            }
        })
        mEtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field hides both the list and the no-data view, so the area is left
                // blank instead of showing a no-results message.
                if (s == null || s.isEmpty()) {
                    bankUnions.clear()
                    mAdapter.notifyDataSetChanged()
                    mLvDisplay.visibility = View.GONE
                    mTvNoData.visibility = View.GONE
                } else {
                    mAdapter.setSearchText(s.toString())
                    // Removing the pending message before posting a new one delays the query until
                    // typing pauses for 500 ms: typing "a" then "ab" within half a second sends
                    // one query, for "ab".
                    mHandler.removeMessages(0)
                    mHandler.sendEmptyMessageDelayed(0, 500)
                }
            }
        })
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager(
                decoration = DividerItemDecoration(
                        object : DividerItemDecoration.DividerRectProvider {
                            // Adds 8 dp of space above the first row only; every other row gets a
                            // zero inset.
                            override fun getRect(position: Int): Rect {
                                return Rect(
                                        0,
                                        if (position == 0) dp2px(mContext, 8f) else 0,
                                        0,
                                        0
                                )
                            }
                        }
                )
        ).setNestedScrollingDisabled().run {
            adapter = this@ChooseBankAddressActivity.mAdapter
        }
        mTvTitle.text = mBank.headBank
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the one onCityClick passes to ChooseCityActivity.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            province = data?.getSerializableExtra("province") as ProvinceBean
            city = data?.getSerializableExtra("city") as ProvinceBean

            // Shows the pair as "province-city" and reveals the name input row.
            mTvCity.text = "${province?.province}-${city?.province}"
            mLayoutName.visibility = View.VISIBLE

            /* 入库为没有数据状态 */
            bankUnions.clear()
            mAdapter.notifyDataSetChanged()
            mLvDisplay.visibility = View.GONE
            mTvNoData.visibility = View.GONE
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCityClick(v: View) {
        ChooseCityActivity.start(mActivity!!, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

}
