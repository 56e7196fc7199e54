package com.pelbetro.iworks.bean.message.notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息. A Java bean: NoticeActivity reads it through its getters (getNotReadList(),
 * readList.getList(), readList.getPageNum()) as well as through the property forms.
 */
public class MessageNoticeBean implements Serializable {
    // 已读通知：包含分页属性和消息列表
    private MessageNoticeReadBean readList;
    // 未读通知
    private List<MessageNoticeItemBean> notReadList = new ArrayList<>();

    /**
     * Null until set. When present it carries the page number, the last-page flag and the page's
     * items.
     */
    public MessageNoticeReadBean getReadList() {
        return readList;
    }

    public void setReadList(MessageNoticeReadBean readList) {
        this.readList = readList;
    }

    /**
     * Starts as an empty list, so this is non-null unless setNotReadList was given null.
     */
    public List<MessageNoticeItemBean> getNotReadList() {
        return notReadList;
    }

    public void setNotReadList(List<MessageNoticeItemBean> notReadList) {
        this.notReadList = notReadList;
    }
}
