/*
 * Handles Alibaba push SDK callbacks. When a notification arrives, it posts a MessageRefreshEvent
 * on the EventBus and, if a user is loaded, calls removeAppointment on a V1ViewModel. When a
 * notification is tapped, it routes the JSON extra to a screen. Both click callbacks pass the
 * extra to handleNotificationAction, which reads a numeric type and id, picks a target activity
 * and asks buildLaunchIntents for the intent stack to start. That stack is the target alone when
 * ShareHelper reports the app in the foreground, and HomeActivity followed by the target
 * otherwise. The receiver is its own ViewModelStoreOwner so it can create the view model, and the
 * remaining callbacks only print their name.
 */
package com.pelbetro.iworks.receiver

import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelStore
import android.arch.lifecycle.ViewModelStoreOwner
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.event.MessageRefreshEvent
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.message.assistant.AssistantActivity
import com.pelbetro.iworks.mvvm.view.activity.message.network_disk.NetworkDiskActivity
import com.pelbetro.iworks.mvvm.view.activity.message.notice.NoticeActivity
import com.pelbetro.iworks.mvvm.view.activity.message.operation_center.OperationCenterActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.ProfitDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductDetailActivity
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AliPushMessageReceiver : MessageReceiver(), ViewModelStoreOwner {
    /**
     * Created on first use from the store getViewModelStore returns at that moment;
     * NewInstanceFactory needs V1ViewModel to have a no-argument constructor.
     */
    private val mV1ViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    /**
     * 推送点击事件
     *
     * @param context Context
     * @param body String 消息体，JSON格式
     */
    private fun handleNotificationAction(context: Context?, body: String?) {
        // A click without extra data does nothing.
        if (body == null)
            return

        try {
            val jsonObject = JSONObject(body)
            // A missing or unparsable type becomes -1, which no branch matches, so nothing opens;
            // a missing id becomes 0, which buildLaunchIntents treats as no id.
            val typeId = jsonObject.optInt("type", -1)
            val id = jsonObject.optInt("id", 0)
            val activityClass: Class<*>

            if (context == null)
                return

            // Types 1 and 2 open list screens without an id, and types 3, 4, 5, 7, 8 and 9 open
            // detail screens with the id; 6 and every other value fall to else and open nothing.
            // For example, {"type":3,"id":42} starts ProductDetailActivity with extras type 3 and
            // id 42.
            when (typeId) {
                1 -> {
                    context.startActivities(buildLaunchIntents(context, NoticeActivity::class.java, typeId))
                    return
                }
                2 -> {
                    context.startActivities(buildLaunchIntents(context, AssistantActivity::class.java, typeId))
                    return
                }
                3 -> {
                    activityClass = ProductDetailActivity::class.java
                }
                4 -> {
                    activityClass = MyAppointmentDetailActivity::class.java
                }
                5 -> {
                    // 查看收益报告
                    activityClass = ProfitDetailActivity::class.java
                }
                7 -> {
                    activityClass = ClassesDetailActivity::class.java
                }
                8 -> {
                    // 查看网盘
                    activityClass = NetworkDiskActivity::class.java
                }
                9 -> {
                    activityClass = OperationCenterActivity::class.java
                }
                else -> return
            }
            // activityClass is definitely assigned here because every branch that skips it
            // returns. Any exception from parsing or starting activities is swallowed by the empty
            // catch, so a bad payload is silently ignored.
            context.startActivities(buildLaunchIntents(context, activityClass, typeId, id))
        } catch (e: Exception) {
        }
    }

    /**
     * 跳转
     * @param context Context
     * @param targetClass Class<*>
     * @param typeId Int
     * @param id Int?
     * @return Array<Intent>
     */
    private fun buildLaunchIntents(context: Context, targetClass: Class<*>, typeId: Int, id: Int? = null) : Array<Intent> {
        // This flag chooses between a one-intent stack and one with HomeActivity underneath the
        // target.
        val inForeground = ShareHelper.isAppInForeground(context)
        val intent = Intent(context, targetClass)
        intent.putExtra("type", typeId)
        // Zero and null both leave the id extra out, so the opened screen sees the same thing as
        // for a missing id.
        if (id != null && id != 0)
            intent.putExtra("id", id)

        if (inForeground) {
            // NEW_TASK is needed because the launch comes from a receiver context rather than an
            // activity; EXCLUDE_FROM_RECENTS keeps the launched task out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            return arrayOf(intent)
        } else {
            // 先打开首页，再打开目标页
            val homeIntent = Intent(context, HomeActivity::class.java)
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // startActivities builds the back stack in array order, so pressing back from the
            // target lands on HomeActivity. Only the first intent carries the task flags, since it
            // is the one that starts the task.
            return arrayOf(homeIntent, intent)
        }
    }

    /**
     * 接收传输消息结果的回调
     *
     * @param cPushMessage CPushMessage
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        println("onMessage")
    }

    /**
     * 接收消息通知结果的回调
     *
     * @param context Context
     * @param title   String
     * @param summary String
     * @param maps    Map<String, String>
     */
    override fun onNotification(context: Context?, title: String?, summary: String?, maps: Map<String, String>?) {
        println("onNotification")
        // Posted for every arriving notification, before and regardless of the user check below.
        EventBus.getDefault().post(MessageRefreshEvent())

        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        if (userInfoBean != null)
            // Skipped while AppManager's live data holds no user info; the business id and user id
            // come from that cached value.
            mV1ViewModel.removeAppointment(context!!, userInfoBean.businessId, userInfoBean.id)
    }

    /**
     * 无动作通知被点击的回调
     *
     * @param context Context
     * @param title   String
     * @param summary String
     * @param extra   String
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extra: String?) {
        println("onNotificationClickedWithNoAction")

        // Both click callbacks route the same extra string through handleNotificationAction, so
        // tap handling is identical for them.
        this.handleNotificationAction(context, extra)
    }

    /**
     * 通知打开的回调
     *
     * @param context Context
     * @param title   String
     * @param summary String
     * @param extra   String
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extra: String?) {
        println("onNotificationOpened")
        this.handleNotificationAction(context, extra)
    }

    /**
     * 通知删除确认
     *
     * @param context Context
     * @param messageId String
     */
    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        println("onNotificationRemoved")
    }

    /** 应用处于前台时通知到达回调。
     */
    override fun onNotificationReceivedInApp(
        context: Context?, title: String?, summary: String?,
        extraMap: Map<String, String>?, openType: Int, openActivity: String?, openUrl: String?
    ) {
        println("onNotificationReceivedInApp")
    }

    override fun getViewModelStore(): ViewModelStore {
        // A new, empty store is returned on every call; the lazy view model above reads it only
        // once, when it is first created.
        return ViewModelStore()
    }
}
