/*
 * Handles an opened push notification: onSysNoticeOpened passes the message's extra map to
 * handlePushMessage, which picks a target screen by its "type", launches it above the home screen
 * and then finishes this activity. On creation it also sets its layout without a transition. When
 * the app's user info holds a value, it asks V1ViewModel to remove an appointment using that
 * user's businessId and id.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelStore
import android.arch.lifecycle.ViewModelStoreOwner
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.message.assistant.AssistantActivity
import com.pelbetro.iworks.mvvm.view.activity.message.network_disk.NetworkDiskActivity
import com.pelbetro.iworks.mvvm.view.activity.message.notice.NoticeActivity
import com.pelbetro.iworks.mvvm.view.activity.message.operation_center.OperationCenterActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.ProfitDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductDetailActivity
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel

class PopPushActivity : AndroidPopupActivity(), ViewModelStoreOwner {

    /**
     * The provider reads getViewModelStore once, when this lazy first runs; NewInstanceFactory
     * needs V1ViewModel to have a no-argument constructor.
     */
    private val mV1ViewModel: V1ViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }

    /**
     * Returns a new empty store on every call, so the view model is kept only by the store the
     * provider above took.
     */
    override fun getViewModelStore(): ViewModelStore {
        return ViewModelStore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_push)
        AppManager.getInstance().userInfoLiveData.value?.let {
            mV1ViewModel.removeAppointment(this, it.businessId, it.id)
        }
        // Zero for both animations shows this activity with no transition.
        overridePendingTransition(0, 0)
    }

    override fun onSysNoticeOpened(title: String?, summary: String?, extMap: Map<String, String>?) {
        println("onSysNoticeOpened")
        handlePushMessage(this, extMap)
    }

    private fun handlePushMessage(context: Context?, extMap: Map<String, String>?) {
        try {
            extMap?.let {
                // Missing keys give 0. A non-numeric value throws NumberFormatException, caught
                // below, so nothing opens but the activity still finishes.
                val type = it["type"]?.toInt() ?: 0
                val id = it["id"]?.toInt() ?: 0
                // Types 1 and 2 pass no id; 3, 4, 5, 7, 8 and 9 also pass it; 6 and any other
                // value open nothing.
                when (type) {
                    1 -> {
                        context?.startActivities(createIntents(context, NoticeActivity::class.java, type))
                    }
                    2 -> {
                        context?.startActivities(createIntents(context, AssistantActivity::class.java, type))
                    }
                    3 -> {
                        context?.startActivities(createIntents(context, ProductDetailActivity::class.java, type, id))
                    }
                    4 -> {
                        context?.startActivities(createIntents(context, MyAppointmentDetailActivity::class.java, type, id))
                    }
                    5 -> {
                        context?.startActivities(createIntents(context, ProfitDetailActivity::class.java, type, id))
                    }
                    7 -> {
                        context?.startActivities(createIntents(context, ClassesDetailActivity::class.java, type, id))
                    }
                    8 -> {
                        context?.startActivities(createIntents(context, NetworkDiskActivity::class.java, type, id))
                    }
                    9 -> {
                        context?.startActivities(createIntents(context, OperationCenterActivity::class.java, type, id))
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs alike after a launch, an ignored type or a caught exception.
        finish()
    }

    // Home screen first, so that going back from the target screen lands on it
    private fun <T> createIntents(context: Context, c: Class<T>, type: Int, id: Int? = null): Array<Intent?> {
        val intent1 = Intent(context, HomeActivity::class.java)
        val intent2 = Intent(context, c)
        intent2.putExtra("type", type)
        // An id of 0, whether sent or defaulted, is left out; e.g. "id"="42" gives type and id 42,
        // while a missing id gives only type.
        id?.let {
            if (id != 0) {
                intent2.putExtra("id", id)
            }
        }
        return arrayOf(intent1, intent2)
    }

}
