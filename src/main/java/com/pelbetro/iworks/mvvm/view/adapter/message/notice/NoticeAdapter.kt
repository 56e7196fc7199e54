/*
 * Binds rows of a notice list in a RecyclerView. Each row shows a title, time, read dot, an
 * optional type tag, an optional cover image and an optional quote block, and a tap opens a detail
 * screen. The section headers are worked out by comparing each item with the one before it, so
 * list order decides where the "new" and "today" labels appear. Tap handling lives in a nested
 * listener that holds the row's bean, view, adapter and position.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.notice

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.notice.MessageNoticeItemBean
import com.pelbetro.iworks.mvvm.view.activity.message.notice.DetailActivity
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_message_notice_notice.view.*

class NoticeAdapter(context: Context, list: List<MessageNoticeItemBean>) :
    BaseAdapter<MessageNoticeItemBean>(context, list) {

    // Inflates the row layout without attaching it to the parent. The non-null assertion throws if
    // inflate3 returns null.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_message_notice_notice, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).itemView.let { itemView ->
            getItem(position)?.let { data ->

                val previousTemp = if (position - 1 >= 0) {
                    getItem(position - 1)
                } else null

                // A "new" header goes above the first unread item that follows a read one, or
                // above an unread item at position 0. For example, read, read, unread, unread puts
                // it only over index 2.
                val isNew = previousTemp?.isRead == true && !data.isRead
                val isNewParent = previousTemp == null && !data.isRead
                val newFlag = isNew || isNewParent

                // todayFlag holds when this item was sent today but the previous item was not, or
                // there is no previous item. So in a run of today items only the first shows the
                // header. A null sendTime is treated as 0L.
                val isToday = previousTemp != null && ShareHelper.isToday(previousTemp.sendTime ?: 0L)
                val isTodayParent = ShareHelper.isToday(data.sendTime ?: 0L) && !isToday
                val todayFlag = isTodayParent
                // Visibility is set on every bind because recycled rows can still carry the header
                // state of an earlier item.
                itemView.mLayoutNew.visibility = if (newFlag || todayFlag) View.VISIBLE
                    else View.GONE
                if (newFlag || todayFlag) {
                    // Both flags give the combined label, todayFlag alone gives the today label,
                    // and newFlag alone gives the new-messages label.
                    itemView.mTvNew.text = if (newFlag && todayFlag) "今天 · 以下是新消息"
                        else if (todayFlag) "今天"
                        else "以下是新消息"
                }

                itemView.mTvTime.text = ShareHelper.formatMessageTime(data.sendTime ?: 0L)

                itemView.mVRedPoint.visibility = if (data.isRead) View.GONE
                    else View.VISIBLE
                itemView.mTvTitle.text = data.noticeTitle
                when (data.type) {
                    // 阅读预览提醒
                    4, 5, 6 -> {
                        itemView.mTvTag.visibility = View.VISIBLE
                        // Type 4 gets the gray tag and types 5 and 6 share the blue tag. Every
                        // other type hides the tag.
                        if (data.type == 4) {
                            itemView.mTvTag.setBackgroundResource(R.drawable.bg_notice_gray_tag)
                            itemView.mTvTag.text = "预览"
                        } else {
                            itemView.mTvTag.setBackgroundResource(R.drawable.bg_notice_blue_tag)
                            itemView.mTvTag.text = "阅读提醒"
                        }
                    }
                    else -> {
                        itemView.mTvTag.visibility = View.GONE
                    }

                }
                if (data.cover.isNullOrEmpty()) {
                    itemView.mIvImage.visibility = View.GONE
                } else {
                    itemView.mIvImage.visibility = View.VISIBLE
                    // The view tag records which cover this ImageView last loaded, so rebinding
                    // the same cover skips a second Glide request. A missing or different tag
                    // triggers a load of the presigned URL wrapped in CacheKeyUrl.
                    val tempTag = itemView.mIvImage.getTag(R.id.tag_image)
                    if (tempTag == null || tempTag != data.cover) {
                        itemView.mIvImage.setTag(R.id.tag_image, data.cover)
                        Glide.with(context)
                            .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(data.cover!!)))
                            .into(itemView.mIvImage)
                    }
                }

                // Types 5 and 6 with a noticeModel get darker content text and the quote block.
                // The quote line is the send time, prefixed by noticeSign and a separator when
                // noticeSign is non-empty. All other rows hide the quote block so a recycled row
                // cannot keep it.
                if ((data.type == 5 || data.type == 6) && data.noticeModel != null) {
                    itemView.mTvContent.setTextColor(getColor(context, R.color.color_text_1))
                    data.noticeModel?.let { noticeModel ->
                        itemView.mLayoutQuote.visibility = View.VISIBLE
                        itemView.mTvQuoteTitle.text = noticeModel.subtitles
                        itemView.mTvQuoteContent.text = if (data.noticeSign.isNullOrEmpty())
                            "${ShareHelper.formatMessageTime(data.sendTime ?: 0L)}"
                        else "${data.noticeSign} ｜ ${ShareHelper.formatMessageTime(data.sendTime ?: 0L)}"
                    }
                } else {
                    itemView.mTvContent.setTextColor(getColor(context, R.color.color_text_3))
                    itemView.mLayoutQuote.visibility = View.GONE
                }
                itemView.mTvContent.text = data.subtitle
                // The sender line shows createBy for types 5 and 6 and noticeSign for all other
                // types.
                itemView.mTvFrom.text = if (data.type == 5 || data.type == 6) data.createBy else data.noticeSign
                // A new listener is attached on each bind so that it captures the current bean and
                // position.
                itemView.mLayoutContainer.setOnClickListener(NoticeClickListener(data, itemView, this, position))
            }
        }
    }

    class NoticeClickListener(
        private val bean: MessageNoticeItemBean,
        private val itemView: View,
        private val adapter: NoticeAdapter,
        private val position: Int
    ) : View.OnClickListener {

        override fun onClick(view: View?) {

            // Only this view's dot is hidden here; the bean itself is not changed.
            itemView.mVRedPoint.visibility = View.GONE
            // Types 5 and 6 open the detail of the linked noticeModel, passing null if it is
            // absent. Other types open the item's own id.
            DetailActivity.start(adapter.mActivity,
                if (bean.type == 5 || bean.type == 6) {
                    bean.noticeModel?.id
                } else bean.id)
        }

    }


}
