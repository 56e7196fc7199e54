/*
 * Shows a list of ClueRecordBean records in a RecyclerView and plays a record's voice clip.
 * getItemViewType sorts each record into one of three row layouts: type 5 goes to the edit layout,
 * type 4 to the money layout, and every other type to the general layout. onCreateViewHolder
 * inflates the layout for that view type, and onBindViewHolder fills it. Each bound row shows a
 * month header when isNewMonth is true and body text from formatBody. playVoice and stopPlaying
 * share player and playingPosition, and they find the playing row through mLvDisplay to start and
 * stop its icon animation.
 */
package com.pelbetro.iworks.mvvm.view.adapter.clue

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.clue.ClueRecordBean
import com.pelbetro.iworks.mvvm.view.activity.clue.ChangeTextRecordActivity
import com.pelbetro.iworks.mvvm.view.activity.clue.CreateRecordActivity
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_clue_record_edit.view.*
import kotlinx.android.synthetic.main.listitem_clue_record_money.view.*
import kotlinx.android.synthetic.main.listitem_clue_record_other.view.*
import org.json.JSONObject
import java.util.Calendar

/**
 * mLvDisplay must be the RecyclerView this adapter is attached to, because playback looks up row
 * views in it by adapter position.
 */
class RecordAdapter(context: Context, private val mLvDisplay: RecyclerView, list: List<ClueRecordBean>?) : BaseAdapter<ClueRecordBean>(context, list) {
    /**
     * Holds a player only while a clip is loading or playing, and is null at all other times.
     */
    private var player: MediaPlayer? = null
    /**
     * Holds -1 when nothing is playing; otherwise it holds the adapter position of the row whose
     * clip was started.
     */
    private var playingPosition = -1
    /**
     * When bodyType is 1, the body is read as a JSON object and each key is written as "key :
     * value" on its own line. For example, {"a":"1","b":"2"} gives "a : 1\nb : 2". Any other
     * bodyType returns the body unchanged.
     */
    private fun formatBody(bean: ClueRecordBean): String? {
        return if (bean.bodyType == 1) {
            try {
                val json = JSONObject(bean.body)
                val buffer = StringBuffer()
                val iterator = json.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    buffer.append(key)
                            .append(" : ")
                            .append(json.optString(key))
                            .append("\n")
                }
                // Removes the last newline; the check keeps an empty object, which gives "", from
                // calling delete with a start of -1.
                if (buffer.isNotEmpty()) {
                    buffer.delete(buffer.length - 1, buffer.length)
                }
                buffer.toString()
            } catch (e: Exception) {
                bean.body
            }
        } else {
            bean.body
        }
    }

    /**
     * Works as a toggle. Tapping the playing row again stops it; tapping another row stops the
     * current clip and starts the new one. For example, with row 2 playing, a tap on row 5 stops
     * row 2 and then plays row 5.
     */
    private fun playVoice(position: Int, bean: ClueRecordBean) {
        if (playingPosition == position) {
            stopPlaying()
            return
        }
        // This must run before playingPosition is set, because stopPlaying resets the old row's
        // icon, releases the old player and sets the position back to -1.
        stopPlaying()
        playingPosition = position
        // The row is looked up by adapter position, so it is found only while it is attached;
        // a row that is scrolled off screen shows no animation.
        val child = mLvDisplay.findViewHolderForAdapterPosition(playingPosition)?.itemView
        child?.run {
            // The icon's drawable is cast to AnimationDrawable, so the layout must give it an
            // animation-list drawable.
            val imageView = findViewById<ImageView>(R.id.mIvEditVoice)
            if (imageView != null) {
                (imageView.drawable as AnimationDrawable).start()
            }
        }

        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        // Playback starts asynchronously, only after prepareAsync below reports that the player is
        // ready.
        mediaPlayer.setOnPreparedListener { player?.start() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener { _, _, _ ->
            stopPlaying()
            true
        }
        // When the clip ends, the row icon is reset and the player is freed, just as on a manual
        // stop.
        mediaPlayer.setOnCompletionListener { stopPlaying() }
        mediaPlayer.reset()
        // Only the first audio clip is played. The voice layout is visible only when audioList is
        // not empty, so taps reach this code only for records that have a clip.
        mediaPlayer.setDataSource(bean.audioList!![0].fileUrl)
        mediaPlayer.prepareAsync()
    }

    // Whether the item at this position falls in a different month than the one before it
    private fun isNewMonth(position: Int): Boolean {
        var result = false
        if (position <= 0) {
            result = true
        } else {
            val lastBean = getItem(position - 1)
            val bean = getItem(position)
            val lastCalendar = Calendar.getInstance()
            lastCalendar.timeInMillis = lastBean?.createTime ?: 0L
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = bean?.createTime ?: 0L
            // Both Calendar instances use the device's default time zone, so a record near
            // midnight at a month's end can fall into a different month on another device.
            result = calendar[Calendar.YEAR] != lastCalendar[Calendar.YEAR] || calendar[Calendar.MONTH] != lastCalendar[Calendar.MONTH]
        }
        return result
    }

    /**
     * Public so code outside the adapter can end playback. When nothing is playing it leaves the
     * player alone, but it always sets playingPosition back to -1.
     */
    fun stopPlaying() {
        if (playingPosition >= 0) {
            // The same adapter-position lookup as in playVoice: if the playing row is scrolled
            // off, it is not found here and only its animation is left alone.
            val child = mLvDisplay.findViewHolderForAdapterPosition(playingPosition)?.itemView
            child?.run {
                val imageView = findViewById<ImageView>(R.id.mIvEditVoice)
                if (imageView != null) {
                    val drawable = imageView.drawable as AnimationDrawable
                    drawable.stop()
                    // Goes back to the first frame so the icon looks idle again after the
                    // animation stops.
                    drawable.selectDrawable(0)
                }
            }
            // The player is released, which also stops it, whether or not the row view can be
            // found.
            player?.release()
            player = null
        }
        playingPosition = -1
    }

    /**
     * A missing item or a null type gives view type 0, the general layout.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.type?.let {
            when (it) {
                5 -> {
                    1
                }
                4 -> {
                    2
                }
                else -> {
                    0
                }
            }
        } ?: kotlin.run { 0 }
    }

    /**
     * All three layouts set their month header and time the same way. The header text is the
     * record's "yyyy.MM", and a null createTime is formatted as time 0.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = (holder as ItemViewHolder).itemView
        getItem(position)?.run {
            when (getItemViewType(position)) {
                0 -> {
                    // The header's visibility is set in both directions because rows are recycled
                    // and may still show an earlier record's header.
                    item.mTvOtherDate.visibility = if (isNewMonth(position)) View.VISIBLE else View.GONE
                    item.mTvOtherDate.text = DateUtils.format(createTime
                            ?: 0L, "yyyy.MM")
                    item.mTvOtherTime.text = ShareHelper.formatMessageTime(createTime
                            ?: 0L)
                    // Picks the icon, operator label and edit button by record type. Types 0, 1
                    // and 9 use one operator prefix, and types 8, 10, 6 and 7 use another. Types
                    // with no branch here leave these views as the recycled row had them.
                    when (type) {
                        0 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_video)
                            item.mTvOtherType.text = title
                            item.mTvOtherContent.text = formatBody(this)
                            item.mLayoutOtherBottom.visibility = View.VISIBLE
                            item.mTvOtherOperator.text = "分享人 : ${staffName}"
                            item.mTvOtherEdit.visibility = View.GONE
                        }
                        3 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_card)
                            item.mTvOtherType.text = title
                            item.mTvOtherContent.text = formatBody(this)
                            // Type 3 hides the bottom bar and clears the operator text.
                            item.mLayoutOtherBottom.visibility = View.GONE
                            item.mTvOtherOperator.text = null
                            item.mTvOtherEdit.visibility = View.GONE
                        }

                        1 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_read)
                            item.mTvOtherType.text = title
                            item.mTvOtherContent.text = formatBody(this)
                            item.mLayoutOtherBottom.visibility = View.VISIBLE
                            item.mTvOtherOperator.text = "分享人 : ${staffName}"
                            item.mTvOtherEdit.visibility = View.GONE
                        }
                        9 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_add_clue)
                            item.mTvOtherType.text = title
                            item.mTvOtherContent.text = formatBody(this)
                            item.mLayoutOtherBottom.visibility = View.VISIBLE
                            item.mTvOtherOperator.text = "分享人 : ${staffName}"
                            item.mTvOtherEdit.visibility = View.GONE
                        }
                        8 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_update)
                            item.mTvOtherType.text = title
                            item.mTvOtherContent.text = formatBody(this)
                            item.mLayoutOtherBottom.visibility = View.VISIBLE
                            item.mTvOtherOperator.text = "操作人 : ${staffName}"
                            item.mTvOtherEdit.visibility = View.GONE
                        }
                        10 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_create_customer)
                            item.mTvOtherType.text = title
                            item.mTvOtherContent.text =  formatBody(this)
                            item.mLayoutOtherBottom.visibility = View.VISIBLE
                            item.mTvOtherOperator.text = "操作人 : ${staffName}"
                            item.mTvOtherEdit.visibility = View.GONE
                        }
                        6 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_call)
                            item.mTvOtherType.text = title
                            var bodyText = formatBody(this)
                            // Call and message records, types 6 and 7, show fallback text when the
                            // body is null or empty, and they are the only ones whose edit button
                            // is visible.
                            if (bodyText.isNullOrEmpty()) {
                                bodyText = "无跟进记录"
                            }
                            item.mTvOtherContent.text = bodyText
                            item.mLayoutOtherBottom.visibility = View.VISIBLE
                            item.mTvOtherOperator.text = "操作人 : ${staffName}"
                            item.mTvOtherEdit.visibility = View.VISIBLE
                        }
                        7 -> {
                            item.mIvOtherIcon.setImageResource(R.drawable.ic_customer_record_sms)
                            item.mTvOtherType.text = title
                            var bodyText = formatBody(this)
                            if (bodyText.isNullOrEmpty()) {
                                bodyText = "无跟进记录"
                            }
                            item.mTvOtherContent.text = bodyText
                            item.mLayoutOtherBottom.visibility = View.VISIBLE
                            item.mTvOtherOperator.text = "操作人 : ${staffName}"
                            item.mTvOtherEdit.visibility = View.VISIBLE
                        }
                    }
                    // The listener is set for every type but can only be tapped where the button
                    // is visible. It needs mActivity to be non-null and passes the formatted body
                    // with request code 4.
                    item.mTvOtherEdit.setOnClickListener {
                        ChangeTextRecordActivity.start(mActivity!!, id, formatBody(this), 4)
                    }
                }

                1 -> {
                    item.mTvEditDate.visibility = if (isNewMonth(position)) View.VISIBLE else View.GONE
                    item.mTvEditDate.text = DateUtils.format(createTime
                            ?: 0L, "yyyy.MM")
                    item.mTvEditTime.text = ShareHelper.formatMessageTime(createTime
                            ?: 0L)
                    item.mTvEditTitle.text = title
                    item.mTvEditContent.text = formatBody(this)
                    if (picList.isNullOrEmpty()) {
                        item.mLvEditDisplay.visibility = View.GONE
                    } else {
                        item.mLvEditDisplay.visibility = View.VISIBLE
                        // A grid layout manager with 3 columns is created only once per row view.
                        // The image adapter, however, is replaced on every bind.
                        if (item.mLvEditDisplay.layoutManager == null) {
                            item.mLvEditDisplay.run {
                                initGridLayoutManager(3).setNestedScrollingDisabled()
                            }
                        }
                        item.mLvEditDisplay.adapter = RecordImageAdapter(context, picList)
                    }
                    if (audioList.isNullOrEmpty()) {
                        item.mLayoutEditVoice.visibility = View.GONE
                    } else {
                        item.mLayoutEditVoice.visibility = View.VISIBLE
                        val clueRecordDataBean = audioList!![0]
                        val params = item.mLayoutEditVoice.layoutParams
                        // The record's time is in milliseconds and is passed as whole seconds,
                        // with 240 dp as maxDp. For example, 15000 ms becomes 15.
                        params.width = ShareHelper.getScaledWidth(context, (clueRecordDataBean.time
                                ?: 0L) / 1000, maxDp = 240f)
                        item.mLayoutEditVoice.layoutParams = params
                        // Integer division drops the fraction, so 15900 ms is shown as 15 seconds.
                        item.mTvEditSecond.text = "${(clueRecordDataBean.time ?: 0L) / 1000}″"
                    }
                    if (address.isNullOrEmpty()) {
                        item.mLayoutEditAddress.visibility = View.GONE
                    } else {
                        item.mLayoutEditAddress.visibility = View.VISIBLE
                        item.mTvEditAddress.text = address
                    }
                    item.mTvEditOperator.text = "操作人 : ${staffName}"
                    // The listener keeps the position from bind time, and playVoice uses it to
                    // find the row.
                    item.mLayoutEditVoice.setOnClickListener { playVoice(position, this) }
                    item.mTvEditEdit.setOnClickListener {
                        // Needs mActivity to be non-null and passes this.copy() with request code
                        // 3.
                        CreateRecordActivity.startWithBean(mActivity!!, id, this.copy(), 3)
                    }
                }

                2 -> {
                    item.mTvMoneyDate.visibility = if (isNewMonth(position)) View.VISIBLE else View.GONE
                    item.mTvMoneyDate.text = DateUtils.format(createTime
                            ?: 0L, "yyyy.MM")
                    item.mTvMoneyTime.text = ShareHelper.formatMessageTime(createTime
                            ?: 0L)
                    item.mTvMoneyContent.text = formatBody(this)
                    item.mBtnMoneyRecord.setOnClickListener { }
                }
            }
        }
    }

    /**
     * Inflates all three row layouts on every call and returns the one that matches viewType. Any
     * view type other than 1 or 2 gets the general layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holderOther = ItemViewHolder(inflate3(context, R.layout.listitem_clue_record_other, parent, false)!!)
        val holderEdit = ItemViewHolder(inflate3(context, R.layout.listitem_clue_record_edit, parent, false)!!)
        val holderMoney = ItemViewHolder(inflate3(context, R.layout.listitem_clue_record_money, parent, false)!!)
        return when (viewType) {
            1 -> {
                holderEdit
            }
            2 -> {
                holderMoney
            }
            else -> {
                holderOther
            }
        }
    }
}
