/*
 * Shows a department's clock-in details as a stack of DepartmentDetailFragment pages in one
 * container, built from intent extras. fragmentStack mirrors the fragment manager: each added
 * fragment is tagged with the stack size at that moment, so tags run "0", "1", "2" from the
 * bottom, and only the top page is shown. addFragment pushes, while popFragment and popToLevel
 * remove from the top. The back button pops until one page remains, then finishes.
 */
package com.pelbetro.iworks.mvvm.view.activity.statistics.clockin

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.DepartmentDetailFragment
import java.util.LinkedList

class DepartmentDetailActivity : BaseActivity() {
    /**
     * Extras are read lazily on first use; a missing id or time falls back to 0.
     */
    private val mId by lazy { intent.getIntExtra("id", 0) }

    private val isDay by lazy { intent.getBooleanExtra("isDay", false) }

    private val mTitle by lazy { intent.getStringExtra("title") }

    private val mTime by lazy { intent.getLongExtra("time", 0L) }

    private val fragmentStack = LinkedList<DepartmentDetailFragment>()

    /**
     * Pops the top fragment; returns true when there is no more fragment to pop.
     */
    private fun popFragment(): Boolean {
        // The bottom page is never popped here; with one entry left the caller gets true and
        // finishes instead.
        if (fragmentStack.size > 1) {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit,
                        R.anim.activity_open_enter, R.anim.activity_open_exit)
                remove(fragmentStack.last())
                fragmentStack.removeLast()
                // fragmentStack has already dropped its top, so this shows the page that was
                // beneath it.
                show(fragmentStack.last)
                commitAllowingStateLoss()
            }
            return false
        }
        return true
    }

    fun addFragment(fragment: DepartmentDetailFragment, isOpening: Boolean) {
        supportFragmentManager.beginTransaction().apply {
            if (isOpening) setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                    R.anim.activity_close_enter, R.anim.activity_close_exit)
            // The tag is the index this fragment takes, e.g. "1" when one page is already stacked;
            // popToLevel matches on these tags.
            add(R.id.mItContainer, fragment, fragmentStack.size.toString())
            show(fragment)
            // Runs before the new fragment joins fragmentStack, so only the older pages are
            // hidden.
            fragmentStack.forEach {
                hide(it)
            }
            commitAllowingStateLoss()
            fragmentStack.add(fragment)
        }
    }

    /**
     * Pops fragments until the one tagged (level - 1) is on top; level 0 finishes the activity.
     */
    fun popToLevel(level: Int) {
        if (level == 0) finish()
        else {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit,
                        R.anim.activity_open_enter, R.anim.activity_open_exit)
                while (true) {
                    // Expects a fragment tagged level - 1 on the stack; popToLevel(2) removes
                    // pages until the one tagged "1" is on top, leaving two.
                    if (fragmentStack.last().tag == (level - 1).toString()) break
                    remove(fragmentStack.last())
                    fragmentStack.removeLast()
                }
                show(fragmentStack.last)
                commitAllowingStateLoss()
            }
        }
    }

    companion object {
        fun start(activity: AppCompatActivity, id: Int?, isDay: Boolean, title: String, time: Long) =
                activity.startActivity(Intent(activity, DepartmentDetailActivity::class.java).apply {
                    putExtra("id", id)
                    putExtra("isDay", isDay)
                    putExtra("title", title)
                    putExtra("time", time)
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_statistics_clockin_department_detail
    }

    override fun initData() {

    }

    override fun initView() {
        // The first page is added without the opening animation.
        addFragment(DepartmentDetailFragment.newInstance(mId, isDay, mTitle,
                mTime, mutableListOf("全部", mTitle)), false)
    }

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    fun popOrFinish() {
        if (popFragment()) finish()
    }

    /**
     * Does not call super, so back pops pages first and finishes only from the bottom page.
     */
    override fun onBackPressed() {
        popOrFinish()
    }
}
