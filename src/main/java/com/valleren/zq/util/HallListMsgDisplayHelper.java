package com.valleren.zq.util;

import android.content.Context;
import android.content.Intent;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.IM;
import com.valleren.util.StorageUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 聊天厅列表的消息显示状态：每个厅最新一条消息和未读数，按账号缓存到存储中。
 * 列表变化时发出 TypedValue2(110)，列表需要重新加载时发出 "com.valleren.action.action.update.hall.list"。
 */
public class HallListMsgDisplayHelper {

    private static HallListMsgDisplayHelper instance = new HallListMsgDisplayHelper();
    private static HashMap<Long, HallNode> nodes;
    private static long accountId;

    static class HallNode implements Serializable {
        IM latest;
        int unreadCount;
        boolean inTheHall;
        transient boolean marked;
    }

    private HallListMsgDisplayHelper() {
    }

    public static synchronized HallListMsgDisplayHelper forAccount(long aid) {
        if (aid == 0) {
            accountId = 0;
            nodes = new HashMap<Long, HallNode>();
        } else if (accountId != aid || nodes == null) {
            accountId = aid;
            Object object = StorageUtils.readObject(StorageUtils.getUserCacheKey(BaseApplication.getInstance(), accountId) + "HallListMsgDisplayHelper_" + 1);
            if (object != null) {
                nodes = (HashMap<Long, HallNode>) object;
            } else {
                nodes = new HashMap<Long, HallNode>();
            }
        }
        return instance;
    }

    public static void persistNodes(final Context context) {
        final long accountId = HallListMsgDisplayHelper.accountId;
        final HashMap<Long, HallNode> copy = new HashMap<Long, HallNode>(nodes);
        TaskDispatcher.getInstance().dispatch(108, new Runnable() {
            @Override
            public void run() {
                StorageUtils.writeObject(context, "HallListMsgDisplayHelper_" + 1, accountId, copy);
            }
        });
    }

    /**
     * 列表重新排序和刷新显示
     */
    public static void postListRefresh() {
        EventBus.getDefault().post(new TypedValue2(110));
    }

    public static void refresh() {
        postListRefresh();
    }

    /**
     * 重新加载聊天厅列表
     */
    public static void refreshAll() {
        EventBus.getDefault().post(new Intent("com.valleren.action.action.update.hall.list"));
        postListRefresh();
    }

    public synchronized void markAllForRemoval() {
        for (HallNode node : nodes.values()) {
            node.marked = true;
        }
    }

    public synchronized void removeMarked() {
        Iterator<Map.Entry<Long, HallNode>> it = nodes.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().marked) {
                it.remove();
            }
        }
    }

    /**
     * 用服务器返回的厅信息更新节点；keepLocalUnread 时保留本地的未读数
     */
    public synchronized void upsertNode(long hallId, IM latest, int unreadCount, boolean inTheHall, boolean keepLocalUnread) {
        HallNode node = nodes.get(hallId);
        if (node == null) {
            node = new HallNode();
            nodes.put(hallId, node);
        }
        node.marked = false;
        node.inTheHall = inTheHall;
        if (latest != null && (node.latest == null || latest.getDate() >= node.latest.getDate())) {
            node.latest = latest;
        }
        if (!keepLocalUnread) {
            node.unreadCount = unreadCount;
        }
    }

    /**
     * 收到或发出一条厅消息；countUnread 时未读数加一
     */
    public synchronized void updateNodeWithIM(IM im, boolean countUnread) {
        if (im == null) {
            return;
        }
        HallNode node = nodes.get(im.getImGroupId());
        if (node == null) {
            node = new HallNode();
            nodes.put(im.getImGroupId(), node);
        }
        if (node.latest == null || im.getDate() >= node.latest.getDate()) {
            node.latest = im;
        }
        if (countUnread) {
            node.unreadCount++;
        }
        persistNodes(BaseApplication.getInstance());
        postListRefresh();
    }

    public synchronized void clearUnread(long hallId) {
        HallNode node = nodes.get(hallId);
        if (node != null && node.unreadCount != 0) {
            node.unreadCount = 0;
            persistNodes(BaseApplication.getInstance());
            postListRefresh();
        }
    }

    public synchronized int getUnreadCount(long hallId) {
        HallNode node = nodes.get(hallId);
        return node != null ? node.unreadCount : 0;
    }

    /**
     * 服务器给出的最新消息与本地记录中较新的一条
     */
    public synchronized IM mergeLatestIM(IM im) {
        if (im == null) {
            return null;
        }
        HallNode node = nodes.get(im.getImGroupId());
        if (node != null && node.latest != null && node.latest.getDate() > im.getDate()) {
            return node.latest;
        }
        return im;
    }
}
