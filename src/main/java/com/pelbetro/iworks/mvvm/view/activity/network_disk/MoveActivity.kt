/*
 * Lets the user browse to a destination folder for one file or folder, using a stack of
 * MoveFragment pages, and then submits the move. pushFragment, popFragment and popToFragment keep
 * fragmentStack and the fragment manager in step, with only the top page shown. onMoveClick sends
 * the top page's currentFolderId to NetworkDiskViewModel.deleteFiles. The initView observer reacts
 * to deleteFilesSuccess by posting a PagingBean on EventBus and closing.
 */
package com.pelbetro.iworks.mvvm.view.activity.network_disk

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.c.a.PagingBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.fragment.network_disk.MoveFragment
import com.pelbetro.iworks.mvvm.viewmodel.NetworkDiskViewModel
import com.pelbetro.iworks.d.ToastHelper
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.LinkedList

class MoveActivity : BaseActivity() {

    companion object {

        fun start(activity: AppCompatActivity,
                  oldFolderId: Int?,
                  folderId: Int?,
                  fileId: Int?
        ) = with(activity) {
            startActivity(
                Intent(this, MoveActivity::class.java)
                    .putExtra("oldFolderId", oldFolderId as Serializable?)
                    .putExtra("folderId", folderId as Serializable?)
                    .putExtra("fileId", fileId as Serializable?)
            )
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NetworkDiskViewModel::class.java)
    }

    /**
     * Each id defaults to 0 when its extra is missing or null; onMoveClick treats 0 as not given.
     */
    private val mOldFolderId by lazy {
        intent.getIntExtra("oldFolderId", 0)
    }

    private val mFolderId by lazy {
        intent.getIntExtra("folderId", 0)
    }

    private val mFileId by lazy {
        intent.getIntExtra("fileId", 0)
    }

    /**
     * The last element is the visible page, and each page's list index matches its tag.
     */
    private var fragmentStack = LinkedList<MoveFragment>()

    override fun getLayoutId(): Int = R.layout.activity_network_disk_move

    override fun initView() {
        mViewModel.deleteFilesSuccess.observe(this, Observer { success ->
            if (success == true) {
                // Reads the top of the stack, which popFragment never empties because it stops at
                // the root page that initData pushes.
                EventBus.getDefault().post(PagingBean(mOldFolderId, fragmentStack.last.currentFolderId))
                ToastHelper.showToast(this, "移动成功")
                finish()
            }
        })
    }

    override fun initData() {
        // The root page gets tag "0", so popToFragment(0) returns to it.
        pushFragment(MoveFragment.newInstance(
            ArrayList(), 0,
            mOldFolderId, mFolderId, mFileId
        ))
    }

    fun goBack() {
        // On the root page, back closes the activity; otherwise it only reveals the previous page.
        if (popFragment()) {
            finish()
        }
    }

    fun onBackClick(v: View) {
        goBack()
    }

    override fun onBackPressed() {
        goBack()
    }

    fun onCloseClick(v: View) {
        // finishAffinity also finishes the activities beneath this one that share its task
        // affinity, not just this screen.
        finishAffinity()
    }

    // Returns true when only the root folder is left, so the caller closes the screen.
    private fun popFragment(withAnim: Boolean = false): Boolean {
        if (fragmentStack.size > 1) {
            val transaction = supportFragmentManager.beginTransaction()
            if (withAnim) {
                transaction.setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit,
                    R.anim.activity_open_enter, R.anim.activity_open_exit)
            }
            // For example, with three pages the page tagged "2" is removed and the page tagged "1"
            // is shown again.
            transaction.remove(fragmentStack.last())
            fragmentStack.removeLast()
            transaction.show(fragmentStack.last)
            transaction.commitAllowingStateLoss()
            return false
        } else {
            return true
        }
    }

    fun popToFragment(tag: Int, withAnim: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        if (withAnim) {
            transaction.setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit,
                R.anim.activity_open_enter, R.anim.activity_open_exit)
        }
        // The tag must belong to a page still on the stack; otherwise the loop empties the stack
        // and last() throws NoSuchElementException.
        while (true) {
            val fragment = fragmentStack.last()
            if (fragment.tag == tag.toString()) {
                transaction.show(fragmentStack.last)
                transaction.commitAllowingStateLoss()
                return
            }
            transaction.remove(fragment)
            fragmentStack.removeLast()
        }
    }

    fun pushFragment(fragment: MoveFragment, withAnim: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        if (withAnim) {
            // The enter and exit pairs are swapped relative to the pop methods, so going forward
            // and going back animate in opposite directions.
            transaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                R.anim.activity_close_enter, R.anim.activity_close_exit)
        }
        // The tag is taken before the page joins the list, so it equals the page's new index: the
        // first push gets "0" and the next gets "1".
        transaction.add(R.id.mFragmentContainer, fragment, "${fragmentStack.size}")
        transaction.show(fragment)
        for (f in fragmentStack) {
            transaction.hide(f)
        }
        transaction.commitAllowingStateLoss()
        fragmentStack.add(fragment)
    }

    fun onMoveClick(v: View) {
        val currentFolderId = fragmentStack.last.currentFolderId
        // A null destination is let through; only a move into the folder the item came from is
        // refused with a toast.
        if (currentFolderId == null || mOldFolderId != currentFolderId) {
            val userInfo = AppManager.getInstance().userInfoLiveData.value
            // If there is no user info, the click does nothing.
            if (userInfo != null) {
                // A 0 id means that kind of item is not being moved, so it is sent as null.
                val folderIds = if (mFolderId != 0) listOf(mFolderId) else null
                val fileIds = if (mFileId != 0) listOf(mFileId) else null
                mViewModel.deleteFiles(mContext, userInfo.id, currentFolderId, folderIds, fileIds)
            }
        } else {
            ToastHelper.showToast(this, "不能移动到相同的文件夹")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
