/*
 * Shows the signed-in user's profile (avatar, name, mobile, email, real-name auth state) from the
 * shared user info LiveData in AppManager, and lists the identities that UserViewModel returns.
 * Each change of the shared user info rebinds the views and reloads the identity list, and a
 * non-null save result sends the user to HomeActivity. The email and name dialogs ask the view
 * model to send a code, while the avatar, auth and mobile taps start other screens whose OK
 * results update the views in onActivityResult. Dialogs are kept in fields so onDestroy can
 * dismiss them.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.View

import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.me.PersonalChooseIdentityAdapter
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.IconTextViewDialog
import com.pelbetro.iworks.mvvm.view.fragment.home.MeFragment
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_me_personal.*

class PersonalActivity : BaseActivity() {
    companion object {
        /**
         * Starts through the host activity on behalf of the fragment, so the result for
         * requestCode is delivered to that fragment's onActivityResult.
         */
        fun start(activity: AppCompatActivity, fragment: MeFragment, requestCode: Int) {
            val intent = Intent(activity, PersonalActivity::class.java)
            activity.startActivityFromFragment(fragment, intent, requestCode)
        }
    }

    // NewInstanceFactory requires UserViewModel to have a no-argument constructor.
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }

    // The three request codes (0, 1, 2) select the branch in onActivityResult, so they must stay
    // distinct.
    private var avatarRequestCode: Int = 0
    private val authRequestCode = 1
    private val mobileRequestCode = 2

    // Passes the result code straight to the view model's user info update; it may be null.
    fun updateAvatar(resultCode: Int?) {
        mViewModel.updateUserInfo(mContext, resultCode)
    }

    override fun getLayoutId(): Int = R.layout.activity_me_personal

    override fun initView() {
        // LiveData also delivers its current value when this observer becomes active, so the list
        // load can run here as well as in initData.
        AppManager.getInstance().userInfoLiveData.observe(this, Observer {
            bindUserInfo()
            mViewModel.loadUserInfo(mContext)
        })
        // Any non-null save result, whatever its value, restarts HomeActivity for the changed
        // user; mActivity is asserted non-null here.
        mViewModel.saveResult.observe(this, Observer {
            it?.let {
                HomeActivity.startWithChangeUser(mActivity!!)
                ToastHelper.showToast(this, "")
            }
        })

        mViewModel.userInfoList.observe(this, Observer {
            it?.let {
                // Keeps only entries whose businessId is set and non-zero; for example, ids [null,
                // 0, 7] leave just the entry with 7.
                val list = it.filter { bean -> bean.businessId != null && bean.businessId != 0 }.toMutableList()
                // The adapter holds this same list object, so the list is refilled in place rather
                // than replaced before the adapter is notified.
                users.clear()
                users.addAll(list)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        bindUserInfo()
        // Using mAdapter here creates it with the users list, which the list observer fills later.
        mLvChangeIdentity.initLinearLayoutManager().adapter = mAdapter
        mViewModel.loadUserInfo(mContext)
    }

    // Does nothing while no user info is held; the mobile shown is AppManager's login account, not
    // a field of the bean.
    private fun bindUserInfo() {
        AppManager.getInstance().userInfoLiveData.value?.also { userInfoBean ->
            mLayoutAvatar.setAvatar(userInfoBean.avatar, userInfoBean.nickName)
            mTvName.text = userInfoBean.nickName
            mTvMobile.text = AppManager.getInstance().loginAccount
            mTvEmail.text = userInfoBean.mailBox

            // A realNum of null or 0 counts as not authenticated, so the prompt layout is shown
            // and the authenticated label hidden; any other value swaps them.
            if (userInfoBean.realNum == null || userInfoBean.realNum == 0) {
                mLayoutNoAuth.visibility = View.VISIBLE
                mTvAuth.visibility = View.GONE
            } else {
                mLayoutNoAuth.visibility = View.GONE
                mTvAuth.visibility = View.VISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results change anything; other result codes leave the views as they were.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                avatarRequestCode -> {
                }
                authRequestCode -> {
                    // Shows the authenticated state at once instead of waiting for the shared user
                    // info to change.
                    mLayoutNoAuth.visibility = View.GONE
                    mTvAuth.visibility = View.VISIBLE
                }
                mobileRequestCode -> {
                    // Rereads the login account from AppManager to show the current number.
                    mTvMobile.text = AppManager.getInstance().loginAccount
                }
            }
        }
    }

    fun onAuthClick(v: View) {
        // Nothing happens while no user info is held; unauthenticated users go to the auth screen
        // for a result, and the others see the success screen.
        AppManager.getInstance().userInfoLiveData.value?.also {
            if (it.realNum == null || it.realNum == 0)
                AuthenticationActivity.start(mActivity, authRequestCode)
            else
                AuthenticationSuccessActivity.start(mActivity)
        }
    }

    fun onAvatarClick(v: View) {
        ChangeAvatarActivity.start(mActivity, avatarRequestCode)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model and dismisses any dialog still open, so no dialog outlives the
        // activity window.
        mViewModel.clear()
        nameDialog?.let {
            it.dismiss()
        }
        mobileDialog?.let {
            it.dismiss()
        }
        emailDialog?.let {
            it.dismiss()
        }
    }

    // Each click builds a new dialog and overwrites this field, so onDestroy dismisses only the
    // latest one.
    private var emailDialog: EditTextDialog? = null

    fun onEmailClick(v: View) {
        emailDialog = EditTextDialog(mContext)
                .setData("", null, "", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        leftListener = View.OnClickListener {
                            emailDialog?.dismiss()
                        },
                        rightListener = View.OnClickListener {
                            // The dialog closes only when sendMailCode returns true; on false it
                            // stays open with the entered text. The content and the businessId may
                            // be null.
                            if (mViewModel.sendMailCode(mContext, emailDialog?.getContent(), AppManager.getInstance().userInfoLiveData.value?.businessId))
                                emailDialog?.dismiss()
                        })
        emailDialog?.show()
    }

    private var mobileDialog: IconTextViewDialog? = null
    fun onMobileClick(v: View) {
        mobileDialog = IconTextViewDialog(mContext)
                .setData(R.drawable.ic_mobile,
                        AppManager.getInstance().loginAccount,
                        "更换手机号后,登录手机号和企业通讯录号码均改变",
                        rightText = "",
                        leftListener = View.OnClickListener {
                            mobileDialog?.dismiss()
                        },
                        rightListener = View.OnClickListener {
                            mobileDialog?.dismiss()
                            // Dismisses first, then starts the mobile change with
                            // mobileRequestCode so that onActivityResult refreshes the shown
                            // number.
                            ChangeMobileOldPasswordActivity.start(mActivity, mobileRequestCode)
                        })
        mobileDialog?.show()
    }

    private var nameDialog: EditTextDialog? = null
    fun onNameClick(v: View) {
        nameDialog = EditTextDialog(mContext)
                .setData("", null, "",
                        leftListener = View.OnClickListener {
                            nameDialog?.dismiss()
                        },
                        rightListener = View.OnClickListener {
                            // Works like the email dialog: the dialog closes only when
                            // sendVerifyCode returns true.
                            if (mViewModel.sendVerifyCode(mContext, nameDialog?.getContent(), AppManager.getInstance().userInfoLiveData.value?.businessId))
                                nameDialog?.dismiss()
                        })
        nameDialog?.show()
    }

    // This backing list is shared with the adapter and is filled only by the userInfoList
    // observer.
    private val users = mutableListOf<UserInfoBean>()
    private val mAdapter by lazy {
        PersonalChooseIdentityAdapter(mContext, users)
    }

}
