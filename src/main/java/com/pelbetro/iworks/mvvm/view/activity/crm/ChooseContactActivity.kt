/*
 * Lets the user browse and search the device's phone contacts, grouped by the first letter of each
 * name's pinyin. Once READ_CONTACTS is granted, LoadContactsTask reads every phone row into
 * contacts and records in letterIndex where each initial's group begins. It then copies both into
 * filteredContacts and filteredLetterIndex, which the adapter draws. Typing runs a
 * ContactSearchTask that rebuilds the filtered pair, and touching the letter bar scrolls to the
 * position stored for that letter. The adapter holds the filtered collections themselves, so every
 * change to them is followed by notifyDataSetChanged.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.os.AsyncTask
import android.provider.ContactsContract
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.github.promeg.pinyinhelper.Pinyin
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.crm.ContactBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.ChooseContactAdapter
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.ui.showToast
import com.pelbetro.iworks.widget.LetterView
import kotlinx.android.synthetic.main.activity_crm_choose_contact.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * Lets the permissions library send READ_CONTACTS outcomes to the annotated methods below.
 */
@RuntimePermissions
class ChooseContactActivity : BaseActivity() {

    companion object COMPANION {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ChooseContactActivity::class.java))
        }
    }

    /**
     * Holds the last permission dialog shown, so its button listeners can dismiss it.
     */
    private var dialog: TextViewDialog? = null

    /**
     * Kept in provider sort order and never narrowed by searching, so clearing the search box
     * restores the list from it.
     */
    private val contacts: MutableList<ContactBean> = mutableListOf()
    /**
     * Maps an initial letter, or "#", to the index of the first contact with that initial in
     * contacts.
     */
    private val letterIndex: MutableMap<String, Int> = mutableMapOf()

    /**
     * Kept so each keystroke can cancel the search still running before starting the next.
     */
    private var searchTask: ContactSearchTask? = null
    private val filteredContacts: MutableList<ContactBean> = mutableListOf()
    /**
     * Keys are nullable because search results take them from ContactBean.pinyinInitials.
     */
    private val filteredLetterIndex: MutableMap<String?, Int> = mutableMapOf()

    /**
     * The adapter holds these two filtered collections directly, so changing them changes what it
     * shows.
     */
    private val mAdapter by lazy { ChooseContactAdapter(mContext, filteredLetterIndex, filteredContacts) }

    override fun getLayoutId(): Int {
        return R.layout.activity_crm_choose_contact
    }

    override fun initView() {
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cancelling first stops an older, slower search from overwriting the results for
                // newer text.
                searchTask?.cancel(true)
                mIvDelete.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                // Empty text restores the full list at once, with no background pass.
                if (s.isNullOrEmpty()) {
                    filteredContacts.clear()
                    filteredLetterIndex.clear()
                    filteredContacts.addAll(contacts)
                    filteredLetterIndex.putAll(letterIndex)
                    mAdapter.setKeyword(null)
                    mAdapter.notifyDataSetChanged()
                    val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                    mLvDisplay.stopScroll()
                    layoutManager.scrollToPositionWithOffset(0, 0)
                } else {
                    // Each keystroke needs a new task, because an AsyncTask instance can run only
                    // once.
                    searchTask = ContactSearchTask()
                    searchTask?.execute(s.toString())
                }
            }
        })
        mVLetter.setOnLetterChangeListner(object : LetterView.OnLetterChangeListener {
            override fun onLetterChanged(letter: String) {
                ShareHelper.hideSoftKeyboard(mEtSearch)
                // Stops any fade still running from the last release before the bubble is shown
                // again at full opacity.
                mTvShowLetter.animate().cancel()
                mTvShowLetter.visibility = View.VISIBLE
                mTvShowLetter.alpha = 1f
                mTvShowLetter.text = letter
                runOnUiThread {
                    // A letter with no group in the current list is ignored, so the list does not
                    // move.
                    if (filteredLetterIndex.containsKey(letter)) {
                        val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                        mLvDisplay.stopScroll()
                        val selectPosition = filteredLetterIndex[letter] ?: 0
                        // The first group at position 0 scrolls flush to the top. A later group,
                        // say at position 15, is placed with its top 32dp above the list's top
                        // edge.
                        val offset = if (selectPosition == 0) {
                            0
                        } else {
                            -dp2px(this@ChooseContactActivity, 32f)
                        }
                        layoutManager.scrollToPositionWithOffset(selectPosition, offset)
                    }
                }
            }

            override fun onLetterReleased(letter: String) {
                // Fades the letter bubble out over 300 ms. The end callback then sets it to GONE
                // so it stops taking space.
                mTvShowLetter.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator?) {

                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                mTvShowLetter.alpha = 0f
                                mTvShowLetter.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animation: Animator?) {

                            }

                            override fun onAnimationStart(animation: Animator?) {

                            }

                        })
            }
        })

    }

    override fun initData() {
        // The adapter is attached before the permission check, so the list stays empty until
        // loading finishes.
        mLvDisplay
                .initLinearLayoutManager()
                .setNestedScrollingDisabled()
                .adapter = mAdapter
        // Calls contact() if READ_CONTACTS is already granted. Otherwise the rationale, denied or
        // never-ask-again handler below handles the request.
        ChooseContactActivityPermissionsDispatcher.contactWithCheck(this)
    }

    /**
     * Shows the bottom bar only when contacts are selected and displays their count.
     */
    fun updateSelectedCount(count: Int) {
        mLayoutBottom.visibility = if (count == 0) View.GONE else View.VISIBLE
        mTvCount.text = "已选 ${count}人"
    }

    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    fun contact() {
        // Reads contacts on a background thread. The loading dialog stays up from onPreExecute
        // until onPostExecute.
        LoadContactsTask().execute()
    }

    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    fun showRationale(request: PermissionRequest) {
        // Back and outside touches are disabled, so the user must choose: the left button cancels
        // the request and the right one continues to the system prompt.
        dialog = TextViewDialog(mContext)
                .configure("提示", "联系人功能需要读取联系人权限,请允许开启", left = "取消", right = "允许",
                        leftListener = View.OnClickListener {
                            dialog?.dismiss()
                            request.cancel()
                        },
                        rightListener = View.OnClickListener {
                            dialog?.dismiss()
                            request.proceed()
                        })
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    fun showPermissionDenied() {
        showToast("未给予权限,无法使用此功能")
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    fun showPermissionSettingsDialog() {
        // Only a trip to the app's settings screen is offered here, because the request is no
        // longer prompted for.
        dialog = TextViewDialog(mContext)
                .configure("提示", "联系人功能需要读取联系人权限,请前往设置开启", left = "取消", right = "前往",
                        leftListener = View.OnClickListener {
                            dialog?.dismiss()
                        },
                        rightListener = View.OnClickListener {
                            dialog?.dismiss()
                            ShareHelper.openAppDetailSettings(mActivity)
                        })
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Like onBackClick, this only finishes the activity.
     */
    fun onConfirmClick(v: View) {
        finish()
    }

    fun onDeleteClick(v: View) {
        // Setting empty text fires onTextChanged with an empty value, which restores the full
        // list.
        mEtSearch.setText(null)
        ShareHelper.hideSoftKeyboard(mEtSearch)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on so the dispatcher can call contact() or one of the denial handlers.
        ChooseContactActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Builds its results in its own fields and copies them into the shared collections only in
     * onPostExecute.
     */
    private inner class ContactSearchTask : AsyncTask<String, Void, String>() {

        private var filtered: List<ContactBean> = emptyList()
        private val letters = mutableMapOf<String?, Int>()

        override fun doInBackground(vararg params: String?): String? {
            // Matches the search text as a case-insensitive substring of either the name or the
            // phone; e.g. "138" matches any number containing 138. A null name or phone counts as
            // no match.
            filtered = contacts.filter {
                (it.name?.contains(params[0].toString(), true) ?: false) ||
                        (it.phone?.contains(params[0].toString(), true) ?: false)
            }
            // filtered keeps the order of contacts, so the first index for each initial marks
            // where that group starts; e.g. results [Ann, Bob, Bea] give A→0 and B→1.
            for ((index, contactBean) in filtered.withIndex()) {
                if (!letters.containsKey(contactBean.pinyinInitials)) {
                    letters[contactBean.pinyinInitials] = index
                }
            }
            // The results and the keyword reach the adapter's lists in onPostExecute, on the UI
            // thread, and only for a search that was not cancelled.
            return params[0]
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            filteredContacts.clear()
            filteredLetterIndex.clear()
            filteredContacts.addAll(filtered)
            filteredLetterIndex.putAll(letters)
            mAdapter.setKeyword(result)
            mAdapter.notifyDataSetChanged()
            val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
            mLvDisplay.stopScroll()
            // Jumps to the top, because positions from the previous list no longer apply.
            layoutManager.scrollToPositionWithOffset(0, 0)
        }

    }

    private inner class LoadContactsTask : AsyncTask<String, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            loadingDialog.show()
        }

        override fun doInBackground(vararg params: String?): String? {
            // Sorting by SORT_KEY_PRIMARY sets the order in which groups start in letterIndex. A
            // contact with several numbers yields one row, and so one ContactBean, per number.
            val cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    null)
            // Clearing all four collections first makes a repeated load replace the list rather
            // than add to it.
            contacts.clear()
            filteredContacts.clear()
            letterIndex.clear()
            filteredLetterIndex.clear()
            var index = 0
            while (cursor.moveToNext()) {
                //取联系人姓名
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                //取联系人手机号
                val phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                // Strips dashes and spaces so digit searches match; e.g. "138-0000 1111" is stored
                // as "13800001111".
                val formatPhone = phone.replace("-", "").replace(" ", "")
                //取联系人姓名拼音
                val pinyin = Pinyin.toPinyin(name, "")
                // A name whose pinyin starts with anything but a Latin letter, such as a digit, is
                // grouped under "#".
                val letter = if (pinyin.isLetterInitial()) {
                    pinyin.substring(0, 1).toUpperCase()
                } else {
                    "#"
                }
                val contactBean = ContactBean(name, formatPhone, pinyin, letter)
                contacts.add(contactBean)
                if (!letterIndex.containsKey(letter)) {
                    // index counts the rows already added, so it equals the new contact's position
                    // in contacts.
                    letterIndex[letter] = index
                }
                index++
            }
            cursor.close()
            // The filtered copies are filled here, before onPostExecute tells the adapter to
            // redraw.
            filteredContacts.addAll(contacts)
            filteredLetterIndex.putAll(letterIndex)
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            loadingDialog.dismiss()
            // Clears any search keyword left on the adapter before it draws the full list.
            mAdapter.setKeyword(null)
            mAdapter.notifyDataSetChanged()
            val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
            mLvDisplay.stopScroll()
            layoutManager.scrollToPositionWithOffset(0, 0)
        }

    }

    private fun String?.isLetterInitial(): Boolean {
        // Null or empty pinyin gives false, which places the contact under "#".
        if (this == null || isEmpty()) return false
        val initial = this[0]
        return initial in 'A'..'Z' || initial in 'a'..'z'
    }

}
