/*
 * Shows the list of head banks and returns the one the user picks to the caller. initData attaches
 * the adapter to the shared bankList and asks V1ViewModel to load the names. The LiveData observer
 * registered in initView copies each non-null result into bankList and refreshes the adapter. The
 * bank passed in at launch goes to the adapter as the current selection, and selectBank sends the
 * choice back under the same "selected" key.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.BankNameBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.product.ProductChooseBankNameAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import kotlinx.android.synthetic.main.activity_product_choose_bank_name.*

class ChooseBankNameActivity : BaseActivity() {

    companion object {

        /**
         * bean may be null when nothing has been chosen yet; it is stored under the "selected"
         * extra either way.
         */
        fun start(activity: AppCompatActivity, bean: BankNameBean?, code: Int) {
            activity.startActivityForResult(
                    Intent(activity, ChooseBankNameActivity::class.java).putExtra("selected", bean),
                    code
            )
        }

    }

    // Setting the result and finishing are posted 200 ms later on a Handler bound to the calling
    // thread's looper, rather than run at once.
    fun selectBank(selected: BankNameBean) {
        /* 稍作延迟后返回选择结果 */
        Handler().postDelayed({
            setResult(Activity.RESULT_OK, Intent().putExtra("selected", selected))
            finish()
        }, 200)
    }

    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    private val mSelected: BankNameBean? by lazy {
        // The safe cast gives null when the extra is missing or of another type, so a first pick
        // starts with no preselection.
        intent.getSerializableExtra("selected") as? BankNameBean
    }

    private val bankList = mutableListOf<BankNameBean>()
    private val mAdapter: ProductChooseBankNameAdapter by lazy {
        ProductChooseBankNameAdapter(mContext, bankList, mSelected)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product_choose_bank_name
    }

    override fun initView() {
        mViewModel.getBankNameList().observe(this, Observer {
            // A null emission is ignored, so the list already shown stays in place.
            if (it != null) {
                bankList.clear()
                bankList.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().run {
            adapter = this@ChooseBankNameActivity.mAdapter
        }
        mViewModel.loadBankNames(mContext)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

}
