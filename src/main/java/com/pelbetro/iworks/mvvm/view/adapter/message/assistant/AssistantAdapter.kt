/*
 * Renders the assistant message list in a RecyclerView, choosing one of four row layouts (join
 * company, welcome, create company, dissolution) from each item's helpType. getItemViewType maps
 * helpType to a view type, onCreateViewHolder builds the holder for that type, and
 * onBindViewHolder fills the row by reading views that exist only in that type's layout, so all
 * three must agree on the numbering. Each row compares itself with the item just above it to
 * decide whether to show a divider reading "today", "new messages below", or both. A rebind that
 * carries a payload repaints only the status area of join-company rows. Per-row click listeners
 * either open the join detail screen or ask the hosting AssistantActivity to mark a business as
 * read.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.assistant

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.assistant.AssistantItemBean
import com.pelbetro.iworks.mvvm.view.activity.me.JoinCompanyDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.message.assistant.AssistantActivity
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_message_assistant_create_company.view.*
import kotlinx.android.synthetic.main.listitem_message_assistant_dissolution_company.view.*
import kotlinx.android.synthetic.main.listitem_message_assistant_join_company.view.*
import kotlinx.android.synthetic.main.listitem_message_assistant_welcome.view.*

class AssistantAdapter(context: Context, list: List<AssistantItemBean>) :
        BaseAdapter<AssistantItemBean>(context, list) {

    // Maps helpType one-to-one onto view types 0 to 3. Any other helpType, for example 7, falls to
    // the else branch and is drawn and bound as a join-company row.
    override fun getItemViewType(position: Int): Int {
        val result: Int
        // If getItem returns null for this position, the non-null assertion throws here, before
        // any binding happens.
        when (getItem(position)!!.helpType) {
            0 -> {
                /**
                 * 加入公司
                 */
                result = 0
            }
            1 -> {
                /**
                 * 欢迎消息
                 */
                result = 1
            }
            2 -> {
                /**
                 * 创建新公司
                 */
                result = 2
            }
            3 -> {
                /**
                 * 个体户解散
                 */
                result = 3
            }
            else -> {
                // Unknown helpType values share view type 0, so onBindViewHolder reads
                // join-company fields such as status, avatar and businessName for them.
                result = 0
            }
        }
        return result
    }

    // Inflates all four row layouts on every call and returns only the holder that matches
    // viewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // If inflate3 returns null, the non-null assertion throws at once rather than building a
        // holder without a view.
        val viewHolderOne = ItemViewHolder(
                DimensionUtils.inflate3(context, R.layout.listitem_message_assistant_join_company, parent, false)!!
        ) //加入公司
        val viewHolderTwo = ItemViewHolder(
                DimensionUtils.inflate3(context, R.layout.listitem_message_assistant_welcome, parent, false)!!
        ) //欢迎消息
        val viewHolderThree = ItemViewHolder(
                DimensionUtils.inflate3(context, R.layout.listitem_message_assistant_create_company, parent, false)!!
        ) //创建新公司
        val viewHolderFour = ItemViewHolder(
                DimensionUtils.inflate3(context, R.layout.listitem_message_assistant_dissolution_company, parent, false)!!
        ) //个体户解散
        // Any viewType other than 1, 2 or 3, including 0, yields the join-company holder. This
        // matches the else branch in getItemViewType.
        return when (viewType) {
            1 -> viewHolderTwo
            2 -> viewHolderThree
            3 -> viewHolderFour
            else -> viewHolderOne
        }
    }

    // Fills a row in full. Every branch first derives two flags from the previous item.
    // isMessageNew is true when this item is unread and is either first in the list or follows a
    // read item. isDataToday is true when this item is from today and the item above is not.
    // Either flag makes the row's divider visible, and the pair chooses its text.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.also { data ->
            when (getItemViewType(position)) {
                0 -> { //加入公司
                    // Position 0 has no previous item. For it, isMessageNew reduces to "this item
                    // is unread", and the previous item counts as not from today.
                    val preData = if (position - 1 >= 0) getItem(position - 1) else null
                    //新消息标志 左 预设值为 与上一条消息的已读状态对比
                    val isMessageNew = if (preData == null) {
                        //列表第一条未读即为新消息
                        !data.isRead
                    } else {
                        //当前消息是未读 上一条消息是已读
                        preData.isRead && !data.isRead
                    }
                    //左 预设值为 上一条消息是否是今天
                    val isPreDataToday = if (preData == null) {
                        //列表第一条默认非今天
                        false
                    } else {
                        // A null createTime, on either this item or the previous one, is passed to
                        // isToday as 0.
                        ShareHelper.isToday(preData.createTime ?: 0)
                    }
                    //新消息标志 右 预设值为 这一条消息是否是今天
                    val isDataToday = ShareHelper.isToday(data.createTime ?: 0) && !isPreDataToday
                    // This is written as the negation of (isMessageNew || isDataToday), so it
                    // hides the divider in exactly the same cases as the other three branches.
                    // When the divider is hidden, its text is not reassigned, and a recycled
                    // holder may keep old text in the gone view.
                    itemView.mLayoutJoinCompanyNew.visibility = if ((!isMessageNew && !isDataToday)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    //新消息文本
                    if (isMessageNew || isDataToday) {
                        // Example: item 3 is unread and from today, and item 2 is read and from
                        // yesterday. Both flags are true, so the divider reads "today · new
                        // messages below". If item 2 were also from today, isDataToday would be
                        // false and only "new messages below" would show. The today label
                        // therefore appears once, on the first today item after older ones.
                        itemView.mTvJoinCompanyNew.text = when {
                            isMessageNew && isDataToday -> {
                                "今天 · 以下是新消息"
                            }
                            isDataToday -> {
                                "今天"
                            }
                            else -> {
                                "以下是新消息"
                            }
                        }
                    }
                    //时间
                    itemView.mTvJoinCompanyTime.visibility = View.VISIBLE
                    // A null createTime is formatted as 0. The time is set on every full bind of
                    // this type.
                    itemView.mTvJoinCompanyTime.text = ShareHelper.formatMessageTime(
                            data.createTime ?: 0
                    )
                    //头像
                    itemView.mLayoutJoinCompanyAvatar.setAvatar(data.avatar, null, data.businessName, textSize = 20f)
                    //公司名称
                    itemView.mTvJoinCompanyCompany.text = data.businessName

                    // Statuses 0, 1 and 2 each set the tag and the action text. Any other status
                    // matches no branch, so a recycled row keeps whatever tag and action text it
                    // showed before. The same block is repeated in the payload overload, and both
                    // copies must change together to stay consistent.
                    when (data.status) {
                        0 -> {
                            itemView.mTvJoinCompanyTag.visibility = View.GONE
                            itemView.mTvJoinCompanyStatus.text = "查看详情"
                            itemView.mTvJoinCompanyStatus.setTextColor(
                                    DimensionUtils.getColor(context, R.color.color_blue)
                            )
                        }
                        1 -> {
                            itemView.mTvJoinCompanyTag.visibility = View.VISIBLE
                            itemView.mTvJoinCompanyTag.setBackgroundResource(R.drawable.bg_notice_blue_tag)
                            itemView.mTvJoinCompanyTag.text = "已同意"
                            itemView.mTvJoinCompanyStatus.text = "进入企业"
                            itemView.mTvJoinCompanyStatus.setTextColor(
                                    DimensionUtils.getColor(context, R.color.color_blue)
                            )
                        }
                        2 -> {
                            itemView.mTvJoinCompanyTag.visibility = View.VISIBLE
                            itemView.mTvJoinCompanyTag.setBackgroundResource(R.drawable.bg_notice_gray_tag)
                            itemView.mTvJoinCompanyTag.text = "已拒绝"
                            itemView.mTvJoinCompanyStatus.text = "已拒绝"
                            itemView.mTvJoinCompanyStatus.setTextColor(
                                    DimensionUtils.getColor(context, R.color.color_text_4)
                            )
                        }
                    }
                    //容器
                    itemView.mLayoutJoinCompanyContainer.setOnClickListener(JoinCompanyClickListener(
                            data, itemView, this, position
                    ))
                }
                // Welcome rows use the same divider logic as join-company rows. Title and body are
                // copied straight from the item, with no avatar or status.
                1 -> { //欢迎消息
                    val preData = if (position - 1 >= 0) getItem(position - 1) else null
                    //新消息标志 左 预设值为 与上一条消息的已读状态对比
                    val isMessageNew = if (preData == null) {
                        //列表第一条未读即为新消息
                        !data.isRead
                    } else {
                        //当前消息是未读 上一条消息是已读
                        preData.isRead && !data.isRead
                    }
                    //左 预设值为 上一条消息是否是今天
                    val isPreDataToday = if (preData == null) {
                        //列表第一条默认非今天
                        false
                    } else {
                        ShareHelper.isToday(preData.createTime ?: 0)
                    }
                    //新消息标志 右 预设值为 这一条消息是否是今天
                    val isDataToday = ShareHelper.isToday(data.createTime ?: 0) && !isPreDataToday
                    itemView.mLayoutWelcomeNew.visibility = if (isMessageNew || isDataToday) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    //新消息文本
                    if (isMessageNew || isDataToday) {
                        itemView.mTvWelcomeNew.text = when {
                            isMessageNew && isDataToday -> {
                                "今天 · 以下是新消息"
                            }
                            isDataToday -> {
                                "今天"
                            }
                            else -> {
                                "以下是新消息"
                            }
                        }
                    }
                    //标题
                    itemView.mTvWelcomeTitle.text = data.title
                    //内容
                    itemView.mTvWelcomeContent.text = data.body
                    //容器
                    itemView.mLayoutWelcomeContainer.setOnClickListener(WelcomeClickListener)
                }
                // Create-company rows show the avatar and business name under the same divider
                // logic. A tap hands the item's businessId to AssistantActivity.markAsRead through
                // CreateCompanyClickListener.
                2 -> { //创建新公司
                    val preData = if (position - 1 >= 0) getItem(position - 1) else null
                    //新消息标志 左 预设值为 与上一条消息的已读状态对比
                    val isMessageNew = if (preData == null) {
                        //列表第一条未读即为新消息
                        !data.isRead
                    } else {
                        //当前消息是未读 上一条消息是已读
                        preData.isRead && !data.isRead
                    }
                    //左 预设值为 上一条消息是否是今天
                    val isPreDataToday = if (preData == null) {
                        //列表第一条默认非今天
                        false
                    } else {
                        ShareHelper.isToday(preData.createTime ?: 0)
                    }
                    //新消息标志 右 预设值为 这一条消息是否是今天
                    val isDataToday = ShareHelper.isToday(data.createTime ?: 0) && !isPreDataToday
                    itemView.mLayoutCreateCompanyNew.visibility = if (isMessageNew || isDataToday) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    //新消息文本
                    if (isMessageNew || isDataToday) {
                        itemView.mTvCreateCompanyNew.text = when {
                            isMessageNew && isDataToday -> {
                                "今天 · 以下是新消息"
                            }
                            isDataToday -> {
                                "今天"
                            }
                            else -> {
                                "以下是新消息"
                            }
                        }
                    }
                    //头像
                    itemView.mLayoutCreateCompanyAvatar.setAvatar(data.avatar, null, data.businessName, textSize = 20f)
                    //公司名称
                    itemView.mTvCreateCompanyName.text = data.businessName
                    //容器
                    itemView.mLayoutCreateCompanyContainer.setOnClickListener(CreateCompanyClickListener(
                            data, itemView, this, position
                    ))
                }
                // Dissolution rows repeat the divider logic and show title and body, the same
                // fields as welcome rows.
                3 -> { //个体户解散
                    val preData = if (position - 1 >= 0) getItem(position - 1) else null
                    //新消息标志 左 预设值为 与上一条消息的已读状态对比
                    val isMessageNew = if (preData == null) {
                        //列表第一条未读即为新消息
                        !data.isRead
                    } else {
                        //当前消息是未读 上一条消息是已读
                        preData.isRead && !data.isRead
                    }
                    //左 预设值为 上一条消息是否是今天
                    val isPreDataToday = if (preData == null) {
                        //列表第一条默认非今天
                        false
                    } else {
                        ShareHelper.isToday(preData.createTime ?: 0)
                    }
                    //新消息标志 右 预设值为 这一条消息是否是今天
                    val isDataToday = ShareHelper.isToday(data.createTime ?: 0) && !isPreDataToday
                    itemView.mLayoutDissolutionCompanyNew.visibility = if (isMessageNew || isDataToday) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    //新消息文本
                    if (isMessageNew || isDataToday) {
                        itemView.mTvDissolutionCompanyNew.text = when {
                            isMessageNew && isDataToday -> {
                                "今天 · 以下是新消息"
                            }
                            isDataToday -> {
                                "今天"
                            }
                            else -> {
                                "以下是新消息"
                            }
                        }
                    }
                    //标题
                    itemView.mTvDissolutionCompanyTitle.text = data.title
                    //内容
                    itemView.mTvDissolutionCompanyContent.text = data.body
                    //容器
                    itemView.mLayoutDissolutionCompanyContainer.setOnClickListener(DissolutionClickListener)
                }
            }
        }
    }

    // Partial rebind used when an item change is posted with a payload. Whatever the payload
    // holds, only join-company rows are touched, and only their status tag and action text are
    // redrawn from data.status. Avatar, time and divider stay as they were. Rows of the other
    // three types receive no changes on a payload bind.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // With no payload, RecyclerView.Adapter's implementation of this overload calls the
            // two-argument onBindViewHolder, which redraws the whole row.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val itemView = (holder as ItemViewHolder).itemView
            getItem(position)?.also { data ->
                when (getItemViewType(position)) {
                    0 -> { //加入公司
                        when (data.status) {
                            0 -> {
                                itemView.mTvJoinCompanyTag.visibility = View.GONE
                                itemView.mTvJoinCompanyStatus.text = "查看详情"
                                itemView.mTvJoinCompanyStatus.setTextColor(
                                        DimensionUtils.getColor(context, R.color.color_blue)
                                )
                            }
                            1 -> {
                                itemView.mTvJoinCompanyTag.visibility = View.VISIBLE
                                itemView.mTvJoinCompanyTag.setBackgroundResource(R.drawable.bg_notice_blue_tag)
                                itemView.mTvJoinCompanyTag.text = "已同意"
                                itemView.mTvJoinCompanyStatus.text = "进入企业"
                                itemView.mTvJoinCompanyStatus.setTextColor(
                                        DimensionUtils.getColor(context, R.color.color_blue)
                                )
                            }
                            2 -> {
                                itemView.mTvJoinCompanyTag.visibility = View.VISIBLE
                                itemView.mTvJoinCompanyTag.setBackgroundResource(R.drawable.bg_notice_gray_tag)
                                itemView.mTvJoinCompanyTag.text = "已拒绝"
                                itemView.mTvJoinCompanyStatus.text = "已拒绝"
                                itemView.mTvJoinCompanyStatus.setTextColor(
                                        DimensionUtils.getColor(context, R.color.color_text_4)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Click handler for a join-company row. It is created on each full bind and captures the item
    // bound at that moment, so a tap acts on that item's status.
    private class JoinCompanyClickListener(
            private val bean: AssistantItemBean,
            private val itemView: View,
            private val adapter: AssistantAdapter,
            private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Status 0 or 1 opens JoinCompanyDetailActivity with the item and a 0 argument,
            // launched from the adapter's mActivity. Status 2 and any other value do nothing on
            // tap.
            when (bean.status) {
                0, 1 -> {
                    JoinCompanyDetailActivity.start(adapter.mActivity, bean, 0)
                }
            }
        }
    }

    // Click handler for create-company rows. It requires the adapter's mActivity to be an
    // AssistantActivity; any other host makes the cast in onClick throw ClassCastException.
    private class CreateCompanyClickListener(
            private val bean: AssistantItemBean,
            private val itemView: View,
            private val adapter: AssistantAdapter,
            private val position: Int
    ) : View.OnClickListener {
        /**
         * Passes only businessId to the activity, so the rest of the item does not affect what
         * markAsRead receives.
         */
        override fun onClick(v: View?) {
            (adapter.mActivity as AssistantActivity).markAsRead(bean.businessId)
        }
    }

    // Declared as an object, so one instance serves every welcome row and holds no per-row data.
    private object WelcomeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    // Also an object: one instance is shared by every dissolution row and cannot tell rows apart
    // except through the clicked view.
    private object DissolutionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

}
