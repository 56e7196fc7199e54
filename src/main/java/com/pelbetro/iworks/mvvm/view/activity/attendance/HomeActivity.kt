/*
 * Hosts the attendance home screen as four tabs: clock-in, ranking, statistics and settings. It
 * also runs the location and camera/storage permission checks for the clock-in fragment. Tabs and
 * their fragments are built in initData, and the selected index lives in currentTabIndex, which
 * survives recreation through the saved Bundle. Each permission flow starts at a public method
 * that calls the generated HomeActivityPermissionsDispatcher, which then picks the granted,
 * rationale, denied or never-ask method. Most outcomes, and every activity result, are forwarded
 * to the fragment at index 0, so ClockinFragment must stay first in the fragment list.
 */
package com.pelbetro.iworks.mvvm.view.activity.attendance

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.fragment.attendance.home.ClockinFragment
import com.pelbetro.iworks.mvvm.view.fragment.attendance.home.RankingFragment
import com.pelbetro.iworks.mvvm.view.fragment.attendance.home.SettingFragment
import com.pelbetro.iworks.mvvm.view.fragment.attendance.home.StatisticsFragment
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper.showToast
import kotlinx.android.synthetic.main.activity_attendance_home.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher generates HomeActivityPermissionsDispatcher from the annotated methods
 * below, so those methods must not be private.
 */
@RuntimePermissions
class HomeActivity : BaseActivity() {

    companion object

    /**
     * Index 0 is cast to ClockinFragment in the permission callbacks and in onActivityResult. The
     * list stays empty until setupTabs runs, so any of those calls made earlier would fail on the
     * index.
     */
    private var fragments: ArrayList<Fragment> = arrayListOf()
    /**
     * Updated when a tab is selected, written to the Bundle on save and read back in onCreate.
     */
    private var currentTabIndex: Int = 0
    /**
     * Kept as a field so onDestroy can dismiss it. Each rationale or never-ask flow for location
     * replaces it.
     */
    private var locationDialog: TextViewDialog? = null
    /**
     * Shared by the camera rationale and never-ask flows in the same way locationDialog is used
     * for location.
     */
    private var storageDialog: TextViewDialog? = null
    /**
     * Holds the argument of setCurrentTabIndex until location() runs, because the dispatcher calls
     * location() with no arguments.
     */
    private var pendingLocationValue: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_attendance_home
    }

    override fun initView() {

    }

    override fun initData() {
        setupTabs()
    }

    /**
     * Closes any permission dialog that is still showing, so it does not outlive the destroyed
     * window.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationDialog?.dismiss()
        storageDialog?.dismiss()
    }

    /**
     * Tab entities and fragments are matched by position: entry i of tabEntities labels fragment
     * i. Both lists must keep the same order and length.
     */
    private fun setupTabs() {
        val tabEntities = arrayListOf<CustomTabEntity>(
            ClockinTab(),
            RankingTab(),
            StatisticsTab(),
            SettingTab()
        )
        fragments = arrayListOf(
            ClockinFragment.newInstance(),
            RankingFragment.newInstance(),
            StatisticsFragment.newInstance(),
            SettingFragment.newInstance()
        )
        // The tab layout places the fragments into R.id.mLayoutFragment and switches between them
        // when the user picks a tab.
        mLayoutTab.setTabData(tabEntities, mActivity, R.id.mLayoutFragment, fragments)
        mLayoutTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                currentTabIndex = position
            }

        })
        // Reapplies the saved index after recreation; for example, a restored value of 2 reopens
        // the statistics tab instead of clock-in.
        mLayoutTab.currentTab = currentTabIndex
    }

    /**
     * This does not switch tabs. It stores index as the value later passed to requestLocation,
     * then starts the coarse-location check.
     */
    fun setCurrentTabIndex(index: Int) {
        pendingLocationValue = index
        HomeActivityPermissionsDispatcher.locationWithCheck(this)
    }

    /**
     * 检查位置权限
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun location() {
        (fragments[0] as ClockinFragment).requestLocation(pendingLocationValue)
    }

    /**
     * Runs when the system reports that a rationale should be shown. The dialog cannot be
     * dismissed by back or outside touch, so the request always ends through proceed or cancel.
     */
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showRationaleForLocation(request: PermissionRequest) {
        locationDialog = TextViewDialog(mContext)
            .configure(
                title = "提示",
                content = "考勤打卡功能需要定位权限,请允许开启",
                right = "允许",
                left = "取消",
                leftListener = View.OnClickListener {
                    locationDialog?.dismiss()
                    // Cancelling the request leads the dispatcher to the OnPermissionDenied method
                    // for location.
                    request.cancel()
                },
                rightListener = View.OnClickListener {
                    locationDialog?.dismiss()
                    request.proceed()
                }
            )
        locationDialog?.setCancelable(false)
        locationDialog?.setCanceledOnTouchOutside(false)
        locationDialog?.show()

    }

    /**
     * The clock-in fragment shows its no-permission state instead of locating.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showDeniedForLocation() {
        (fragments[0] as ClockinFragment).showNoPermission()
    }

    /**
     * The system will no longer prompt, so the only remaining route is the app's settings page,
     * which the right button opens.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showNeverAskForLocation() {
        (fragments[0] as ClockinFragment).showNoPermission()
        locationDialog = TextViewDialog(mContext)
            .configure(
                title = "提示",
                content = "考勤打卡功能需要定位权限,请前往设置开启",
                left = "取消",
                leftListener = View.OnClickListener {
                    locationDialog?.dismiss()
                },
                right = "前往",
                rightListener = View.OnClickListener {
                    locationDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                }
            )
        locationDialog?.setCancelable(false)
        locationDialog?.setCanceledOnTouchOutside(false)
        locationDialog?.show()
    }

    /**
     * Entry point for photo capture: it checks CAMERA and WRITE_EXTERNAL_STORAGE together, and
     * camera() runs only when both are granted.
     */
    fun requestCamera() {
        HomeActivityPermissionsDispatcher.cameraWithCheck(this)
    }

    /**
     * 检查拍照的两个权限
     */
    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun camera() {
        (fragments[0] as ClockinFragment).takePhoto()
    }

    /**
     * One dialog covers both permissions; proceed asks for them in a single request.
     */
    @OnShowRationale(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleForCamera(request: PermissionRequest) {
        storageDialog = TextViewDialog(mContext)
            .configure(
                title = "提示",
                content = "上传图片功能需要拍照和读写存储权限,请允许开启",
                right = "允许",
                left = "取消",
                leftListener = View.OnClickListener {
                    storageDialog?.dismiss()
                    request.cancel()
                },
                rightListener = View.OnClickListener {
                    storageDialog?.dismiss()
                    request.proceed()
                }
            )
        storageDialog?.setCancelable(false)
        storageDialog?.setCanceledOnTouchOutside(false)
        storageDialog?.show()
    }

    /**
     * Unlike the location flow, a denial here only shows a toast and leaves the fragment
     * unchanged.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForCamera() {
        showToast(this, "未给予权限,无法使用此功能")
    }

    /**
     * Opens the app's settings through ShareHelper, just as the location never-ask dialog does.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskForCamera() {
        storageDialog = TextViewDialog(mContext)
            .configure(
                title = "提示",
                content = "上传图片功能需要拍照和读写存储权限,请前往设置开启",
                left = "取消",
                leftListener = View.OnClickListener {
                    storageDialog?.dismiss()
                },
                right = "前往",
                rightListener = View.OnClickListener {
                    storageDialog?.dismiss()
                    ShareHelper.openAppDetailSettings(mActivity)
                }
            )
        storageDialog?.setCancelable(false)
        storageDialog?.setCanceledOnTouchOutside(false)
        storageDialog?.show()
    }

    /**
     * Every result is passed to the clock-in fragment whatever the requestCode, so that fragment
     * must ignore codes it does not own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        (fragments[0] as ClockinFragment).onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * The index is read before super.onCreate, so it is already set when setupTabs later assigns
     * mLayoutTab.currentTab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt("tabIndex", 0)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The dispatcher uses requestCode to decide whether the location or the camera flow
        // answered, then calls the matching granted, denied or never-ask method.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The key "tabIndex" must match the one read in onCreate.
        outState?.putInt("tabIndex", currentTabIndex)
    }

    /**
     * Supplies the title and the selected and unselected icons for the first tab. The other tab
     * classes follow the same pattern, and their positions come from the list in setupTabs.
     */
    internal class ClockinTab : CustomTabEntity {

        override fun getTabTitle(): String {
            return "打卡"
        }

        override fun getTabSelectedIcon(): Int {
            return R.drawable.ic_attendance_clockin_selected
        }

        override fun getTabUnselectedIcon(): Int {
            return R.drawable.ic_attendance_clockin_normal
        }

    }

    internal class SettingTab : CustomTabEntity {

        override fun getTabTitle(): String {
            return "设置"
        }

        override fun getTabSelectedIcon(): Int {
            return R.drawable.ic_attendance_setting_selected
        }

        override fun getTabUnselectedIcon(): Int {
            return R.drawable.ic_attendance_setting_normal
        }

    }

    internal class StatisticsTab : CustomTabEntity {

        override fun getTabTitle(): String {
            return "统计"
        }

        override fun getTabSelectedIcon(): Int {
            return R.drawable.ic_attendance_statistics_selected
        }

        override fun getTabUnselectedIcon(): Int {
            return R.drawable.ic_attendance_statistics_normal
        }

    }

    internal class RankingTab : CustomTabEntity {

        override fun getTabTitle(): String {
            return "排行"
        }

        override fun getTabSelectedIcon(): Int {
            return R.drawable.ic_attendance_ranking_selected
        }

        override fun getTabUnselectedIcon(): Int {
            return R.drawable.ic_attendance_ranking_normal
        }

    }
}
