package com.valleren.zq.application;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.valleren.core.model.CountEvent;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.widget.view.NotificationHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM side of the logged-in session: unread counts kept per conversation (column newmsgcount),
 * the message notification, the list of new friends waiting on the contacts tab, and logout.
 * Every change posts CountEvent 101 so the badges refresh.
 */
public class ImSessionManager {
    private static final String NEW_FRIENDS = "new_friends_";

    /** Sum of the unread counts of the current account's conversations, the strangers' summary row (type 999999) left out. */
    public int getMsgTotalCount(Context context) {
        int total = 0;
        Cursor cursor = context.getContentResolver().query(ConversationUris.getConversationUri(context),
                new String[]{"newmsgcount"}, "accountid =? and ifnull(type, 0) <> 999999",
                new String[]{"" + BaseApplication.getInstance().getAccountId()}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                total += cursor.getInt(0);
            }
            cursor.close();
        }
        return total;
    }

    /** A received message: notify unless silent, then refresh the badges. */
    public void setImUnreadCount(Context context, IM im, boolean silent) {
        if (!silent) {
            new NotificationHelper().showMessageNotification(context, im,
                    String.valueOf(im.getImGroupId() == 0 ? im.getSingleChatUid() : im.getImGroupId()), getChatUnreadCount(context, im));
        }
        notifyCountChanged();
    }

    /** The unread count of the message's own chat, the row ImMessageManager.updateNewMsgCount raises. */
    private int getChatUnreadCount(Context context, IM im) {
        int count = 0;
        Cursor cursor = ImMessageManager.queryConversation(context, im.getSingleChatUid(), im.getImGroupId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(1);
            }
            cursor.close();
        }
        return count;
    }

    /** A new friend's chat (rid) gets unread messages without a notification. */
    public void setImUnreadCountNoNotification(Context context, long rid, long groupId, int roomType) {
        if (groupId == 0 && rid > 0) {
            List<Long> ids = getNewFriendList(context, BaseApplication.getInstance().getAccountId());
            if (!ids.contains(rid)) {
                ids.add(rid);
                saveNewFriends(context, ids);
            }
        }
        notifyCountChanged();
    }

    /** Bulk and system changes of unread counts that the caller already wrote. */
    public void setImUnreadCountNoNotification(Context context, long groupId, long barGroupId, int roomType, int count) {
        notifyCountChanged();
    }

    public void clearImUnreadCount(Context context, long rid, long groupId, int roomType) {
        ImMessageManager.clearNewMsgCount(context, rid, groupId);
        new NotificationHelper().cancelNotification(context, String.valueOf(groupId == 0 ? rid : groupId));
        notifyCountChanged();
    }

    public void clearImUnreadCountAsync(final Context context, final long rid, final long groupId, final int roomType) {
        new Thread() {
            @Override
            public void run() {
                clearImUnreadCount(context, rid, groupId, roomType);
            }
        }.start();
    }

    public List<Long> getNewFriendList(Context context, long accountId) {
        List<Long> ids = new ArrayList<Long>();
        String stored = prefs(context).getString(NEW_FRIENDS + accountId, "");
        for (String id : stored.split(",")) {
            if (id.length() > 0) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    public void clearAddressBookCount(Context context) {
        saveNewFriends(context, new ArrayList<Long>());
        notifyCountChanged();
    }

    /** Deletes the account's conversations (only the stranger ones, mtype 1, when asked) and their messages. */
    public void clearAllChats(Context context, boolean strangerOnly) {
        String where = "accountid =? " + (strangerOnly ? "and mtype = 1" : "");
        String[] args = new String[]{"" + BaseApplication.getInstance().getAccountId()};
        Cursor cursor = context.getContentResolver().query(ConversationUris.getConversationUri(context),
                new String[]{"_id"}, where, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                context.getContentResolver().delete(ImContentUri.buildImUri(context), "groupid = ?",
                        new String[]{"" + cursor.getLong(0)});
            }
            cursor.close();
        }
        context.getContentResolver().delete(ConversationUris.getConversationUri(context), where, args);
        ImMessageManager.clearDeletedMessages(context);
        notifyCountChanged();
    }

    /** The IM part of logging out: notifications, push account and new-friend marks go. */
    public void logout(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        prefs(context).edit().clear().apply();
        GroupApplication.getInstance().unregisterPushAccount();
        notifyCountChanged();
    }

    private void saveNewFriends(Context context, List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            sb.append(id).append(',');
        }
        prefs(context).edit().putString(NEW_FRIENDS + BaseApplication.getInstance().getAccountId(), sb.toString()).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("im_session", Context.MODE_PRIVATE);
    }

    private void notifyCountChanged() {
        EventBus.getDefault().post(new CountEvent(101));
    }
}
