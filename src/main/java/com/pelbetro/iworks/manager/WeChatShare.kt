/*
 * Sends share and login requests to the installed WeChat app through the app-wide API held by
 * AppManager, and starts Alipay account authorization. Each share method first checks that WeChat
 * is installed, then wraps a media object in a WXMediaMessage with a PNG thumbnail produced by
 * compress, tags the request with an id from transaction, picks a scene and sends it. The share
 * methods dismiss the loading dialog in both branches, while loginWeChat dismisses it only when
 * WeChat is missing. Callers reach the shared instance through getInstance.
 */
package com.pelbetro.iworks.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.alipay.sdk.app.OpenAuthTask
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.LoadingDialog
import com.pelbetro.iworks.d.ToastHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.ByteArrayOutputStream

/**
 * 分享工具类
 */
class WeChatShare private constructor() {

    /**
     * Holds the one lazily created instance; getInstance is synchronized, so two threads calling
     * it at the same time cannot each create an instance, and every later call returns the first
     * one.
     */
    companion object {
        @Volatile
        private var instance: WeChatShare? = null

        @Synchronized
        fun getInstance(): WeChatShare {
            if (instance == null) {
                instance = WeChatShare()
            }
            return instance!!
        }
    }

    /**
     * The id is the type prefix followed by the current epoch milliseconds, for example "img" at
     * 1700000000123 gives "img1700000000123", while a null prefix gives the digits alone; two
     * calls in the same millisecond with the same prefix produce the same id.
     */
    private fun transaction(type: String?): String {
        return if (type == null)
            System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * 压缩图片
     */
    private fun compress(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        // PNG is lossless, so the quality value of 100 has no effect on the output size.
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        // Recycling happens only after the bytes are written, and a bitmap passed with needRecycle
        // true must not be drawn or reused by the caller afterwards.
        if (needRecycle) {
            bmp.recycle()
        }

        // The bytes are taken before closing, and any failure while closing is swallowed so that
        // the encoded data is still returned.
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) { // ignore the exception
        }

        return result
    }

    /**
     * 分享图片
     * @param path 图片路径
     * @param thumb 预览图
     * @param isPengYouQuan 是否朋友圈
     */
    fun shareImage(context: Context, dialog: LoadingDialog, path: String?, thumb: Bitmap?, isPengYouQuan: Boolean) {
        val api = AppManager.getInstance().mWxApi

        // When WeChat is missing, only a toast is shown and no request is built.
        if (!api.isWXAppInstalled) {
            ToastHelper.showToast(context, "")
        } else {
            val img = WXImageObject()
            // The image is passed by file path rather than as bytes, so WeChat reads the file
            // itself.
            img.imagePath = path
            val msg = WXMediaMessage(img)
            // The thumbnail is always a 150 by 150 filtered copy, taken from the supplied bitmap
            // or from the default square drawable, and this copy is the one that compress
            // recycles.
            val thumb = if (thumb == null) {
                Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(context.resources, R.drawable.bg_default_image_square),
                        150,
                        150,
                        true
                )
            } else {
                Bitmap.createScaledBitmap(thumb, 150, 150, true)
            }
            msg.thumbData = compress(thumb, true)

            val req = SendMessageToWX.Req()
            req.transaction = transaction("img")
            req.message = msg
            // A true isPengYouQuan sends to the WeChat timeline, and false sends to a chat
            // session.
            req.scene = if (isPengYouQuan) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }

        // The dialog is closed as soon as the request has been handed to WeChat, without waiting
        // for the share result.
        dialog.dismiss()
    }

    /**
     * 分享网页
     * @param url 链接
     * @param title 标题
     * @param content 描述
     * @param thumb 预览图
     */
    fun shareWebpage(context: Context, dialog: LoadingDialog, title: String, content: String, thumb: Bitmap?,
                     url: String, isPengYouQuan: Boolean) {
        val api = AppManager.getInstance().mWxApi

        if (!api.isWXAppInstalled) {
            ToastHelper.showToast(context, "")
        } else {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = url
            val msg = WXMediaMessage(webpage)
            msg.title = title
            msg.description = content

            // A default thumbnail is scaled to 150 by 150 and recycled after encoding, whereas a
            // supplied thumb is encoded at its own size and not recycled, so the caller still owns
            // it.
            msg.thumbData = if (thumb == null) {
                val defaultBmp = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(context.resources, R.drawable.bg_default_image_square),
                        150,
                        150,
                        true
                )
                compress(defaultBmp, true)
            } else {
                compress(thumb, false)
            }

            val req = SendMessageToWX.Req()
            req.transaction = transaction("webpage")
            req.message = msg
            req.scene = if (isPengYouQuan) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }

        dialog.dismiss()
    }

    /**
     * 分享小程序消息
     * @param title 标题
     * @param content 描述
     * @param path 页面路径
     * @param url 默认链接
     * @param thumb 预览图
     */
    fun shareMiniProgram(context: Context, dialog: LoadingDialog, title: String, content: String, path: String,
                         url: String, thumb: Bitmap?) {
        val api = AppManager.getInstance().mWxApi

        if (!api.isWXAppInstalled) {
            ToastHelper.showToast(context, "")
        } else {
            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = url
            // An http_mode resource value of 2 gives type 0, and any other value gives type 2, so
            // type 1 is never chosen here.
            miniProgramObj.miniprogramType = if (context.resources.getInteger(R.integer.http_mode)
                    != 2) {
                2 // 正式版:0，测试版:1，体验版:2
            } else {
                0 // 正式版:0，测试版:1，体验版:2
            }
            miniProgramObj.userName = ""
            miniProgramObj.path = path
            val msg = WXMediaMessage(miniProgramObj)
            //小程序消息title
            msg.title = title
            //小程序消息desc
            msg.description = content
            // thumb must be non-null or the !! throws before anything is sent and before the
            // dialog is dismissed; each side is halved with integer division, so 301 by 240
            // becomes 150 by 120.
            val scaledThumb = Bitmap.createScaledBitmap(
                    thumb!!,
                    thumb.width / 2,
                    thumb.height / 2,
                    true
            )
            msg.thumbData = compress(scaledThumb, true)

            val req = SendMessageToWX.Req()
            req.transaction = transaction("miniProgram")
            req.message = msg
            // Mini-program messages always go to a chat session, because this method offers no
            // timeline option.
            req.scene = SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }

        dialog.dismiss()
    }

    /**
     * 支付宝授权
     */
    fun authAlipay(activity: BaseActivity, callback: OpenAuthTask.Callback) {
        // The Alipay SDK takes its authorization page from the single "url" entry in this map.
        val params = HashMap<String, String>()
        params["url"] = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" +
                "YOUR_ALIPAY_APP_ID&scope=auth_user&state=iwork"

        // The result of the authorization is delivered to the supplied callback.
        OpenAuthTask(activity)
                .execute("iworks:alipay_auth", OpenAuthTask.BizType.AccountAuth, params, callback, true)
    }

    /**
     * 微信登录
     */
    fun loginWeChat(dialog: LoadingDialog) {
        val api = AppManager.getInstance().mWxApi

        // This method takes no Context, so the toast uses the application context; the dialog is
        // dismissed only on this branch and stays showing after a login request is sent.
        if (!api.isWXAppInstalled) {
            ToastHelper.showToast(AppManager.getInstance().applicationContext, "")
            dialog.dismiss()
        } else {
            val req = SendAuth.Req()
            // snsapi_userinfo asks for permission to read the user's profile, and WeChat returns
            // the fixed state string with its response so that the reply can be matched to this
            // request.
            req.scope = "snsapi_userinfo"
            req.state = "pelbetro_iworks_wx_login"
            api.sendReq(req)
        }
    }

}
