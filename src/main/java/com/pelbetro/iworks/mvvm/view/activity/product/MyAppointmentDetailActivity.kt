/*
 * Shows one appointment's detail, loaded by id, inside a single container whose fragment depends
 * on the appointment's status. initData asks the view model to load the detail for the id in the
 * intent. initView observes the resulting LiveData and either updates the fragment already shown
 * or creates the right one and swaps it in. refreshDetail reloads the same id and marks the result
 * OK so the caller can react.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import android.app.Activity
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.fragment.product.MyAppointmentDetailType1Fragment
import com.pelbetro.iworks.mvvm.view.fragment.product.MyAppointmentDetailType2Fragment
import com.pelbetro.iworks.mvvm.view.fragment.product.MyAppointmentFragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel

class MyAppointmentDetailActivity : BaseActivity() {

    companion object {

        /**
         * Starting through startActivityFromFragment delivers the result to the given fragment's
         * onActivityResult rather than to the activity's.
         */
        fun startForResultFromFragment(activity:AppCompatActivity,fragment: MyAppointmentFragment,appointmentId:Int?,requestCode:Int){
            activity.startActivityFromFragment(fragment,
                    Intent(activity, MyAppointmentDetailActivity::class.java)
                            .putExtra("id", appointmentId),
                            requestCode)
        }

        fun startForResult(activity: AppCompatActivity,appointmentId: Int?,requestCode:Int) {
            activity.startActivityForResult(Intent(activity, MyAppointmentDetailActivity::class.java)
                    .putExtra("id",appointmentId),
                    requestCode)
        }

    }

    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }


    /**
     * Read once on first use; an intent without an "id" extra yields 0, which is then passed to
     * the load call.
     */
    private val mId:Int by lazy {
        intent.getIntExtra("id",0)
    }

    private var type1Fragment:MyAppointmentDetailType1Fragment? = null

    private var type2Fragment:MyAppointmentDetailType2Fragment? = null

    override fun getLayoutId(): Int = R.layout.activity_product_my_appointment_detail

    override fun initView() {

        mViewModel.getMyAppointmentProductDetail().observe(this, android.arch.lifecycle.Observer {bean->
            when(bean) {
                // A null detail is ignored, and the current fragment stays in place.
                null -> {}

                else -> {
                    // Status 0 or 1 uses the type 1 fragment; any other value, for example 2, uses
                    // the type 2 fragment.
                    when(bean.status) {
                        0,1 -> {
                            if (type1Fragment != null) {
                                type1Fragment?.setBean(bean)
                            } else {
                                type1Fragment = MyAppointmentDetailType1Fragment
                                        .newInstance(bean)
                                        .apply {
                                            // commitAllowingStateLoss lets the swap go ahead even
                                            // after the activity has saved its state, where commit
                                            // would throw; a change made then can be lost if the
                                            // activity is recreated.
                                            supportFragmentManager!!.beginTransaction().replace(R.id.mRlContainer,this).commitAllowingStateLoss()
                                        }
                                type2Fragment = null
                            }


                        }

                        else -> {
                            // If the status changes between the two groups, the other fragment is
                            // created and replaces the one shown. The old fragment's reference is
                            // cleared.
                            if (type2Fragment != null) {
                                type2Fragment?.setDetailBean(bean)
                            } else {
                                type2Fragment = MyAppointmentDetailType2Fragment
                                        .create(bean)
                                        .apply {
                                            supportFragmentManager!!.beginTransaction().replace(R.id.mRlContainer,this).commitAllowingStateLoss()                                        }
                                type1Fragment = null
                            }

                        }
                    }


                }
            }

        })

    }

    override fun initData() {

        mViewModel.loadAppointmentDetail(mContext,mId)

    }

    override fun getStatusBarColorRes(): Int  = R.color.color_light_gray

    /**
     * 刷新详情*/
    fun refreshDetail() {
        // The result is set before the reload starts, so the caller sees RESULT_OK even if the
        // reload fails.
        setResult(Activity.RESULT_OK)

        mViewModel.loadAppointmentDetail(mContext,mId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy on every destroy, including destroys caused by configuration
        // changes.
        mViewModel.clear()
    }
}
