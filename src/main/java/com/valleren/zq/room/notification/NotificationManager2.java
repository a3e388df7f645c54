/*
 * Keeps per-room notification state in one static map keyed by room id, which getInstance loads
 * from per-user storage when the group id changes and replaces with an empty map when given 0. The
 * read, state-change and clear methods change that map and then hand a copy of it to saveRooms,
 * which writes it under the current group id. A node that becomes read also lowers the IM
 * new-message and unread counts. postNotification sends a node, or null as a refresh signal, on
 * the default EventBus. The map is only created inside getInstance, so callers obtain the instance
 * through it before using the other methods.
 */
package com.valleren.zq.room.notification;

import android.content.Context;

import com.valleren.core.log.LogToast;
import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.model.TypedValue2;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.util.StorageUtils;
import com.valleren.zq.application.GroupApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 群通知管理类
 */
public class NotificationManager2 {
    private final static String TAG = NotificationManager2.class.getSimpleName();

    // 保存对应房间的通知房间状态
    private static HashMap<Long, NotificationRoom> rooms;
    /**
     * Created once in the static block below; all state lives in static fields, so every caller
     * shares the same map.
     */
    private static NotificationManager2 instance;

    static {
        instance = new NotificationManager2();
    }

    /**
     * 这个构造必须是private,单例模式
     */
    private NotificationManager2() {

    }

    /**
     * The group whose map is loaded, with 0 meaning none; saveRooms also uses it to choose where
     * to write.
     */
    private static long groupId = 0;

    /**
     * Example: getInstance(ctx, 5) twice reads storage once and keeps the same map, then
     * getInstance(ctx, 7) replaces it with group 7's stored map, or an empty one if nothing was
     * read.
     */
    public static NotificationManager2 getInstance(Context context, long gid) {
        if (gid == 0) {
            groupId = 0;
            rooms = new HashMap<Long, NotificationRoom>();
        } else if (groupId != gid) {
            groupId = gid;
            // saveRooms writes under this same name together with the group id.
            HashMap<Long, NotificationRoom> oldRooms = (HashMap) StorageUtils.readObject(StorageUtils.getUserPath(context, gid) + "ChatGroupNotificationManager_" + "5");
            if (oldRooms != null) {
                rooms = oldRooms;
            } else {
                rooms = new HashMap<Long, NotificationRoom>();
            }
        } else {
            if (rooms == null) {
                rooms = new HashMap<Long, NotificationRoom>();
            }
        }
        return instance;
    }

    public boolean isSupported(int noticeGeneralType) {
        return false;
    }

    /**
     * Called only from readAll with keys taken from the map, so the put replaces an existing entry
     * and leaves the key set unchanged during that loop.
     */
    private void markRoomRead(long roomId) {
        NotificationRoom room = getRooms().get(roomId);
        if (room != null) {
            room.readAll();
        }
        getRooms().put(roomId, room);
    }

    // 保存notificationManager对象
    private static void saveRooms(final Context context) {
        // Captured now so that a group switch before the Runnable runs still writes to the group
        // that was current at the call.
        final long gid = groupId;
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // The clone is taken when the Runnable runs and is shallow: the map is new but the
                // rooms inside are the same objects.
                StorageUtils.saveObject(context, "ChatGroupNotificationManager_" + "5", gid,
                        copyRooms());
            }
        };
        TaskDispatcher.getInstance().execute(1001, r);
    }

    /**
     * The lock covers only fetching the reference; changes made through the returned map are not
     * guarded by it.
     */
    private static synchronized HashMap<Long, NotificationRoom> getRooms() {
        return rooms;
    }

    private static synchronized HashMap<Long, NotificationRoom> copyRooms() {
        return (HashMap<Long, NotificationRoom>) rooms.clone();
    }

    public NotificationNode getNotificationNode(long roomId, String nodeId) {
        NotificationRoom room = getRooms().get(roomId);
        if (room != null) {
            return room.getNotificationNode(nodeId);
        }
        return null;
    }

    /**
     * Passes 0L as the search room id for every room.
     */
    public ArrayList<NotificationNode> getAllNotificationNodes() {
        ArrayList<NotificationNode> list = new ArrayList<NotificationNode>();
        for (NotificationRoom room : getRooms().values()) {
            list.addAll(room.getNotificationNodeList(0L));
        }
        return list;
    }

    /**
     * @param roomId      当前群id
     * @param searchRooId 要搜索的群id
     */
    public ArrayList<NotificationNode> getNotificationNodes(long roomId, long searchRooId,
            NotificationConstants.State state) {
        ArrayList<NotificationNode> list = new ArrayList<NotificationNode>();
        NotificationRoom room = getRooms().get(roomId);
        if (room != null) {
            list = room.getNotificationNodeList(searchRooId);
        }
        // The i-- after a removal makes the loop look again at the element that moved into slot i;
        // e.g. states [A, B, A] filtered to A removes index 1, then checks the second A. A missing
        // room yields an empty list.
        if (state != NotificationConstants.State.ALL) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getState() != state) {
                    list.remove(i--);
                }
            }
        }
        return list;
    }

    /**
     * 【全部已读】
     */
    public void readAll(Context context) {
        for (Long roomId : getRooms().keySet()) {
            markRoomRead(roomId);
        }
        saveRooms(context);
    }

    /**
     * 【已读】
     */
    public void readNode(Context context, long roomId, String nodeId) {
        // The counts are lowered only when room.read returns true; the save happens even if the
        // room is missing.
        boolean b = false;
        NotificationRoom room = getRooms().get(roomId);
        if (room != null) {
            b = room.read(nodeId);
            getRooms().put(roomId, room);
        }
        saveRooms(context);
        if (b) {
            ImMessageManager.decreaseNewMsgCount(context, -1314L, 0L);
            //改变未读消息数量
            GroupApplication.getInstance().getUnreadManager()
                    .setImUnreadCountNoNotification(context, -1314L,
                            0L, 0, -1);
        }
    }

    /**
     * 【修改状态】
     */
    public void changeNodeState(final Context context, final long roomId, final String nodeId,
            final NotificationConstants.State status) {
        // A state other than WAIT also goes through readNode, which saves a second time and may
        // lower the unread counts.
        NotificationRoom room = getRooms().get(roomId);
        if (room != null) {
            room.changeNotificationState(nodeId, status);
            getRooms().put(roomId, room);
            saveRooms(context);
            if (status != NotificationConstants.State.WAIT) {
                readNode(context, roomId, nodeId);
            }
        } else {
            LogToast.logError("修改通知", "未找到需要修改的通知， roomId = " + roomId + "  uid = " + nodeId);
        }
    }

    /**
     * 通知状态 改变 需要更新当前页面
     */
    public void postNotification(NotificationNode node) {
        // Subscribers of the default EventBus receive a TypedValue2 of type 100 carrying the node.
        TypedValue2 tv =
                new TypedValue2(100);
        tv.setValue(node);
        EventBus.getDefault().post(tv);
    }

    /**
     * 发送空通知，触发刷新
     */
    public void refreshNotification() {

        postNotification(null);
    }

    // 清空所有通知记录
    public void clearAll(Context context) {
        // The save that follows writes a copy of the now-empty map under the current group id.
        getRooms().clear();
        saveRooms(context);
    }

}
