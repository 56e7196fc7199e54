/*
 * Renders a customer's record timeline in a RecyclerView, picking one of three row layouts from
 * each record's type code and showing a year-month header on the first record of each calendar
 * month. getItemViewType maps type 5 to the editable layout, type 4 to the money layout and every
 * other type to a general layout, and onBindViewHolder fills whichever was chosen, using
 * formatBody to turn JSON bodies into readable lines. Voice clips on editable rows play through
 * one shared MediaPlayer. The player and playingPosition together track which row is playing, and
 * stopVoice, which is public, is the only place the player is released.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerRecordBean
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerChangeTextRecordActivity
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerCreateRecordActivity
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.DinproBoldTextView

import java.util.Calendar

import org.json.JSONObject

/**
 * customerId is only forwarded to the edit screens. recyclerView is used to find the row currently
 * on screen for a playing position, so its voice icon can be animated.
 */
class CustomerRecordAdapter(context: Context, val customerId: Int?, private val recyclerView: RecyclerView
        , list: MutableList<CustomerRecordBean>?) : BaseAdapter<CustomerRecordBean>(context, list) {

    /**
     * Holds the active player, or null when nothing plays. playVoice creates a new instance each
     * time and stopVoice releases it.
     */
    private var player: MediaPlayer? = null

    /**
     * Adapter position of the row whose clip is playing, or -1 when none is.
     */
    private var playingPosition: Int = -1

    /**
     * For bodyType 1, the body is parsed as a JSON object and each top-level key is written as
     * "key : value" on its own line, for example name "Li" and phone "123" become "name :
     * Li\nphone : 123", in keys() order. If any exception is thrown while parsing, the raw body is
     * returned instead. Other body types are returned unchanged.
     */
    private fun formatBody(bean: CustomerRecordBean): String? {
        if (bean.bodyType == 1) {
            return try {
                val jsonObject = JSONObject(bean.body)
                val buffer = StringBuffer()
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    buffer.append(key).append(" : ").append(jsonObject.optString(key)).append("\n")
                }
                // This removes only the final newline. The guard matters because an empty object
                // leaves the buffer empty, and delete(-1, 0) would throw.
                if (buffer.isNotEmpty()) {
                    buffer.delete(buffer.length - 1, buffer.length)
                }
                buffer.toString()
            } catch (e: Exception) {
                bean.body
            }
        }
        return bean.body
    }

    /**
     * All three layouts are inflated on every call, but only the one matching viewType is
     * returned. Unknown view types fall back to the general layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val other = ItemViewHolder(inflate3(context, R.layout.listitem_customer_record_other, parent, false)!!)
        val edit = ItemViewHolder(inflate3(context, R.layout.listitem_customer_record_edit, parent, false)!!)
        val money = ItemViewHolder(inflate3(context, R.layout.listitem_customer_record_money, parent, false)!!)
        return when (viewType) {
            0 -> other
            1 -> edit
            2 -> money
            else -> other
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ItemViewHolder. A null item
     * returns before anything is bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)

        if (bean == null) {
            return
        }
        // The branch is taken from the same type mapping that chose the layout, so the view ids
        // looked up below exist in the inflated row.
        val bindViewType = getItemViewType(position)
        when (bindViewType) {
            0 -> {
                // The month header is shown only when isNewMonth says this row starts a new month.
                // Both visibility and text are set on every bind because rows are recycled.
                itemView.findViewById<DinproBoldTextView>(R.id.mTvOtherDate).visibility = if (isNewMonth(position)) {
                    View.VISIBLE
                } else View.GONE
                itemView.findViewById<DinproBoldTextView>(R.id.mTvOtherDate).text = DateUtils.format(bean.createTime ?: 0L, "yyyy.MM")
                itemView.findViewById<TextView>(R.id.mTvOtherTime).text = ShareHelper.formatMessageTime(bean.createTime ?: 0L)

                // Within the general layout, each listed type code sets the icon, title, content,
                // bottom bar, operator label and edit link visibility.
                when (bean.type) {
                    10, 11 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_create_customer)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = formatBody(bean)
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = StringBuilder().append("操作人 : ").append(bean.staffName).toString()
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.GONE
                    }
                    7 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_sms)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        val content = formatBody(bean)
                        // Types 7 and 6 show a fixed placeholder when the formatted body is null
                        // or empty, and they are the only codes here that show the edit link.
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = if (content.isNullOrEmpty()) "无跟进记录" else content
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = StringBuilder().append("操作人 : ").append(bean.staffName).toString()
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.VISIBLE
                    }
                    6 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_call)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        val content = formatBody(bean)
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = if (content.isNullOrEmpty()) "无跟进记录" else content
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = StringBuilder().append("操作人 : ").append(bean.staffName).toString()
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.VISIBLE
                    }
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_read)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = formatBody(bean)
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.VISIBLE
                        // Types 1, 0 and 9 use a different operator label prefix from types 10,
                        // 11, 7, 6 and 8.
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = StringBuilder().append("分享人 : ").append(bean.staffName).toString()
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.GONE
                    }
                    0 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_video)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = formatBody(bean)
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = StringBuilder().append("分享人 : ").append(bean.staffName).toString()
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.GONE
                    }
                    3 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_card)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = formatBody(bean)
                        // Type 3 hides the bottom bar and clears the operator text instead of
                        // filling it.
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = null
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.GONE
                    }
                    9 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_add_clue)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = formatBody(bean)
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = StringBuilder().append("分享人 : ").append(bean.staffName).toString()
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.GONE
                    }
                    8 -> {
                        itemView.findViewById<ImageView>(R.id.mIvOtherIcon).setImageResource(R.drawable.ic_customer_record_update)
                        itemView.findViewById<TextView>(R.id.mTvOtherType).text = bean.title
                        itemView.findViewById<TextView>(R.id.mTvOtherContent).text = formatBody(bean)
                        itemView.findViewById<LinearLayout>(R.id.mLayoutOtherBottom).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.mTvOtherOperator).text = StringBuilder().append("操作人 : ").append(bean.staffName).toString()
                        itemView.findViewById<TextView>(R.id.mTvOtherEdit).visibility = View.GONE
                    }
                }

                // The listener is attached for every general row, but the link is visible only for
                // types 6 and 7. It passes the formatted body, not the raw one, with request code
                // 2.
                itemView.findViewById<TextView>(R.id.mTvOtherEdit).setOnClickListener {
                    CustomerChangeTextRecordActivity.start(mActivity!!, customerId, bean.id, formatBody(bean), 2)
                }
            }
            1 -> {
                // The editable layout repeats the header and time handling, then adds optional
                // images, a voice clip and an address.
                itemView.findViewById<DinproBoldTextView>(R.id.mTvEditDate).visibility = if (isNewMonth(position)) {
                    View.VISIBLE
                } else View.GONE
                itemView.findViewById<DinproBoldTextView>(R.id.mTvEditDate).text = DateUtils.format(bean.createTime ?: 0L, "yyyy.MM")
                itemView.findViewById<TextView>(R.id.mTvEditTime).text = ShareHelper.formatMessageTime(bean.createTime ?: 0L)

                itemView.findViewById<TextView>(R.id.mTvEditTitle).text = bean.title
                itemView.findViewById<TextView>(R.id.mTvEditContent).text = formatBody(bean)

                if (bean.picList.isNullOrEmpty()) {
                    itemView.findViewById<RecyclerView>(R.id.mLvEditDisplay).visibility = View.GONE
                } else {
                    itemView.findViewById<RecyclerView>(R.id.mLvEditDisplay).visibility = View.VISIBLE
                    // The three-column grid layout manager is set up only the first time this view
                    // is bound. A recycled row keeps its manager and just gets a new image
                    // adapter.
                    if (itemView.findViewById<RecyclerView>(R.id.mLvEditDisplay).layoutManager == null) {
                        itemView.findViewById<RecyclerView>(R.id.mLvEditDisplay).initGridLayoutManager(3).setNestedScrollingDisabled()
                    }
                    itemView.findViewById<RecyclerView>(R.id.mLvEditDisplay).adapter = CustomerRecordImageAdapter(context, bean.picList)
                }
                if (bean.audioList.isNullOrEmpty()) {
                    itemView.findViewById<LinearLayout>(R.id.mLayoutEditVoice).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.mLayoutEditVoice).visibility = View.VISIBLE
                    // Only the first clip in audioList is shown and played.
                    val voiceBean = bean.audioList[0]
                    itemView.findViewById<LinearLayout>(R.id.mLayoutEditVoice).layoutParams.run {
                        // The duration in milliseconds is divided down to whole seconds, so 4500
                        // ms becomes 4. That value and a maxDp of 240 go to
                        // ShareHelper.getScaledWidth to size the voice bubble.
                        width = ShareHelper.getScaledWidth(context, (voiceBean.time ?: 0L) / 1000, maxDp = 240.0f)
                        itemView.findViewById<LinearLayout>(R.id.mLayoutEditVoice).layoutParams = this
                    }

                    // This uses the same whole-second value, so 4500 ms is labelled "4″".
                    itemView.findViewById<TextView>(R.id.mTvEditSecond).text = StringBuilder().append((voiceBean.time ?: 0L) / 1000).append('″').toString()
                }
                if (bean.address.isNullOrEmpty()) {
                    itemView.findViewById<LinearLayout>(R.id.mLayoutEditAddress).visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.mLayoutEditAddress).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.mTvEditAddress).text = bean.address
                }
                itemView.findViewById<TextView>(R.id.mTvEditOperator).text = StringBuilder().append("操作人 : ").append(bean.staffName).toString()

                // The position captured at bind time identifies the row to playVoice, which
                // toggles playback when the same row is tapped again.
                itemView.findViewById<LinearLayout>(R.id.mLayoutEditVoice).setOnClickListener {
                    playVoice(position, bean)
                }
                itemView.findViewById<TextView>(R.id.mTvEditEdit).setOnClickListener {
                    // This passes bean.copy() rather than the list's own instance, with request
                    // code 1.
                    CustomerCreateRecordActivity.start(mActivity!!, customerId, bean.copy(), 1)
                }
            }
            2 -> {
                itemView.findViewById<DinproBoldTextView>(R.id.mTvMoneyDate).visibility = if (isNewMonth(position)) {
                    View.VISIBLE
                } else View.GONE
                itemView.findViewById<DinproBoldTextView>(R.id.mTvMoneyDate).text = DateUtils.format(bean.createTime ?: 0L, "yyyy.MM")
                itemView.findViewById<TextView>(R.id.mTvMoneyTime).text = ShareHelper.formatMessageTime(bean.createTime ?: 0L)

                itemView.findViewById<TextView>(R.id.mTvMoneyContent).text = formatBody(bean)
                // The money row's button gets a shared listener that does nothing.
                itemView.findViewById<Button>(R.id.mBtnMoneyRecord).setOnClickListener(NoOpClickListener)
            }
            else -> {
            }
        }
    }

    /**
     * Type 5 maps to 1 (editable) and type 4 to 2 (money). Every other type, including a null
     * item, maps to 0 (general).
     */
    override fun getItemViewType(position: Int): Int {
        val bean = getItem(position)
        return when (bean?.type) {
            5 -> 1
            4 -> 2
            else -> 0
        }
    }

    /**
     * Tapping the playing row stops it. Tapping another row first stops any current clip, then
     * records the new position, starts the icon animation and prepares the first clip
     * asynchronously. Playback starts only in the prepared callback, and completion or error both
     * end in stopVoice, which resets the icon and releases the player.
     */
    private fun playVoice(position: Int, bean: CustomerRecordBean) {
        if (playingPosition == position) {
            stopVoice()
            return
        }
        stopVoice()
        playingPosition = position
        // The row is looked up by adapter position and is skipped when it is not attached; the
        // cast requires that icon's drawable to be an AnimationDrawable.
        recyclerView.findViewHolderForAdapterPosition(playingPosition)?.itemView?.findViewById<ImageView>(R.id.mIvEditVoice)?.run {
            (drawable as AnimationDrawable).start()
        }
        // A new player is created on each call, after stopVoice has released the previous one.
        player = MediaPlayer()
        player?.setOnPreparedListener {
            player?.start()
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player?.setOnErrorListener { mp, what, extra ->
            stopVoice()
            true
        }
        player?.setOnCompletionListener {
            stopVoice()
        }
        player?.reset()
        // Preparation happens off the calling thread, so this returns before any audio plays.
        player?.setDataSource(bean.audioList[0].fileUrl)
        player?.prepareAsync()
    }

    /**
     * The first row always starts a month. Other rows compare the year and month of their
     * createTime with the previous row's, so a March record followed by an April record of the
     * same year returns true. A missing createTime is treated as epoch 0.
     */
    private fun isNewMonth(position: Int): Boolean {
        if (position <= 0) {
            return true
        }
        val prevDate = Calendar.getInstance()
        prevDate.timeInMillis = getItem(position - 1)?.createTime ?: 0L
        val nextDate = Calendar.getInstance()
        nextDate.timeInMillis = getItem(position)?.createTime ?: 0L
        return nextDate.get(Calendar.YEAR) != prevDate.get(Calendar.YEAR)
                || nextDate.get(Calendar.MONTH) != prevDate.get(Calendar.MONTH)
    }

    /**
     * Only when a clip is active does this stop the icon animation and release the player.
     * playingPosition is reset to -1 in every case.
     */
    fun stopVoice() {
        if (playingPosition >= 0) {
            // Same adapter-position lookup as in playVoice; the animation is stopped and reset to
            // its first frame so a recycled row does not keep animating.
            recyclerView.findViewHolderForAdapterPosition(playingPosition)?.itemView?.findViewById<ImageView>(R.id.mIvEditVoice)?.run {
                val animation = drawable as AnimationDrawable
                animation.stop()
                animation.selectDrawable(0)
            }
            // the player is released even when the item view is no longer attached
            player?.release()
            // Clearing the reference means a later stopVoice will not release the same player
            // twice.
            player = null
        }
        // This runs even when nothing was playing, so playVoice can call stopVoice
        // unconditionally.
        playingPosition = -1
    }

    /**
     * One shared stateless instance serves every money row.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }
}
