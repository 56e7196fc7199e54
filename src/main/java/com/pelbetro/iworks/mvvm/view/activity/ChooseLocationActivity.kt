/*
 * Asks for location permission through ChooseLocationActivityPermissionsDispatcher, then starts a
 * client from BackgroundLocationManager whose listener fills the list the adapter shows. Each
 * successful fix replaces that list and stores the fix's coordinates. Confirming takes the
 * adapter's selected entry, and onDestroy stops and releases the client.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.PoiItem
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.BackgroundLocationManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.ChooseLocationAdapter
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_choose_location.*
import permissions.dispatcher.PermissionRequest

/**
 * Picks the place a follow-up record is written at: locates once through AMap and lists the fix's
 * address; confirming returns the chosen entry as `title` with the fix's `latitude` and `longitude`.
 */
class ChooseLocationActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChooseLocationActivity::class.java), requestCode)
        }
    }

    /**
     * The adapter is built over this same list, so rows change only by editing it and then calling
     * notifyDataSetChanged.
     */
    private val locations = mutableListOf<PoiItem>()
    private val mAdapter by lazy { ChooseLocationAdapter(mContext, locations) }
    private var locationClient: AMapLocationClient? = null
    /**
     * Written together with the list entries, so the coordinates returned belong to the fix those
     * entries were built from.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var dialog: TextViewDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_choose_location

    override fun initView() {
        mLvDisplay.initLinearLayoutManager().adapter = mAdapter
    }

    override fun initData() {
        ChooseLocationActivityPermissionsDispatcher.locationWithCheck(this)
    }

    fun startLocation() {
        // The client is kept so onDestroy can stop it. errorCode 0 is AMap's success code; any
        // other code only shows a toast and leaves the earlier entries in place.
        locationClient = BackgroundLocationManager.getInstance().startLocation(applicationContext, com.amap.api.location.AMapLocationListener {
            if (it != null && it.errorCode == 0) {
                latitude = it.latitude
                longitude = it.longitude
                // Clearing first makes a later fix replace the entries instead of appending. The
                // list ends with one entry, or two when poiName is non-empty.
                locations.clear()
                // The fix itself comes first; its point of interest, when AMap names one, follows.
                locations.add(PoiItem(it.address, it.address))
                if (!it.poiName.isNullOrEmpty()) locations.add(PoiItem(it.poiName, it.address))
                mAdapter.notifyDataSetChanged()
            } else {
                ToastHelper.showToast(mContext, "定位失败")
            }
        })
    }

    /**
     * The dialog cannot be cancelled, so only a button settles the request: 取消 cancels it, 允许
     * proceeds with it.
     */
    fun showRationale(request: PermissionRequest) {
        dialog = TextViewDialog(mContext).configure("提示", "选择所在位置需要定位权限,请允许开启",
                left = "取消", right = "允许",
                leftListener = View.OnClickListener {
                    dialog?.dismiss()
                    request.cancel()
                },
                rightListener = View.OnClickListener {
                    dialog?.dismiss()
                    request.proceed()
                })
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * 前往 opens the app's settings page through ShareHelper; 取消 only closes the dialog and leaves
     * location unstarted.
     */
    fun showGoToSettingsDialog() {
        dialog = TextViewDialog(mContext).configure("提示", "选择所在位置需要定位权限,请前往设置开启",
                left = "取消", right = "前往",
                leftListener = View.OnClickListener { dialog?.dismiss() },
                rightListener = View.OnClickListener {
                    dialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                })
        dialog?.setCancelable(false)
        dialog?.show()
    }

    fun showPermissionDenied() {
        ToastHelper.showToast(mContext, "没有定位权限")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The dispatcher needs the grant results to go on to the path waiting on this request.
        ChooseLocationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onConfirmClick(v: View) {
        val item = mAdapter.getSelectedItem()
        // With nothing selected, the screen stays open with a toast. This includes the time before
        // the first fix, when the list is still empty.
        if (item == null) {
            ToastHelper.showToast(mContext, "请选择所在位置")
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("title", item.title)
                .putExtra("latitude", latitude).putExtra("longitude", longitude))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // locationClient is still null if location never started, and then both calls are skipped.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
    }
}
