/*
 * Collects static helpers for an Android app: a status bar height lookup, number, date and file
 * size formatting, keyboard and settings shortcuts, a notification permission check, and rendering
 * of business card and poster images into PNG files. The three image methods follow one path: they
 * join the fields shown on the image into a key, turn its MD5 into a file name, and place the file
 * in a cache directory keyed by the current user's businessId and id from AppManager's
 * userInfoLiveData. If that file exists it is decoded and returned at once. Otherwise a layout is
 * inflated, its text is filled on the calling thread, and a Runnable task on
 * AsyncTask.SERIAL_EXECUTOR loads images through blocking Glide calls, measures the view,
 * snapshots it, saves the PNG and invokes the callback. formatMessageTime depends on isToday and
 * isYesterday, which both use the device's default calendar and time zone.
 */
package com.pelbetro.iworks.share

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.util.BitmapUtil
import com.alnonor.frame.util.DateUtils
import com.alnonor.frame.util.DirectoryUtil
import com.alnonor.frame.util.HashUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.business_card.BusinessCardBean
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.joooonho.SelectableRoundedImageView
import java.io.File
import java.text.DecimalFormat
import java.util.Calendar

object ShareHelper {
    //获取手机状态栏高度
    fun getStatusBarHeight(context: Context): Int {
        //获取status_bar_height资源的ID
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * Maps src linearly onto pixel widths from minDp to maxDp. src at or below 0 gives the
     * minimum, and src at or above threshold gives the maximum. threshold is compared with the raw
     * src value and is not converted from dp. With the defaults and a dp2px that doubles dp, the
     * range is 240 to 580 px. src 90 gives (580 - 240) / 180 ≈ 1.889 px per unit, so 240 + 170 =
     * 410.
     */
    fun getScaledWidth(context: Context, src: Long, minDp: Float = 120f, maxDp: Float = 290f, threshold: Float = 180f): Int {
        var dest = DimensionUtils.dp2px(context, minDp)
        val dMax = DimensionUtils.dp2px(context, maxDp)

        return if (src > 0) {
            if (src.toFloat() >= threshold) {
                dest = dMax
            } else {
                // The Int difference is divided by a Float, so the per-unit step keeps its
                // fraction until the final toInt truncates the added amount.
                val proportion = (dMax - dest) / threshold
                dest += (proportion * src).toInt()
            }
            dest
        } else dest
    }

    //根据手机的硬件信息生成设备号
    fun getDeviceId(): String {
        // Returns "35" followed by 13 digits, one for each Build field in this order, each being
        // that field's length modulo 10, for 15 characters in all. Only the lengths count, so
        // fields with different text but equal length give the same digit.
        return "35" +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 +
                Build.HOST.length % 10 +
                Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 +
                Build.TYPE.length % 10 +
                Build.USER.length % 10
    }

    /**
     * The pattern groups thousands and keeps at most two decimals, dropping trailing zeros, so
     * 1234567.5 gives "1,234,567.5" and 3.0 gives "3". DecimalFormat rounds half-even by default
     * and uses the default locale's separators. If formatting throws, Double.toString is the
     * fallback.
     */
    fun formatMoney(money: Double): String {
        return try {
            DecimalFormat("#,###.##").format(money)
        } catch (e: Exception) {
            money.toString()
        }
    }

    /**
     * Counts below 10000, negatives included, print as they are. Larger counts are shown in units
     * of 万 (ten thousand): 20000 gives "2万" because a whole result drops its ".0", 15000 gives
     * "1.5万", and 12345 gives "1.2345万".
     */
    fun formatCount(count: Int): String {
        if (count < 10000) {
            return count.toString()
        }
        val mc = count.toFloat() / 10000
        return "${if (mc % 1 == 0f) mc.toInt() else mc}万"
    }

    /**
     * The branches are tested in order, so yesterday is checked before the year comparison. A
     * message from 23:10 on Dec 31 viewed on Jan 1 therefore shows "昨天  23:10" and not a full
     * date. Other times in the current year get "MM-dd HH:mm", and anything older gets the full
     * year.
     */
    fun formatMessageTime(time: Long): String {
        val today = Calendar.getInstance()
        val temp = Calendar.getInstance()
        temp.timeInMillis = time
        val todayY = today.get(Calendar.YEAR)
        val tempY = temp.get(Calendar.YEAR)
        return when {
            isToday(time) -> DateUtils.format(time, "HH:mm")
            isYesterday(time) -> "昨天  ${DateUtils.format(time, "HH:mm")}"
            todayY == tempY -> DateUtils.format(time, "MM-dd HH:mm")
            else -> DateUtils.format(time, "yyyy-MM-dd HH:mm")
        }
    }

    /**
     * The callback's third argument is the image file's full path, whether it came from the cache
     * or was rendered. A fresh render runs on AsyncTask.SERIAL_EXECUTOR, so the callback comes
     * back off the calling thread.
     */
    fun saveBusinessCardImage(context: Context, bean: BusinessCardBean, callback: ((success: Boolean, bmp: Bitmap?, dirPath: String?) -> Unit)?) {
        // The cache key covers every field drawn on the saved card, so changing any of them
        // produces a new file name instead of reusing a stale image.
        var str = ""
        str += bean.headUrlLink + "/"
        str += bean.name + "/"
        str += bean.businessShortName + "/"
        str += bean.fullBusinessName + "/"
        str += bean.appletsCodeImg

        // The name is the MD5 of the joined key plus ".png". When userInfoLiveData holds no value,
        // the businessId and id path segments become the literal text "null", because Kotlin
        // string templates print null that way.
        val fileName = HashUtil.md5(str) + ".png"
        val dirPath = "${context.externalCacheDir.path}${File.separator}${"business_card"}${File.separator}${AppManager.getInstance().userInfoLiveData.value?.businessId}${File.separator}${AppManager.getInstance().userInfoLiveData.value?.id}${File.separator}"
        // On a cache hit the callback runs synchronously on the calling thread and no view is
        // inflated. On a miss it runs later on the executor's thread.
        if (DirectoryUtil.isExist(dirPath + fileName)) {
            val bitmap = BitmapFactory.decodeFile(dirPath + fileName)
            callback?.let {
                it(true, bitmap, dirPath + fileName)
            }
            return
        }

        // If inflate2 yields null, the method ends here and the callback is never called.
        val view = DimensionUtils.inflate2(context, R.layout.include_business_card_save)
        view?.also {
            val nameView = view.findViewById<TextView>(R.id.nameView)
            val qrcodeView = view.findViewById<ImageView>(R.id.qrcodeView)
            val avatarView = view.findViewById<SelectableRoundedImageView>(R.id.avatarView)
            val companyView = view.findViewById<TextView>(R.id.companyView)

            // Only the plain text is set before the hand-off. The QR code and avatar are set
            // inside SaveCardTask once their downloads finish.
            nameView.text = bean.name
            companyView.text = bean.fullBusinessName

            // SERIAL_EXECUTOR runs submitted tasks one at a time in submission order, so several
            // save or share requests render one after another rather than in parallel.
            AsyncTask.SERIAL_EXECUTOR.execute(SaveCardTask(bean, view, nameView, companyView, qrcodeView, avatarView, bean, context, dirPath, fileName, callback))
        }
    }

    /**
     * The key holds the current user's avatar, nickName and businessName when user info is
     * present, plus the poster url and qrcodeUrl. The file goes under a "poster" directory with
     * the same user-keyed layout as the card images.
     */
    fun savePosterImage(context: Context, url: String, qrcodeUrl: String, callback: ((success: Boolean, bmp: Bitmap?, dirPath: String?) -> Unit)?) {
        var str = ""

        AppManager.getInstance().userInfoLiveData.value?.also {
            str += it.avatar + "/"
            str += it.nickName + "/"
            str += it.businessName + "/"
        }

        str += url + "/"
        str += qrcodeUrl

        val fileName = HashUtil.md5(str) + ".png"
        val dirPath = "${context.externalCacheDir.path}${File.separator}${"poster"}${File.separator}${AppManager.getInstance().userInfoLiveData.value?.businessId}${File.separator}${AppManager.getInstance().userInfoLiveData.value?.id}${File.separator}"
        if (DirectoryUtil.isExist(dirPath + fileName)) {
            val bitmap = BitmapFactory.decodeFile(dirPath + fileName)
            callback?.let {
                it(true, bitmap, dirPath + fileName)
            }
            return
        }

        val view = DimensionUtils.inflate2(context, R.layout.include_operation_center_poster_user)
        view?.also {
            val avatarView = it.findViewById<SelectableRoundedImageView>(R.id.avatarView)
            val avatarTextView = it.findViewById<TextView>(R.id.avatarTextView)
            val nameView = it.findViewById<TextView>(R.id.nameView)
            val companyView = it.findViewById<TextView>(R.id.companyView)
            val qrcodeView = it.findViewById<ImageView>(R.id.qrcodeView)

            // Without user info no task is started, so the callback is never called on this path.
            AppManager.getInstance().userInfoLiveData.value?.also { bean ->
                nameView.text = bean.nickName
                companyView.text = bean.businessName

                AsyncTask.SERIAL_EXECUTOR.execute(PosterTask(bean, view, nameView, companyView, avatarView, avatarTextView, qrcodeView, context, url, callback, qrcodeUrl, dirPath, fileName))
            }
        }
    }

    /**
     * Renders the save-style card. Each Glide call blocks through submit().get(), which is why
     * this runs on the executor and not on the calling thread. bean and sourceBean receive the
     * same object from saveBusinessCardImage.
     */
    private class SaveCardTask(private val bean: BusinessCardBean, private val view: View, private val nameView: TextView, private val companyView: TextView, private val qrcodeView: ImageView, private val avatarView: SelectableRoundedImageView, private val sourceBean: BusinessCardBean, private val context: Context, private val dirPath: String, private val fileName: String, private val callback: ((success: Boolean, bmp: Bitmap?, dirPath: String?) -> Unit)?) : Runnable {
        override fun run() {
            // 获取二维码
            var qrcodeBitmap: Bitmap? = null
            try {
                qrcodeBitmap = Glide.with(context).asBitmap().load(sourceBean.appletsCodeImg).submit().get()
            } catch (e: Exception) {
            }
            // A failed QR code download reports failure, and nothing is written.
            if (qrcodeBitmap == null && !sourceBean.appletsCodeImg.isNullOrEmpty()) {
                callback?.invoke(false, null, null)
                return
            }
            qrcodeView.setImageBitmap(qrcodeBitmap)

            // 获取头像
            val avatarBitmap = try {
                Glide.with(context).asBitmap().load(sourceBean.headUrlLink).submit().get()
            } catch (e: Exception) {
                null
            }
            // A missing avatar does not abort the render. It leaves a transparent background,
            // while a loaded avatar gets the framed background drawable.
            if (avatarBitmap == null) {
                avatarView.setBackgroundColor(DimensionUtils.getColor(context, R.color.transparent))
            } else {
                avatarView.setBackgroundResource(R.drawable.bg_business_card_save_avatar)
            }
            avatarView.setImageBitmap(avatarBitmap)

            // The first pass uses UNSPECIFIED specs to find the layout's natural height. The
            // second pass fixes the width at 320dp and the height at that value, and layout then
            // places the view at the origin so it can be drawn without being attached to a window.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val width = DimensionUtils.dp2px(context, 320f)
            val height = view.measuredHeight
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
            view.invalidate()
            // The drawing cache produces a snapshot of the laid-out view. Its white background
            // color fills any transparent areas, so the saved PNG has a white base.
            view.isDrawingCacheEnabled = true
            view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            view.setDrawingCacheBackgroundColor(Color.WHITE)
            view.buildDrawingCache()
            val bitmap = Bitmap.createBitmap(view.getDrawingCache(false))
            view.isDrawingCacheEnabled = false
            // PNG is lossless, so the quality of 100 has no effect on the output. The callback
            // receives the save result, true or false, together with the rendered bitmap and full
            // path in both cases.
            val result = BitmapUtil.saveBitmap(bitmap, dirPath + fileName, Bitmap.CompressFormat.PNG, 100)
            if (callback != null) {
                callback?.invoke(result, bitmap, dirPath + fileName)
            }
        }
    }

    /**
     * This writes into the same business_card directory as saveBusinessCardImage but hashes a
     * different field set, so the two images get separate cache files. As there, the callback
     * gets the image file's full path.
     */
    fun shareBusinessCardImage(context: Context, bean: BusinessCardBean, callback: ((success: Boolean, bmp: Bitmap?, dirPath: String?) -> Unit)?) {
        // This key adds position, phone, email and address, and leaves out fullBusinessName and
        // appletsCodeImg, which the save-style card uses instead.
        var str = ""
        str += bean.headUrlLink + "/"
        str += bean.name + "/"
        str += bean.position + "/"
        str += bean.businessShortName + "/"
        str += bean.phone + "/"
        str += bean.email + "/"
        str += bean.address

        val fileName = HashUtil.md5(str) + ".png"
        val dirPath = "${context.externalCacheDir.path}${File.separator}${"business_card"}${File.separator}${AppManager.getInstance().userInfoLiveData.value?.businessId}${File.separator}${AppManager.getInstance().userInfoLiveData.value?.id}${File.separator}"
        if (DirectoryUtil.isExist(dirPath + fileName)) {
            val bitmap = BitmapFactory.decodeFile(dirPath + fileName)
            callback?.let {
                it(true, bitmap, dirPath + fileName)
            }
            return
        }

        val view = DimensionUtils.inflate2(context, R.layout.include_business_card_share)
        view?.also {
            val avatarView = it.findViewById<SelectableRoundedImageView>(R.id.avatarView)
            val nameView = it.findViewById<TextView>(R.id.nameView)
            val contentView = it.findViewById<TextView>(R.id.contentView)
            val phoneView = it.findViewById<TextView>(R.id.phoneView)
            val mailView = it.findViewById<TextView>(R.id.mailView)
            val addressView = it.findViewById<TextView>(R.id.addressView)

            nameView.text = bean.name
            // When both values are present the line reads "经理  |  某公司". When one is empty, the
            // other one is shown alone. When both are empty, businessShortName is shown as it is,
            // whether null or empty.
            contentView.text =
                    if (bean.position.isNullOrEmpty() || bean.businessShortName.isNullOrEmpty()) {
                        // position或companyName为空
                        if (bean.position.isNullOrEmpty()) bean.businessShortName else bean.position
                    } else {
                        "${bean.position}  |  ${bean.businessShortName}"
                    }
            // Empty rows are set to GONE rather than left blank, so the measured height in
            // ShareCardTask shrinks and the image has no gaps.
            if (bean.phone.isNullOrEmpty()) {
                phoneView.visibility = View.GONE
            } else {
                phoneView.visibility = View.VISIBLE
                phoneView.text = bean.phone
            }
            if (bean.email.isNullOrEmpty()) {
                mailView.visibility = View.GONE
            } else {
                mailView.visibility = View.VISIBLE
                mailView.text = bean.email
            }
            if (bean.address.isNullOrEmpty()) {
                addressView.visibility = View.GONE
            } else {
                addressView.visibility = View.VISIBLE
                addressView.text = bean.address
            }

            AsyncTask.SERIAL_EXECUTOR.execute(ShareCardTask(bean, view, nameView, contentView, phoneView, mailView, addressView, avatarView, bean, context, dirPath, fileName, callback))
        }
    }

    /**
     * Same snapshot steps as SaveCardTask, with two differences: there is no QR code and no
     * failure path, and the width is the screen width instead of 320dp.
     */
    private class ShareCardTask(private val bean: BusinessCardBean, private val view: View, private val nameView: TextView, private val contentView: TextView, private val phoneView: TextView, private val mailView: TextView, private val addressView: TextView, private val avatarView: SelectableRoundedImageView, private val sourceBean: BusinessCardBean, private val context: Context, private val dirPath: String, private val fileName: String, private val callback: ((success: Boolean, bmp: Bitmap?, dirPath: String?) -> Unit)?) : Runnable {
        override fun run() {
            // 获取头像
            val avatarBitmap = try {
                Glide.with(context).asBitmap().load(sourceBean.headUrlLink).submit().get()
            } catch (e: Exception) {
                null
            }
            // A failed avatar load passes null here, which leaves the avatar view empty rather
            // than stopping the render.
            avatarView.setImageBitmap(avatarBitmap)

            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val width = DimensionUtils.getScreenWidth(context)
            val height = view.measuredHeight
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
            view.invalidate()
            view.isDrawingCacheEnabled = true
            view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            view.setDrawingCacheBackgroundColor(Color.WHITE)
            view.buildDrawingCache()
            val bitmap = Bitmap.createBitmap(view.getDrawingCache(false))
            view.isDrawingCacheEnabled = false
            val result = BitmapUtil.saveBitmap(bitmap, dirPath + fileName, Bitmap.CompressFormat.PNG, 100)
            if (callback != null) {
                callback?.invoke(result, bitmap, dirPath + fileName)
            }
        }
    }

    /**
     * Builds the poster in two parts: the downloaded background scaled to screen width, and a
     * rendered user strip stacked beneath it. Only a failed background, or a failed QR code when
     * qrcodeUrl is not empty, stops the task early, and each reports false.
     */
    private class PosterTask(private val bean: UserInfoBean, private val view: View, private val nameView: TextView, private val companyView: TextView, private val avatarView: SelectableRoundedImageView, private val avatarTextView: TextView, private val qrcodeView: ImageView, private val context: Context, private val url: String, private val callback: ((success: Boolean, bmp: Bitmap?, dirPath: String?) -> Unit)?, private val qrcodeUrl: String, private val dirPath: String, private val fileName: String) : Runnable {
        override fun run() {
            // 获取海报
            val bgBitmap = try {
                Glide.with(context).asBitmap().load(url).submit().get()
            } catch (e: Exception) {
                null
            }

            if (bgBitmap == null) {
                callback?.let {
                    it(false, null, null)
                }
                return
            }

            // 重新计算海报的高度
            val height = DimensionUtils.getScreenWidth(context) * 1f * bgBitmap.height / bgBitmap.width
            val bg = Bitmap.createScaledBitmap(bgBitmap, DimensionUtils.getScreenWidth(context), height.toInt(), true)

            // 获取头像
            if (bean.avatar.isNullOrEmpty()) {
                avatarView.visibility = View.GONE
                avatarTextView.visibility = View.VISIBLE

                val drawable = ShapeDrawable(OvalShape())
                drawable.paint.style = Paint.Style.FILL
                drawable.paint.color = DimensionUtils.getColor(context, R.color.color_blue)
                avatarTextView.background = drawable
                // Chinese nicknames show their last two characters, and other nicknames show their
                // first character uppercased. An empty nickname leaves the text unset.
                var nickname = bean.nickName
                if (nickname != null && nickname.isNotEmpty()) {
                    nickname = if (ChineseUtil.isChinese(nickname)) {
                        if (nickname.length > 2) {
                            nickname.substring(nickname.length - 2)
                        } else nickname
                    } else {
                        nickname.substring(0, 1).toUpperCase()
                    }
                    avatarTextView.text = nickname
                }
            } else {
                avatarView.visibility = View.VISIBLE
                avatarTextView.visibility = View.GONE
                val avatarBitmap = try {
                    // The avatar is fetched through a presigned URL from OssManager. A failed load
                    // leaves the image empty and does not abort the poster.
                    Glide.with(context).asBitmap().load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.avatar!!))).submit().get()
                } catch (e: Exception) {
                    null
                }
                avatarView.setImageBitmap(avatarBitmap)
            }

            // 获取二维码
            if (qrcodeUrl.isNotEmpty()) {
                var qrcodeBitmap: Bitmap? = null
                try {
                    qrcodeBitmap = Glide.with(context).asBitmap().load(qrcodeUrl).submit().get()
                } catch (e: Exception) {
                }
                if (qrcodeBitmap == null) {
                    callback?.invoke(false, null, null)
                    return
                }
                qrcodeView.setImageBitmap(qrcodeBitmap)
            }

            // The user strip is measured at its natural height and then laid out at screen width,
            // the same width the background was scaled to.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val w = DimensionUtils.getScreenWidth(context)
            val h = view.measuredHeight
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, w, h)
            view.invalidate()
            view.isDrawingCacheEnabled = true
            view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            view.setDrawingCacheBackgroundColor(Color.WHITE)
            view.buildDrawingCache()
            val user = Bitmap.createBitmap(view.getDrawingCache(false))
            view.isDrawingCacheEnabled = false

            // The canvas is as wide as the wider part and as tall as both parts together. The
            // background is drawn unscaled at the top, and the strip is stretched into the
            // full-width band below it. A 1080x1920 background with a 1080x400 strip gives a
            // 1080x2320 image, with the strip starting at y = 1920. Any area not covered stays
            // transparent in the new ARGB_8888 bitmap.
            val width = Math.max(bg.width, user.width)
            val newHeight = bg.height + user.height
            // 合成的图
            val bitmap = Bitmap.createBitmap(width, newHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val b1rect = Rect(0, 0, bg.width, bg.height)
            val b2rect = Rect(0, 0, user.width, user.height)
            val rectF = Rect(0, bg.height, width, newHeight)
            canvas.drawBitmap(bg, b1rect, b1rect, null)
            canvas.drawBitmap(user, b2rect, rectF, null)
            val result = BitmapUtil.saveBitmap(bitmap, dirPath + fileName, Bitmap.CompressFormat.PNG, 100)
            if (callback != null) {
                callback?.invoke(result, bitmap, dirPath + fileName)
            }
        }
    }

    //打开app详细设置界面，应用信息界面
    fun openAppDetailSettings(activity: AppCompatActivity) {
        // The action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the
        // data URI has the form "package:<name>", which tells Settings which app's detail page to
        // open.
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    //显示软键盘
    fun showSoftKeyboard(editText: EditText) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 asks for the keyboard without the implicit or forced request flags.
        imm.showSoftInput(editText, 0)
    }

    //关闭软键盘
    fun hideSoftKeyboard(editText: EditText) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding works through the window token, so it needs the EditText to be attached to a
        // window, though not necessarily focused.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    //判断邮箱
    fun isValidEmail(email: String?): Boolean {
        if (email != null) {
            // Kotlin's matches requires the whole string to match. A local part of word
            // characters, with single -, + or . separators, is followed by @, a domain and at
            // least one dot suffix. "a.b@c-d.com" passes, while "a@b" fails for lack of a suffix.
            // null returns false.
            val regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"
            return email.matches(Regex(regex))
        }
        return false
    }

    //判断app是否在前台
    fun isAppInForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for up to 1000 tasks and returns true on the first one whose top or base activity
        // belongs to this app's package. It returns false when none match.
        val appTasks = am.getRunningTasks(1000)
        for (task in appTasks) {
            if (task.topActivity.packageName == context.packageName || task.baseActivity.packageName == context.packageName)
                return true
        }
        return false
    }

    fun formatShortDate(time: Long): String {
        val today = Calendar.getInstance()
        val temp = Calendar.getInstance()
        temp.timeInMillis = time
        val todayY = today.get(Calendar.YEAR)
        val tempY = temp.get(Calendar.YEAR)
        // The year is shown only for other years. In the current year a time prints as "03-05",
        // and a time from an earlier year prints as "2020-03-05".
        val format = if (todayY == tempY) {
            "MM-dd"
        } else {
            "yyyy-MM-dd"
        }

        return DateUtils.format(time, format)
    }

    //判断是否是今天
    fun isToday(dateLong: Long): Boolean {
        // Two instants count as the same day when year, month and day of month agree in the
        // default time zone. The time of day is ignored.
        val todayCal = Calendar.getInstance()
        val otherCal = Calendar.getInstance()
        otherCal.timeInMillis = dateLong
        val year = todayCal.get(Calendar.YEAR)
        val month = todayCal.get(Calendar.MONTH)
        val day = todayCal.get(Calendar.DAY_OF_MONTH)
        val year2 = otherCal.get(Calendar.YEAR)
        val month2 = otherCal.get(Calendar.MONTH)
        val day2 = otherCal.get(Calendar.DAY_OF_MONTH)
        return year2 == year && month2 == month && day2 == day
    }

    //判断是否是昨天
    fun isYesterday(dateLong: Long): Boolean {
        val todayCal = Calendar.getInstance()
        // Calendar.add rolls the month and year over, so on Mar 1 this compares against the last
        // day of February, and on Jan 1 against Dec 31 of the previous year.
        todayCal.add(Calendar.DAY_OF_MONTH, -1)
        val otherCal = Calendar.getInstance()
        otherCal.timeInMillis = dateLong
        val year = otherCal.get(Calendar.YEAR)
        val month = otherCal.get(Calendar.MONTH)
        val day = otherCal.get(Calendar.DAY_OF_MONTH)
        val year2 = todayCal.get(Calendar.YEAR)
        val month2 = todayCal.get(Calendar.MONTH)
        val day2 = todayCal.get(Calendar.DAY_OF_MONTH)
        return year == year2 && month == month2 && day == day2
    }

    fun formatFileSize(size: Long): String {
        // Units are binary, with steps of 1024, 1024² and 1024³ bytes, and the pattern drops
        // trailing zeros. 1023 gives "1023B", 1536 gives "1.5KB", 2048 gives "2KB", and a negative
        // size gives "0KB".
        val format = DecimalFormat("#.##")
        val res: String
        when {
            size < 0L -> res = "0KB"
            size < 1024L -> res = format.format(size.toDouble()) + "B"
            size < 1048576L -> res = format.format(size.toDouble() / 1024) + "KB"
            size < 1073741824L -> res = format.format(size.toDouble() / 1048576) + "MB"
            else -> res = format.format(size.toDouble() / 1073741824) + "GB"
        }
        return res
    }

    /**
     * 获取通知权限
     *
     * @param context
     * @return true 表示开启
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun areNotificationsEnabled(context: Context): Boolean {
        // On Android O and later, an importance of IMPORTANCE_NONE answers false at once, without
        // the AppOps check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid
        // Looks up the checkOpNoThrow method and the OP_POST_NOTIFICATION field of AppOpsManager
        // by reflection. Field.get ignores its argument for a static field. Any reflection failure
        // is printed and counted as disabled.
        try {
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
            val value = opPostNotificationValue.get(Int::class.java) as Int
            return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 打开通知栏权限设置
     *
     * @param context
     */
    fun openNotificationSettings(context: Context) {
        val intent = Intent()
        // Android O and later use the platform action with EXTRA_APP_PACKAGE. Versions 21 to 25
        // use the notification settings action with "app_package" and "app_uid" extras. Version 19
        // opens the app details page. Only the last branch adds FLAG_ACTIVITY_NEW_TASK, so with a
        // non-activity context the other branches rely on the caller's context being able to start
        // activities.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context.packageName)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", context.packageName, null)
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.action = Intent.ACTION_VIEW
                    intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName())
                }
            }
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
        context.startActivity(intent)
    }
}
