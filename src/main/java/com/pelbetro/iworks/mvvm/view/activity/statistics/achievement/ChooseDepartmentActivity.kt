/*
 * Lets the user drill down through a department hierarchy, one ChooseDepartmentFragment per level,
 * with a breadcrumb list in step with the pages. The root level is pushed once StatisticsViewModel
 * delivers department data. The public pushFragment, popToFragment and setSelectedDepartment let
 * other code open deeper levels, jump back and change the selection. Back removes one level, or
 * finishes the activity at the root. Confirm returns the selected id and name to the caller with
 * RESULT_OK. crumbs and fragmentStack grow and shrink together, and each fragment's tag equals its
 * position in both.
 */
package com.pelbetro.iworks.mvvm.view.activity.statistics.achievement

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.removeDefaultAnimator
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementDepartmentItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.ChooseDepartmentCrumbsAdapter
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.ChooseDepartmentFragment
import com.pelbetro.iworks.mvvm.viewmodel.StatisticsViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_statistics_achievement_choose_department.*
import java.util.LinkedList

class ChooseDepartmentActivity : BaseActivity() {

    private val viewModelLazy by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(StatisticsViewModel::class.java)
    }

    /**
     * Same extra key that start() writes; the default 0 counts as no department in onConfirmClick.
     */
    private val departmentIdLazy by lazy {
        intent.getIntExtra("", 0)
    }

    private val departmentNameLazy by lazy {
        intent.getStringExtra("name")
    }

    /**
     * One entry per stacked page. The adapter holds this same list, so each change must be
     * followed by notifyDataSetChanged.
     */
    private val crumbs = mutableListOf<String>()

    private val crumbAdapterLazy by lazy {
        ChooseDepartmentCrumbsAdapter(mContext, crumbs)
    }

    /**
     * The last element is the visible page; earlier ones stay added but hidden, so they keep their
     * state.
     */
    private val fragmentStack = LinkedList<ChooseDepartmentFragment>()

    /**
     * Holds the current selection: it is seeded from the intent, replaced by setSelectedDepartment
     * and returned by onConfirmClick.
     */
    private var department = AchievementDepartmentItemBean()

    override fun getLayoutId(): Int = R.layout.activity_statistics_achievement_choose_department

    override fun initView() {
        getViewModel().departmentLiveData.observe(this, Observer {
            // A null result or an empty manageDepts list pushes no page, leaving the container
            // empty.
            if (it != null && !it.manageDepts.isNullOrEmpty()) {
                pushFragment("", ChooseDepartmentFragment.newInstance(it.manageDepts))
            }
        })
    }

    override fun initData() {
        // Seeding the selection from the intent means confirming without a new choice returns the
        // department the caller passed in.
        department.id = getDepartmentId()
        department.depName = getDepartmentName()

        mLvCrumbs.initLinearLayoutManager(0).removeDefaultAnimator().adapter = getCrumbAdapter()

        val userInfo = AppManager.getInstance().userInfoLiveData.value
        // Without a logged-in user, nothing is loaded and no root page appears.
        if (userInfo != null) {

            getViewModel().loadDepartmentAchievement(mContext, userInfo.businessId, userInfo.id)

        }
    }

    fun getSelectedDepartment(): AchievementDepartmentItemBean = department

    fun setSelectedDepartment(bean: AchievementDepartmentItemBean) {
        department = bean
    }

    fun onBackClick(v:View){
        handleBack()
    }

    /**
     * Routing the system back key through handleBack makes it step up one level before it leaves
     * the activity.
     */
    override fun onBackPressed() {
        handleBack()
    }

    fun onConfirmClick(v:View){
        // Null and 0 both mean nothing is selected, so a toast is shown and the activity stays
        // open; past this check the id is non-null.
        if (department.id == null || department.id == 0) {
            ToastHelper.showToast(this, "")
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("", department.id!!).putExtra("name", department.depName))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model's state when the activity ends.
        getViewModel().clear()
    }

    private fun getViewModel() = viewModelLazy

    private fun getDepartmentId() = departmentIdLazy

    private fun getDepartmentName() = departmentNameLazy

    private fun getCrumbAdapter() = crumbAdapterLazy

    private fun handleBack() {
        if (popFragment()) {
            finish()
        }
    }

    /**
     * @return true 当前栈中不超过一个页面
     */
    private fun popFragment():Boolean {
        // With two or more pages, this removes the top page and its crumb, shows the page beneath
        // with the reverse animations and returns false. At the root it only returns true, which
        // makes handleBack finish.
        if (fragmentStack.size > 1) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_open_exit)

            transaction.remove(fragmentStack.last)
            fragmentStack.removeLast()

            transaction.show(fragmentStack.last)
            transaction.commitAllowingStateLoss()

            crumbs.removeAt(crumbs.lastIndex)
            getCrumbAdapter().notifyDataSetChanged()
        } else {
            return true
        }
        return false
    }

    fun pushFragment(name:String, fragment:ChooseDepartmentFragment, animation:Boolean = false) {
        crumbs.add(name)
        getCrumbAdapter().notifyDataSetChanged()
        mLvCrumbs.scrollToPosition(crumbs.size - 1)

        val transaction = supportFragmentManager.beginTransaction()
        if (animation) {
            transaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
        }

        // The tag is the stack size before the add, giving tags 0, 1, 2… that match the index of
        // the crumb just added.
        transaction.add(R.id.mContainer_Display, fragment, fragmentStack.size.toString())
        transaction.show(fragment)
        for (f in fragmentStack) {
            transaction.hide(f)
        }

        transaction.commitAllowingStateLoss()

        // The page is added to the stack after the hide loop, so the loop never hides the new
        // page.
        fragmentStack.add(fragment)
    }

    /**
     * Precondition: index must be the tag of a page in the stack. For example, with tags 0, 1 and
     * 2 and index 1, page 2 and crumbs[2] are removed, and page 1 is then shown and committed in
     * one transaction.
     */
    fun popToFragment(index: Int){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_open_exit)


        // Pop fragments until the one tagged with the given index is on top
        while (true) {
            val fragment = fragmentStack.last
            if (fragment.tag == index.toString()) {
                getCrumbAdapter().notifyDataSetChanged()
                mLvCrumbs.scrollToPosition(crumbs.size - 1)
                transaction.show(fragmentStack.last)
                transaction.commitAllowingStateLoss()
                return
            }

            val tag:Int
            // An untagged page is treated as tag 0, so crumbs[0] is the one removed.
            if (fragment.tag == null) {
                tag = 0
            } else {
                tag = fragment.tag!!.toInt()
            }
            crumbs.removeAt(tag)

            transaction.remove(fragment)
            fragmentStack.removeLast()
        }

    }

    companion object {

        /**
         * 跳转至此页面。
         */
        fun start(activity: AppCompatActivity, departmentId:Int?, name:String?, requestCode:Int) {
            // The caller receives the result in onActivityResult under the given requestCode.
            activity.startActivityForResult(
                    Intent(activity, ChooseDepartmentActivity::class.java)
                            .putExtra("", departmentId)
                            .putExtra("name", name),
                    requestCode)
        }

    }

}
