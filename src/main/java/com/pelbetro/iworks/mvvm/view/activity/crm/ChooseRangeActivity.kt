/*
 * Lets the user pick people from an organization tree, with each tree level shown as a
 * ChooseRangeFragment stacked in one container. initData asks UserViewModel to load the current
 * user's organization, and initView's observer pushes the first level once the data arrives.
 * Fragments call back into the activity to add or remove one person or a whole subtree, and they
 * read the shared selectedBeans set through isSelected, allSelected and getSelectedCount. Back
 * presses close the search overlay first, then pop one level, and finish the activity only when
 * the root level is on top.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.fragment.crm.ChooseRangeFragment
import com.pelbetro.iworks.mvvm.view.fragment.crm.ChooseRangeSearchFragment
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import java.util.LinkedHashSet
import java.util.LinkedList

class ChooseRangeActivity : BaseActivity() {

    companion object {
        fun launch(activity: AppCompatActivity, title: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChooseRangeActivity::class.java).putExtra("title", title), requestCode)
        }
    }

    /**
     * NewInstanceFactory creates the view model reflectively, so UserViewModel must have a
     * no-argument constructor.
     */
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java) }
    private val mTitle by lazy { intent.getStringExtra("title") }

    private var searchFragment: ChooseRangeSearchFragment? = null
    private var fragmentStack: LinkedList<ChooseRangeFragment> = LinkedList()
    /**
     * The set is replaced rather than changed in place; Kotlin's set plus and minus return new
     * insertion-ordered sets, so the order of selection is kept.
     */
    private var selectedBeans: Set<OrganizationalBean> = LinkedHashSet()

    override fun getLayoutId(): Int {
        return R.layout.activity_crm_choose_range
    }

    override fun initView() {
        mViewModel.organizationList.observe(this, Observer<MutableList<OrganizationalBean>> { organizationalBeans ->
            if (organizationalBeans != null) {
                // Only the first returned bean is used as the root. Its depName, or "" if null,
                // becomes the single path entry, and its childList is shown as level 0.
                val bean = organizationalBeans[0]
                pushFragment(ChooseRangeFragment.create(mTitle, listOf(bean.depName
                        ?: ""), 0, bean.childList))
            }
        })
    }

    override fun initData() {
        val userInfo = AppManager.getInstance().userInfoLiveData.value
        // If no user info is loaded yet, nothing is requested, so no fragment is ever pushed.
        if (userInfo != null) {
            mViewModel.loadOrganizations(mContext, userInfo.businessId)
        }
    }

    /**
     * The fragment is refreshed only when the set actually changes, so adding a bean twice does
     * nothing.
     */
    fun addSelectedBean(fragment: ChooseRangeFragment?, bean: OrganizationalBean) {
        if (!isSelected(bean)) {
            selectedBeans = selectedBeans + bean
            fragment?.refreshSelection()
        }
    }

    fun removeSelectedBean(fragment: ChooseRangeFragment?, bean: OrganizationalBean) {
        if (isSelected(bean)) {
            selectedBeans = selectedBeans - bean
            fragment?.refreshSelection()
        }
    }

    /**
     * Walks the tree depth first: beans with userType 1 are added, and any other bean is a group
     * whose childList is searched; groups with null or empty children are skipped. Nested calls
     * pass isTop false. Example: for [user A, group G{user B}] with isTop true, A is added, the
     * nested call adds B and calls refreshSelection, and the outer call ends with refreshLists.
     */
    fun addSelectedList(fragment: ChooseRangeFragment?, list: List<OrganizationalBean>, isTop: Boolean = false) {
        for (bean in list) {
            if (bean.userType == 1) {
                if (!isSelected(bean)) {
                    selectedBeans = selectedBeans + bean
                }
            } else {
                if (bean.childList.isNullOrEmpty()) continue
                addSelectedList(fragment, bean.childList)
            }
        }
        if (isTop) fragment?.refreshLists() else fragment?.refreshSelection()
    }

    /**
     * Mirrors addSelectedList, removing userType 1 beans through the same recursion and refresh
     * rules.
     */
    fun removeSelectedList(fragment: ChooseRangeFragment?, list: List<OrganizationalBean>, isTop: Boolean = false) {
        for (bean in list) {
            if (bean.userType == 1) {
                if (isSelected(bean)) {
                    selectedBeans = selectedBeans - bean
                }
            } else {
                if (bean.childList.isNullOrEmpty()) continue
                removeSelectedList(fragment, bean.childList)
            }
        }
        if (isTop) fragment?.refreshLists() else fragment?.refreshSelection()
    }

    fun isSelected(bean: OrganizationalBean): Boolean {
        return selectedBeans.contains(bean)
    }

    /**
     * Returns false at the first unselected person found anywhere in the subtree. An empty list,
     * or groups with no children, count as fully selected.
     */
    fun allSelected(list: List<OrganizationalBean>): Boolean {
        for (bean in list) {
            if (bean.userType == 1) {
                if (!isSelected(bean)) return false
            } else {
                if (bean.childList.isNullOrEmpty()) continue
                if (!allSelected(bean.childList)) return false
            }
        }
        return true
    }

    fun pushFragment(fragment: ChooseRangeFragment, animation: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animation) {
            transaction.setCustomAnimations(
                    R.anim.activity_open_enter,
                    R.anim.activity_open_exit,
                    R.anim.activity_close_enter,
                    R.anim.activity_close_exit
            )
        }
        // The tag is the stack size before adding, so it equals the fragment's position;
        // popToFragment matches on it.
        transaction.add(R.id.FlContent, fragment, fragmentStack.size.toString())
        transaction.show(fragment)
        // Every earlier level is hidden, so only the new top is visible.
        for (oldFragment in fragmentStack) {
            transaction.hide(oldFragment)
        }
        transaction.commitAllowingStateLoss()
        fragmentStack.add(fragment)
    }

    /**
     * Returns true when only the root is left and nothing was popped; handleBack then finishes the
     * activity.
     */
    private fun popFragment(): Boolean {
        return if (fragmentStack.size > 1) {
            val transaction = supportFragmentManager.beginTransaction()
            // The animations are the push animations in reverse order, so going back plays the
            // close animation.
            transaction.setCustomAnimations(
                    R.anim.activity_close_enter,
                    R.anim.activity_close_exit,
                    R.anim.activity_open_enter,
                    R.anim.activity_open_exit
            )
            transaction.remove(fragmentStack.last())
            // The top is dropped from the stack before last() is read again, so the fragment shown
            // is the level below it.
            fragmentStack.removeLast()
            transaction.show(fragmentStack.last())
            transaction.commitAllowingStateLoss()
            false
        } else true
    }

    // Removes fragments until the one tagged with the given stack index is on top
    fun popToFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.activity_close_enter,
                R.anim.activity_close_exit,
                R.anim.activity_open_enter,
                R.anim.activity_open_exit
        )
        // Example: with tags 0, 1, 2 on the stack, popToFragment(1) removes tag 2 and shows tag 1,
        // all in one transaction.
        while (true) {
            val fragment = fragmentStack.last()
            if (fragment.tag == index.toString()) {
                transaction.show(fragmentStack.last())
                transaction.commitAllowingStateLoss()
                break
            } else {
                transaction.remove(fragment)
                fragmentStack.removeLast()
            }
        }
    }

    fun handleBack() {
        // searchFragment is kept after hideSearch, so visibility decides whether the overlay is
        // open.
        if (searchFragment != null && searchFragment!!.isVisible) {
            hideSearch()
        } else {
            if (popFragment()) finish()
        }
    }

    fun showSearch() {
        // A new search fragment is created each time. It is added over the stack and every level
        // is hidden beneath it.
        searchFragment = ChooseRangeSearchFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.FlContent, searchFragment!!)
        transaction.show(searchFragment!!)
        for (oldFragment in fragmentStack) {
            transaction.hide(oldFragment)
        }
        transaction.commitAllowingStateLoss()
    }

    fun hideSearch() {
        searchFragment?.resetSearch()
        val transaction = supportFragmentManager.beginTransaction()
        // Requires showSearch to have run first, because searchFragment is dereferenced with !!.
        transaction.remove(searchFragment!!)
        transaction.show(fragmentStack.last())
        transaction.commitAllowingStateLoss()
    }

    /**
     * Both read the level currently on top, so they need at least one pushed fragment.
     */
    fun getLastFragmentType() = fragmentStack.last().getRangeId()
    fun getLastFragmentList() = fragmentStack.last().getChildren()

    fun getSelectedCount(): Int {
        return selectedBeans.size
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
