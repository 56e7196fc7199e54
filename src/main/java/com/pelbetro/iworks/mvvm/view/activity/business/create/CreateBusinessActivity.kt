/*
 * Form screen for creating a business. The user fills in a name through an edit dialog, a type and
 * a size through ChooseActivity (request codes 0 and 1), and an address through ChooseCityActivity
 * (code 2). onActivityResult stores each pick in a field and shows it in its label.
 * updateSubmitState enables the submit button only once all seven values are present. Submitting
 * hands the values to BusinessViewModel, whose LiveData result opens the success screen and closes
 * this one.
 */
package com.pelbetro.iworks.mvvm.view.activity.business.create

import com.alnonor.frame.extend.isEmpty
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.CityBean
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.bean.business.CreateBusinessBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseActivity
import com.pelbetro.iworks.mvvm.view.activity.ChooseCityActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.viewmodel.BusinessViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_business_create_business.*

class CreateBusinessActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, CreateBusinessActivity::class.java))
        }
    }

    private val viewModelDelegate = lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(BusinessViewModel::class.java) }
    private val mViewModel: BusinessViewModel by viewModelDelegate

    private var businessType: KeyMapBean? = null
    private var businessSize: KeyMapBean? = null

    private var country: CityBean? = null
    private var province: CityBean? = null
    private var city: CityBean? = null
    private var area: CityBean? = null

    private var editDialog: EditTextDialog? = null

    // Example: with the name, type, size and three of the four address parts set, the button stays
    // disabled until the area is also chosen.
    private fun updateSubmitState() {
        mBtnSubmit.isEnabled = !mTvName.isEmpty() && businessType != null && businessSize != null &&
                country != null && province != null && city != null && area != null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_business_create_business
    }

    override fun initData() {

    }

    override fun initView() {
        // Null values are ignored; a created business opens CreateBusinessSuccessActivity with the
        // bean and finishes this form, so the form is not left in the back stack.
        mViewModel.getCreateBusiness().observe(this, Observer<CreateBusinessBean> {
            it ?: return@Observer
            CreateBusinessSuccessActivity.start(mActivity, it)
            finish()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                // A cancelled pick returns before updateSubmitState, leaving the stored choice and
                // the button state as they were.
                if (Activity.RESULT_OK != resultCode) return
                businessType = data?.getSerializableExtra("selected") as KeyMapBean
                businessType ?: return
                mTvType.text = businessType?.codeName
            }
            1 -> {
                if (Activity.RESULT_OK != resultCode) return
                businessSize = data?.getSerializableExtra("selected") as KeyMapBean
                businessSize ?: return
                mTvScale.text = businessSize?.codeName
            }
            2 -> {
                if (Activity.RESULT_OK != resultCode) return
                // Safe casts turn a missing or wrong-typed extra into null. All four fields are
                // assigned before the check below, and the label changes only when every part is
                // present.
                country = data?.getSerializableExtra("country") as? CityBean
                province = data?.getSerializableExtra("province") as? CityBean
                city = data?.getSerializableExtra("city") as? CityBean
                area = data?.getSerializableExtra("area") as? CityBean
                if (!(country != null && province != null && city != null && area != null)) return
                // Example: province A, city B and area C give "A/B/C"; an empty area name gives
                // "A/B". The country is not shown.
                mTvAddress.text = "${province?.name}/${city?.name}${if (area?.name.isNullOrEmpty()) "" else "/${area?.name}"}"
            }
            else -> return
        }
        updateSubmitState()
    }

    fun onAddressClick(v: View) {
        // Request code 2 routes the result to the address branch of onActivityResult.
        ChooseCityActivity.start(mActivity, "", 2)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        editDialog?.dismiss()
        mViewModel.clear()
    }

    fun onNameClick(v: View) {
        editDialog = EditTextDialog(mContext).setData("", hint = "", rightTextColor = R.color.color_blue,
                leftListener = View.OnClickListener {
                    editDialog?.dismiss()
                }, rightListener = View.OnClickListener {
            val value = editDialog?.getContent()
            // Accepted names are 2 to 40 UTF-16 characters made of common CJK ideographs, ASCII
            // letters, digits, and half- or full-width parentheses. "AB(1)" passes, while "A" and
            // "A B" fail. On failure the dialog stays open.
            if (!value.isNullOrEmpty() && Regex("[\\u4e00-\\u9fa5A-Za-z0-9()（）]+").matches(value) && value.length in 2..40) {
                editDialog?.dismiss()
                mTvName.text = value
                updateSubmitState()
            } else {
                ToastHelper.showToast(this, "")
            }
        })
        editDialog?.show()
    }

    fun onScaleClick(v: View) {
        val keyMaps = AppManager.getInstance().keyMaps
        // If the key map has no businessSize entry, an empty list is used instead; request code 1
        // matches the size branch of onActivityResult.
        ChooseActivity.start(mActivity, "", (keyMaps?.get("businessSize") ?: arrayListOf()).toMutableList(), businessSize, 1)
    }

    fun onSubmitClick(v: View) {
        // Passes the label text and the codes and ids of the stored choices; any unset choice goes
        // through as null.
        mViewModel.createBusinessRequest(mContext, mTvName.getTextContent(), businessType?.code, businessSize?.code,
                country?.id, province?.id, city?.id, area?.id)
    }

    fun onTypeClick(v: View) {
        val keyMaps = AppManager.getInstance().keyMaps
        ChooseActivity.start(mActivity, "", (keyMaps?.get("businessType") ?: arrayListOf()).toMutableList(), businessType, 0)
    }
}
