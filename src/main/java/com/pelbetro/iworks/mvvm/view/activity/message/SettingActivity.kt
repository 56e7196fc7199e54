/*
 * Shows on/off switches for the message type passed in the launching intent, loads their current
 * states through NoticeViewModel, and writes changes back. initData loads the pending count behind
 * the top switch and, only for type 10, reveals the push layout and loads the total count behind
 * the second switch. A slide on either switch sends an update with the current user's id. The
 * matching boolean LiveData then posts a SettingChangedEvent on success or flips the switch back
 * on failure. Nothing is loaded or sent while AppManager holds no user.
 */
package com.pelbetro.iworks.mvvm.view.activity.message

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import com.pelbetro.iworks.R
import com.pelbetro.iworks.event.SettingChangedEvent
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.widget.SlideSwitch
import org.greenrobot.eventbus.EventBus

/**
 *  消息类型设置
 */
class SettingActivity : BaseActivity() {

    /**
     * Created on first use and then shared by the observers, the slide listeners, initData and
     * onDestroy.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java)
    }
    private val viewModel: NoticeViewModel
        get() = viewModelLazy.value

    /**
     * Read once from the launching intent, and 0 when the extra is absent.
     */
    private val typeLazy = lazy {
        intent.getIntExtra("type", 0)
    }
    private val type: Int
        get() = typeLazy.value

    override fun getLayoutId(): Int = R.layout.activity_message_setting

    override fun initView() {

        viewModel.pendingCount.observe(this, Observer {
            // The switch is on only when the value is exactly 1, so null, 0 or 2 all show it off.
            findViewById<SlideSwitch>(R.id.mSwitchTop).setState(it != null && it == 1)
        })

        // Flipping from the current state on failure assumes the slide has already moved the
        // switch, so that flipping restores the earlier position.
        viewModel.resultFlag.observe(this, Observer {
            if (it != null) {
                if (it) {
                    EventBus.getDefault().post(SettingChangedEvent())
                } else {
                    // 失败时恢复开关状态
                    findViewById<SlideSwitch>(R.id.mSwitchTop).setState(!findViewById<SlideSwitch>(R.id.mSwitchTop).isOn)
                }
            }
        })

        viewModel.totalCount.observe(this, Observer {
            findViewById<SlideSwitch>(R.id.mSwitchPush).setState(it != null && it == 1)
        })

        viewModel.markedFlag.observe(this, Observer {
            if (it != null) {
                if (it) {
                    EventBus.getDefault().post(SettingChangedEvent())
                } else {
                    // Undoes the slide on failure, as for the top switch.
                    findViewById<SlideSwitch>(R.id.mSwitchPush).setState(!findViewById<SlideSwitch>(R.id.mSwitchPush).isOn)
                }
            }
        })

        findViewById<SlideSwitch>(R.id.mSwitchTop).setSlideListener(object : SlideSwitch.SlideListener {
            override fun onSlideOpen() {

                AppManager.getInstance().userInfoLiveData.value?.let {
                    // Opening pins (isTop 1) and closing unpins (0), as the switch is shown on
                    // when pendingCount is 1.
                    viewModel.updateResultFlag(mContext, it.id, type, 1)
                }
            }

            override fun onSlideClose() {

                AppManager.getInstance().userInfoLiveData.value?.let {
                    viewModel.updateResultFlag(mContext, it.id, type, 0)
                }
            }
        })

        // The values are reversed here: opening sends 0 and closing sends 1, while the top switch
        // sends 1 on open.
        findViewById<SlideSwitch>(R.id.mSwitchPush).setSlideListener(object : SlideSwitch.SlideListener {
            override fun onSlideOpen() {

                AppManager.getInstance().userInfoLiveData.value?.let {
                    viewModel.updateMarkedFlag(mContext, it.id, type, 0)
                }
            }

            override fun onSlideClose() {

                AppManager.getInstance().userInfoLiveData.value?.let {
                    viewModel.updateMarkedFlag(mContext, it.id, type, 1)
                }
            }
        })
    }

    override fun initData() {

        AppManager.getInstance().userInfoLiveData.value?.let {

            viewModel.loadPendingCount(mContext, it.id, type)

            // Only type 10 gets the push switch. For any other type, that layout keeps the
            // visibility set in the layout file and no total count is loaded.
            if (type == 10) {

                findViewById<LinearLayout>(R.id.mLayoutPush).visibility = View.VISIBLE

                viewModel.loadTotalCount(mContext, it.id, type)
            }
        }
    }

    // 点击事件
    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Reading viewModel here creates it through the lazy holder if nothing has used it yet.
        viewModel.clear()
    }

    companion object {

        /**
         * 启动
         */
        fun start(activity: AppCompatActivity, type: Int) {
            // Stores the type under the key "type", which typeLazy reads back.
            activity.startActivity(Intent(activity, SettingActivity::class.java).putExtra("type", type))
        }
    }
}
