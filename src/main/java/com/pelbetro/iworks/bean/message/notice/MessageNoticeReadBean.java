/*
 * One page of read notices as a plain Java bean: the page number, a last-page flag and the page's
 * items. Until a setter runs, the page is 0, not the last, and empty.
 */
package com.pelbetro.iworks.bean.message.notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已读通知的一页: the page of MessageNoticeBean.readList.
 */
public class MessageNoticeReadBean implements Serializable {
    // 当前页位置
    private Integer pageNum = 0;
    // 是否是最后一页
    private boolean isLastPage = false;
    private List<MessageNoticeItemBean> list = new ArrayList<>();

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    /**
     * Under JavaBeans naming, this setter and isLastPage() together form the property lastPage,
     * not isLastPage.
     */
    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public List<MessageNoticeItemBean> getList() {
        return list;
    }

    public void setList(List<MessageNoticeItemBean> list) {
        this.list = list;
    }
}
