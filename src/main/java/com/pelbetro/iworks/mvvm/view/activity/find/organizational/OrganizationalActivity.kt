/*
 * Shows an organization tree as a stack of OrganizationalFragment pages in one container, with a
 * search page that can be laid over them. The isDepartment extra decides whether initData asks
 * UserViewModel for the user's department or for the whole business; the organizationList observer
 * then pushes the root page. addFragment pushes later pages, and popToFragment, removeTopFragment
 * and back presses pop them, keeping only the top page shown. getCurrentCount and getCurrentBeans
 * read the top page, so they need at least one page pushed.
 */
package com.pelbetro.iworks.mvvm.view.activity.find.organizational

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.fragment.find.organizational.OrganizationalFragment
import com.pelbetro.iworks.mvvm.view.fragment.find.organizational.SearchFragment
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import java.util.LinkedList

class OrganizationalActivity : BaseActivity() {

    companion object {
        /**
         * isDepartment picks the department-only tree over the whole-business tree; it defaults to
         * the whole business.
         */
        fun startActivity(activity: AppCompatActivity, isDepartment: Boolean = false) {
            activity.startActivity(
                    Intent(activity, OrganizationalActivity::class.java).apply {
                        putExtra("isDepartment", isDepartment)
                    }
            )
        }
    }

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java) }
    /**
     * Pages in push order with the root at the head; the search page is never added here.
     */
    private var fragmentStack = LinkedList<OrganizationalFragment>()
    private var searchFragment: SearchFragment? = null
    private val isDepartment by lazy { intent.getBooleanExtra("isDepartment", false) }

    override fun getLayoutId() = R.layout.activity_find_organizational

    override fun initView() {
        mViewModel.organizationList.observe(this, Observer {
            if (it != null) {
                if (isDepartment) {
                    // department may be null, so empty text stands in for it below.
                    AppManager.getInstance().userInfoLiveData.value?.department.let { department ->
                        var count = 0
                        // Entries with userType 1 count as one person, and all others add their
                        // userCount, with null counting as 0. For example, a type-1 entry plus an
                        // entry with userCount 5 gives 6.
                        it.forEach {
                            if (it.userType != null && it.userType == 1) {
                                count++
                            } else {
                                count += it.userCount ?: 0
                            }
                        }
                        addFragment(OrganizationalFragment.newInstance(department
                                ?: "", count, mutableListOf(department ?: ""), 0, it))
                    }
                } else {
                    // Only the first top-level entry is shown, and an empty list adds no page.
                    it.firstOrNull()?.let {
                        // The title is fixed; the top entry supplies the count, the single path
                        // element and the children.
                        addFragment(OrganizationalFragment.newInstance("组织架构", it.userCount, mutableListOf(it.depName
                                ?: ""), 0, it.childList))
                    }
                }
            }
        })
    }

    override fun initData() {
        // Nothing loads and no page appears if no user info is held yet.
        AppManager.getInstance().userInfoLiveData.value?.let {
            if (isDepartment) {
                mViewModel.loadDepartmentOrganizations(mContext, it.depId, it.businessId)
            } else {
                mViewModel.loadOrganizations(mContext, it.businessId)
            }
        }
    }

    fun addFragment(fragment: OrganizationalFragment, isAnim: Boolean = false) {
        supportFragmentManager.beginTransaction().apply {
            if (isAnim) setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
            // The tag is the stack size before the push, so the root is "0" and the next page is
            // "1"; popToFragment matches on these tags.
            add(R.id.mFlFragmentContainer, fragment, fragmentStack.size.toString())
            show(fragment)
            fragmentStack.forEach {
                hide(it)
            }
            commitAllowingStateLoss()
            // The list changes at once, even though the commit runs later.
            fragmentStack.add(fragment)
        }
    }

    /**
     * 回退到标签为 id 的页面
     */
    fun popToFragment(id: Int) {

        supportFragmentManager.beginTransaction().apply {
            // The animations are the reverse of addFragment's, so popping plays the closing
            // animations.
            setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_open_exit)
            // id must be the tag of a page in the stack. Pages are removed from the top until that
            // tag is found; with tags 0,1,2, popToFragment(0) removes 2 and 1 and shows 0.
            while (true) {
                val f = fragmentStack.last()
                if (f.tag == id.toString()) {
                    show(fragmentStack.last)
                    commitAllowingStateLoss()
                    break
                } else {
                    remove(f)
                    fragmentStack.removeLast()
                }

            }
        }
    }

    /**
     * Returns true when at most the root is left, telling goBack to finish. Otherwise it drops the
     * top page, shows the one beneath it and returns false.
     */
    private fun removeTopFragment(): Boolean {
        return if (fragmentStack.size > 1) {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_open_exit)
                remove(fragmentStack.last())
                fragmentStack.removeLast()
                show(fragmentStack.last)
                commitAllowingStateLoss()
            }.run {
                false
            }
        } else {
            true
        }
    }

    fun goBack() {

        // A visible search page is closed first and the activity stays open. searchFragment stays
        // set after hideSearch, so visibility is checked rather than null.
        val isFinish = if (searchFragment != null && searchFragment?.isVisible!!) {
            hideSearch()
            false
        } else {
            removeTopFragment()
        }
        if (isFinish) {
            finish()
        }
    }

    /**
     * 打开搜索页面
     */
    fun showSearch() {
        // A new search page is made on each call. It is untagged and kept out of fragmentStack, so
        // the pop methods never touch it.
        searchFragment = SearchFragment.newInstance()
        supportFragmentManager.beginTransaction().apply {
            add(R.id.mFlFragmentContainer, searchFragment!!)
            show(searchFragment!!)
            fragmentStack.forEach {
                hide(it)
            }
            commitAllowingStateLoss()
        }
    }

    /**
     * 隐藏搜索页面，回到上一页
     */
    fun hideSearch() {
        // Needs showSearch to have run first, since searchFragment is unwrapped with !!.
        searchFragment?.resetSearch()
        supportFragmentManager.beginTransaction().apply {
            remove(searchFragment!!)
            show(fragmentStack.last)
            commitAllowingStateLoss()
        }
    }

    /**
     * 获取当前页面组织架构id
     */
    fun getCurrentCount() = fragmentStack.last.getFragmentId()

    /**
     * Children of the top page; fails if no page has been pushed.
     */
    fun getCurrentBeans() = fragmentStack.last.getChildren()

    override fun onBackPressed() {
        // Back steps out of search or pops a page before the activity closes.
        goBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
