/*
 * Shows another person's profile in a collapsing app bar layout. The data is fetched through
 * BusinessViewModel with the signed-in user's id and the id from the launching intent. initData
 * makes the top bar transparent and starts the load, and the detail observer registered in
 * initView styles the header by whether an avatar exists, then fills the fields. App bar offset
 * changes are stored in scrollOffset and fade the top bar, title and back icon, while the touch
 * listeners and mHandler snap the bar open or shut after a drag. The call and remark dialogs are
 * kept in fields so their own listeners and onDestroy can dismiss them.
 */
package com.pelbetro.iworks.mvvm.view.activity

import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.support.annotation.ColorInt
import android.support.design.widget.AppBarLayout
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.business.PeopleDetailBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.IconTextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.BusinessViewModel
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.statusbar.util.StatusBarMode
import kotlinx.android.synthetic.main.activity_user_detail.*
import kotlin.math.abs

class UserDetailActivity : BaseActivity() {
    private val mViewModel by lazy {
        // NewInstanceFactory creates the view model by reflection, so BusinessViewModel needs a
        // no-argument constructor.
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[BusinessViewModel::class.java]
    }
    private val mId by lazy {
        // Id of the person shown, read from the intent on first use; 0 when the extra is absent.
        intent.getIntExtra("id", 0)
    }
    /**
     * Latest app bar offset: 0 when fully expanded, falling to -totalScrollRange when fully
     * collapsed.
     */
    private var scrollOffset = 0
    // Snaps the app bar open or closed once touching stops
    private val mHandler by lazy {
        Handler(Handler.Callback {
            if (it != null) {
                // Expands if less than half the scroll range is used, otherwise collapses,
                // animated; with a range of 1000, offset -400 expands and -600 collapses.
                mLayoutAppbar.setExpanded(abs(scrollOffset) < mLayoutAppbar.totalScrollRange / 2, true)
            }
            true
        })
    }
    /**
     * Refreshed on each detail update; the offset listener reads it to choose between tinting the
     * back icon and the title-only fade.
     */
    private var hasAvatar = false
    private var callDialog: IconTextViewDialog? = null
    private var remarkDialog: EditTextDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user_detail
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.transparent
    }

    override fun initView() {
        mViewModel.getPeopleDetail().observe(this, Observer {
            if (it != null) {
                mLayoutCoordinator.visibility = View.VISIBLE
                // An avatar URL that is neither null nor empty switches the status bar mode, back
                // icon, header size and all text colors below.
                hasAvatar = !it.avatar.isNullOrEmpty()
                if (hasAvatar) {
                    StatusBarMode.setDarkMode(mActivity)
                } else {
                    StatusBarMode.setLightMode(mActivity)
                }
                if (hasAvatar) {
                    mIvBack.setImageResource(R.drawable.ic_white_back)
                    // The avatar frame becomes a square as wide as the screen, with white text
                    // drawn over the photo.
                    val avatarParams = (mLayoutAvatar.layoutParams as FrameLayout.LayoutParams).apply {
                        this.width = DimensionUtils.getScreenWidth(this@UserDetailActivity)
                        this.height = DimensionUtils.getScreenWidth(this@UserDetailActivity)
                    }
                    mLayoutAvatar.layoutParams = avatarParams
                    mLayoutAvatar.setBackgroundColor(DimensionUtils.getColor(this, R.color.transparent))
                    mIvAvatar.visibility = View.VISIBLE
                    mIvAvatarShadow.visibility = View.VISIBLE
                    mTvName.setTextColor(DimensionUtils.getColor(this, R.color.white))
                    mTvCompany.setTextColor(DimensionUtils.getColor(this, R.color.white))
                    mLayoutStatus.setBackgroundResource(R.drawable.bg_user_detail_status_alpha)
                    mTvStatus.setTextColor(DimensionUtils.getColor(this, R.color.white))
                } else {
                    mIvBack.setImageResource(R.drawable.ic_back)
                    mLayoutAvatar.setBackgroundColor(DimensionUtils.getColor(this, R.color.color_light_gray))
                    mIvCircle.visibility = View.INVISIBLE
                    mLayoutNoAvatar.visibility = View.VISIBLE
                    // Without a photo, the no-avatar view gets the nickname, a null image and a
                    // 13f text size.
                    mLayoutNoAvatar.setAvatar(null, it.nickName, textSize = 13f)
                    mTvName.setTextColor(DimensionUtils.getColor(this, R.color.color_text_1))
                    mTvCompany.setTextColor(DimensionUtils.getColor(this, R.color.color_text_2))
                    mLayoutStatus.setBackgroundResource(R.drawable.bg_user_detail_status)
                    mTvStatus.setTextColor(DimensionUtils.getColor(this, R.color.color_text_2))
                }
                mTvTitle.text = it.nickName
                // Only a non-null avatar path is loaded; it is turned into a presigned URL and
                // wrapped in CacheKeyUrl before Glide loads it.
                it.avatar?.apply {
                    Glide.with(mContext).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(this)))
                        .into(mIvAvatar)
                }
                mTvName.text = it.nickName
                if (it.sexName.isNullOrEmpty()) {
                    mIvSex.visibility = View.GONE
                } else {
                    mIvSex.visibility = View.VISIBLE
                    // Any non-empty value other than this one shows the ic_women icon.
                    if (it.sexName == "男") {
                        mIvSex.setImageResource(R.drawable.ic_man)
                    } else {
                        mIvSex.setImageResource(R.drawable.ic_women)
                    }
                }
                // With no status name, the whole status chip is hidden and its icon is not loaded.
                if (it.statusName.isNullOrEmpty()) {
                    mLayoutStatus.visibility = View.GONE
                } else {
                    mLayoutStatus.visibility = View.VISIBLE
                    Glide.with(mContext).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(it.statusIcon)))
                        .into(mIvStatus)
                    mTvStatus.text = it.statusName
                }
                mTvCompany.text = it.company
                mTvMobile.text = it.phone
                mTvRemark.text = it.remark
                mTvDepartment.text = it.department
                mTvEmail.text = it.companyMail
                mTvPost.text = it.levelText
                mTvPosition.text = it.positionText
                mTvAddress.text = it.businessAddress
            }
        })
        // The remark text also updates from the view model's input-text LiveData, apart from the
        // detail observer.
        mViewModel.getInputText().observe(this, Observer {
            mTvRemark.text = it
        })
        mLayoutCoordinator.setOnTouchListener { _, event ->
            mHandler.removeMessages(0)
            if (event.action == MotionEvent.ACTION_UP) {
                mHandler.sendEmptyMessageDelayed(0, 200)
            }
            // The result comes from the activity's onTouchEvent rather than the view's; when it is
            // false, the view still handles the event itself.
            super.onTouchEvent(event)
        }
        mSvScroll.setOnTouchListener { _, event ->
            mHandler.removeMessages(0)
            if (event.action == MotionEvent.ACTION_UP) {
                mHandler.sendEmptyMessageDelayed(0, 200)
            }
            super.onTouchEvent(event)
        }
        mLayoutAppbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            this.scrollOffset = offset
            // Visibility of the expanded header, with 18dp subtracted from the range; with a range
            // of 1000px, 18dp as 54px and offset -473, this gives (946 - 473) / 946 = 0.5.
            var alpha: Float =
                ((layout.totalScrollRange - DimensionUtils.dp2px(
                    this,
                    18f
                )) + offset) / (layout.totalScrollRange - DimensionUtils.dp2px(this, 18f)).toFloat()
            // Offsets deeper than range minus 18dp would go below 0, so the value is clamped to
            // 0..1.
            if (alpha > 1) {
                alpha = 1f
            }
            if (alpha < 0) {
                alpha = 0f
            }
            if (hasAvatar) {
                // The white back icon is tinted darker as the bar collapses: amount 0 at full
                // expansion keeps it white, and 255 when collapsed gives opaque black.
                val drawable = DrawableCompat.wrap(getDrawable(R.drawable.ic_white_back))
                DrawableCompat.setTintList(
                    drawable,
                    ColorStateList.valueOf(
                        applyAlpha(
                            DimensionUtils.getColor(this, R.color.white), (255 * (1 - alpha)).toInt()
                        )
                    )
                )
                mIvBack.setImageDrawable(drawable)
                mTvTitle.alpha = 1 - alpha
            } else {
                // Without an avatar the title does not fade in; it appears only when the bar is
                // fully collapsed.
                if (abs(offset) == layout.totalScrollRange) {
                    mTvTitle.alpha = 1f
                } else {
                    mTvTitle.alpha = 0f
                }
            }
            val background = mLayoutTop.background
            // The top bar's background opacity rises as the header fades; alpha 0.5 gives 127.
            background.alpha = (255 * (1 - alpha)).toInt()
        })
    }

    override fun initData() {
        mLayoutTop.setBackgroundColor(DimensionUtils.getColor(this, R.color.white))
        // The collapsed toolbar is as tall as the status bar plus 44dp, so the pinned bar sits
        // below the status bar.
        mLayoutToolBar.minimumHeight =
            ShareHelper.getStatusBarHeight(mContext) + dp2px(
                this,
                44f
            )
        val background: Drawable = mLayoutTop.background
        // The white background is set first, then made fully transparent; the offset listener
        // raises its alpha while scrolling.
        background.alpha = 0
        val linearParams: LinearLayout.LayoutParams = mLayoutTitle.layoutParams as LinearLayout.LayoutParams
        // Pushes the title row down by the status bar height, since the status bar color is
        // transparent.
        linearParams.topMargin = ShareHelper.getStatusBarHeight(mContext)
        mLayoutTitle.layoutParams = linearParams
        mTvTitle.alpha = 0f
        mSvScroll.setBackgroundColor(DimensionUtils.getColor(this, R.color.white))
        // The load runs only when a signed-in user is present; id here is that user's id and mId
        // is the person shown.
        AppManager.getInstance().userInfoLiveData.value?.apply {
            mViewModel.loadPeopleDetail(mContext, id, mId)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    // Darkens the color's RGB channels by the given amount; the result is always fully opaque
    private fun applyAlpha(@ColorInt color: Int, alpha: Int): Int {
        // An amount of 0 returns the input color unchanged, including its own alpha.
        val opaque = alpha == 0
        return if (opaque) {
            color
        } else {
            val raw: Float = 1 - alpha / 255f
            // Each channel is scaled by raw and rounded; white with amount 128 gives raw about
            // 0.498, so each channel becomes 127 and the result is 0xFF7F7F7F.
            val argb = 0xff000000.toInt() or
                    (0.5 + (color and 0xff0000 shr 16) * raw).toInt().shl(16) or
                    ((0.5 + (color and 0x00ff00 shr 8) * raw).toInt() shl 8) or
                    (0.5 + (color and 0x0000ff) * raw).toInt()
            argb
        }
    }

    fun onCallClick(v: View) {
        // Does nothing until the detail has loaded, or when its phone is null or empty; the return
        // leaves onCallClick itself.
        mViewModel.getPeopleDetail().value?.apply {
            if (this.phone.isNullOrEmpty()) {
                return
            }
            callDialog = IconTextViewDialog(mContext).setData(
                R.drawable.ic_mobile,
                this.phone,
                "手机呼叫 ${this.nickName}",
                rightText = "呼叫",
                leftListener = View.OnClickListener {
                    callDialog?.dismiss()
                },
                rightListener = DialClickListener(this, this@UserDetailActivity)
            )
            callDialog?.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        callDialog?.dismiss()
        remarkDialog?.dismiss()
        mHandler.removeMessages(0)
        mViewModel.clear()
    }

    private class DialClickListener(
        private val bean: PeopleDetailBean,
        private val activity: UserDetailActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.callDialog?.dismiss()
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.phone)))
        }
    }

    fun onRemarkClick(v: View) {
        remarkDialog = EditTextDialog(mContext).setData(
            "修改备注名",
            hint = "请输入备注名",
            rightTextColor = R.color.color_blue,
            leftListener = View.OnClickListener {
                remarkDialog?.dismiss()
            },
            rightListener = View.OnClickListener {
                AppManager.getInstance().userInfoLiveData.value?.apply {
                    // The dialog is dismissed only when submitText reports success, so a failed
                    // submit leaves it open; without a signed-in user nothing happens.
                    val isSuccess = mViewModel.submitText(mContext, this.id, mId, remarkDialog?.getContent())
                    if (isSuccess) {
                        remarkDialog?.dismiss()
                    }
                }
            }
        )
        remarkDialog?.show()
    }

    companion object {
        fun start(activity: AppCompatActivity, id: Int?) {
            val intent = Intent(activity, UserDetailActivity::class.java)
            // With a null id the reader gets no value and falls back to 0.
            intent.putExtra("id", id)
            activity.startActivity(intent)
        }
    }
}
