/*
 * Keeps a newest-feed marker in the private "msg_newest" preferences: the last seen feed id, a
 * feed logo string, and an unread count that the shown callers set to 0 or 1. Every write to the
 * count goes through saveFeedNum, which commits and then posts a TypedValue2(410) event on the
 * default EventBus so subscribers can refresh. Saving a new id or logo resets the count to 0, and
 * updateFeedUnread sets it by comparing a server id with the stored one.
 */
package com.valleren.zq.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.valleren.core.model.TypedValue2;

import org.greenrobot.eventbus.EventBus;

public class FeedMsgPrefs {



    public static long getLastFeedId(Context context) {
        return context.getSharedPreferences("msg_newest", Activity.MODE_PRIVATE).getLong("msg_last.feed.id", 0);
    }

    public static void postFeedUnreadEvent() {
        TypedValue2 typedValue2 = new TypedValue2(410);
        EventBus.getDefault().post(typedValue2);
    }

    public static void saveFeedNum(Context context, int num) {
        Editor editor = context.getSharedPreferences("msg_newest", Activity.MODE_PRIVATE).edit();
        editor.putInt("msg_last.feed.num", num);
        // commit writes synchronously, so a subscriber that calls getFeedNum on receiving the
        // event already sees the new value.
        editor.commit();
        postFeedUnreadEvent();
    }

    public static void saveFeedId(Context context, long id) {
        Editor editor = context.getSharedPreferences("msg_newest", Activity.MODE_PRIVATE).edit();
        editor.putLong("msg_last.feed.id", id);
        editor.commit();
        // Recording a new id marks the feed as read, which resets the count and posts the event.
        saveFeedNum(context, 0);
    }

    /**
     * 保存动态的logo
     * 
     * @param context
     * @param logo
     */
    public static void saveFeedLogo(Context context, String logo) {
        Editor editor = context.getSharedPreferences("msg_newest", Activity.MODE_PRIVATE).edit();
        editor.putString("msg_last.feed.logo", logo);
        editor.commit();
        saveFeedNum(context, 0);
    }

    public static String getFeedLogo(Context context) {
        return context.getSharedPreferences("msg_newest", Activity.MODE_PRIVATE).getString(
                "msg_last.feed.logo", "");
    }

    public static void updateFeedUnread(Context context, long newestFeedId) {
        // The comparison is strict, so an equal or older id gives 0. When nothing is stored the
        // last id reads as 0, so any positive id counts as unread; for example, stored 120 and
        // newest 125 gives 1.
        if (newestFeedId > FeedMsgPrefs.getLastFeedId(context)) {// 如果最新的Id大于本地的id说明有新的数据
            saveFeedNum(context, 1);
        } else {
            saveFeedNum(context, 0);
        }
    }

    public static int getFeedNum(Context context) {
        return context.getSharedPreferences("msg_newest", Activity.MODE_PRIVATE).getInt(
                "msg_last.feed.num", 0);
    }
}
