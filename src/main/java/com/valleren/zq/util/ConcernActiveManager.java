package com.valleren.zq.util;

import android.content.Context;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;
import com.valleren.zq.model.ConcernActive;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ConcernActiveManager {
    private static ConcernActiveManager instance = new ConcernActiveManager();
    private static ArrayList<ConcernActive> concernActives;
    private static long currentUserId;

    /**
     * Reloads the stored list only when the user id changes. Id 0 gets a fresh empty list and
     * resets currentUserId to 0.
     */
    public static synchronized ConcernActiveManager getInstance(long userId) {
        if (userId == 0) {
            currentUserId = 0;
            concernActives = new ArrayList<>();
        }
        else if (currentUserId != userId) {
            currentUserId = userId;
            // Same file name that saveConcernList writes under, so switching back to this user
            // restores that user's list.
            Object obj = StorageUtils.readObject(StorageUtils.getUserPath(BaseApplication.getInstance(), userId)
                    + "ConcernListMsgHelper3");
            if (obj != null) {
                concernActives = (ArrayList<ConcernActive>) obj;
            }
            else {
                concernActives = new ArrayList<>();
            }
        }
        else if (concernActives == null) {
            concernActives = new ArrayList<>();
        }
        return instance;
    }

    public static void postListChanged() {
        EventBus.getDefault().post(new TypedValue2(210));
    }

    public static void saveConcernList(final Context context) {
        // The user id and a copy of the list are taken now, so the background write stores this
        // snapshot even if the list or user changes first.
        final long userId = currentUserId;
        final List<ConcernActive> list;
        list = new ArrayList<>(concernActives);
        Runnable runable = new Runnable() {

            @Override
            public void run() {
                StorageUtils.saveUserObject(context, "ConcernListMsgHelper3", userId,
                        list);
            }
        };
        TaskDispatcher.getInstance().execute(113,
                runable);
    }

    public static void postItemRemoved() {
        EventBus.getDefault().post(new TypedValue2(410));
    }

    public static void postUnreadChanged() {
        EventBus.getDefault().post(new TypedValue2(310));
    }

    private static ArrayList<ConcernActive> getList() {
        return concernActives;
    }

    public ArrayList<ConcernActive> getActives(boolean markRead) {
        if (markRead) {
            return markAllRead();
        } else {
            // Returns a new list holding only read items, so unread ones are left out.
            return getReadActives();
        }
    }

    public void removeActive(ConcernActive active) {
        if (active != null) {
            getList().remove(active);
            saveConcernList(BaseApplication.getInstance());
            postListChanged();
        }
    }

    public void addActive(JSONObject json) {
        // 创建一个对象，并标记为新消息
        ConcernActive active = new ConcernActive(json);
        active.setRead(false);
        // Newest item goes first.
        concernActives.add(0, active);

        saveConcernList(BaseApplication.getInstance());
        postListChanged();
        postUnreadChanged();
    }

    public void removeById(long imId) {
        if (imId > 0 && getList() != null && getList().size() > 0) {
            // 删除掉指定的对象
            for (int i = 0; i < getList().size(); i++) {
                // Only the first item with this id is removed. Saving and events still happen when
                // nothing matched.
                if (getList().get(i).getImId() == imId) {
                    getList().remove(getList().get(i));
                    break;
                }
            }

            saveConcernList(BaseApplication.getInstance());

            // 发送消息更新面板数据
            postItemRemoved();
            postUnreadChanged();
        }
    }

    /**
     * 获得已读的所有动态信息
     */
    public ArrayList<ConcernActive> getReadActives() {
        ArrayList<ConcernActive> list = new ArrayList<>();
        // 获得已读的动态信息
        ConcernActive active;
        for (int i = 0; i < getList().size(); i++) {
            active = getList().get(i);
            if (active.isRead()) {
                list.add(active);
            }
        }
        return list;
    }

    /**
     * 标记所有为已读
     */
    public ArrayList<ConcernActive> markAllRead() {
        for (int i = 0; i < getList().size(); i++) {
            getList().get(i).setRead(true);
        }
        saveConcernList(BaseApplication.getInstance());
        postUnreadChanged();
        // Returns the shared live list, not a copy, so caller edits change the stored state.
        return getList();
    }

    public int getUnreadCount() {
        int count = 0;
        for (int i = 0; i < concernActives.size(); i++) {
            ConcernActive actitve = concernActives.get(i);
            if (!actitve.isRead()) {
                count++;
            }
        }
        // 如果屏蔽关注消息，则返回-1个未读消息
        if (MessageSettings.isFollowMsgDisturb(BaseApplication.getInstance())
                && count > 0) {
            // -1 means muted with unread items, so callers must read any negative count that way.
            // A count of zero stays 0.
            return -1;
        } else {
            return count;
        }
    }

}
