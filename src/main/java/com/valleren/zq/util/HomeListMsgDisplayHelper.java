/*
 * Both methods make the same single call to HallListMsgDisplayHelper.postListRefresh.
 */
package com.valleren.zq.util;

/**
 * 圈子列表的消息显示刷新，与聊天厅列表共用 HallListMsgDisplayHelper 的状态
 */
public class HomeListMsgDisplayHelper {

    public static void postRefreshEvent() {
        HallListMsgDisplayHelper.postListRefresh();
    }

    public static void refreshDisplay() {
        HallListMsgDisplayHelper.postListRefresh();
    }
}
