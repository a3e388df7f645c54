/*
 * Process-wide store for the messages of one hall room, holding a main list of topic messages and
 * a separate danmu list of comments, both sorted by date. reset selects the room, and every add
 * ignores input tagged with another room id. addItemsAndNotify routes each IM by its comment id. A
 * comment joins the danmu list and updates its parent's counts. A topic message gets a local
 * sequential id, joins the main list, and triggers a request for its comments, whose result
 * returns through onDanmuLoaded. Changes are announced as Intents on the default EventBus,
 * carrying the room id, for list controllers.
 */
package com.valleren.zq.util;

import android.content.Intent;

import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class HallImStore {

    /**
     * Created eagerly, so getInstance never returns null and all callers share this one store.
     */
    private static HallImStore instance = new HallImStore();

    public static HallImStore getInstance() {
        return instance;
    }

    private final ArrayList<IM> items = new ArrayList<IM>();
    private final ArrayList<IM> danmuItems = new ArrayList<IM>();
    /**
     * Local sequence number given to each topic message in arrival order; reset sets it back to 1
     * and clear leaves it unchanged.
     */
    private long nextItemId = 1;
    private long roomId;
    private long groupId;
    /**
     * Expected message total used only by getLoadProgress; 0 means the total is unknown.
     */
    private int totalCount;


    // 按修改时间排序
    private Comparator<IM> dateComparator = new Comparator<IM>() {

        @Override
        public int compare(IM lhs, IM rhs) {
            // Orders by ascending date. Collections.sort is stable, so messages with equal dates
            // keep their insertion order.
            if (lhs.getDate() < rhs.getDate()) {
                return -1;
            } else if (lhs.getDate() > rhs.getDate()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    private HallImStore() {
    }

    /**
     * Linear search of the main list by IM id, returning the first match or null; the danmu list
     * is not searched.
     */
    private IM findById(long id) {
        for (int i = 0; i < items.size(); i++) {
            IM im = items.get(i);
            if (im.getImId() == id) {
                return im;
            }
        }
        return null;
    }

    /**
     * Neither list is emptied here; clear does that.
     */
    public void reset(long groupId, long roomId, int totalCount) {
        nextItemId = 1;
        this.roomId = roomId;
        this.groupId = groupId;
        this.totalCount = totalCount;
    }

    /**
     * 评论加载完成后加入弹幕列表
     *
     * @param roomId
     * @param items
     */
    public void onDanmuLoaded(long roomId, ArrayList<IM> items) {
        if (items == null) {
            return;
        }

        // Drops results for a room that is no longer current, such as a comment request that
        // completes after the room was switched.
        if (roomId != this.roomId) {
            return;
        }

        // There is no duplicate check, so comments loaded twice appear twice.
        danmuItems.addAll(items);

        sortDanmuItems();

        notifyDanmuChanged();
    }

    public void addHistoryItems(long roomId, IM... items) {
        // History goes through the common path without scrolling to the bottom, but a list-change
        // event is still posted.
        addItems(false, roomId, items);
    }

    /**
     * Replaces only the first entry with the same IM id. The change event is posted even when
     * nothing matched.
     */
    public void replaceItem(IM item) {
        for (int i = 0; i < items.size(); i++) {
            IM im = items.get(i);
            if (item.getImId() == im.getImId()) {
                items.set(i, item);
                break;
            }
        }
        notifyListChanged();
    }

    /**
     * The go-to-bottom extra tells the list controller whether to scroll to the newest entry after
     * refreshing.
     */
    public void notifyListChangedWithScroll(boolean goToBottom) {
        Intent intent = new Intent(
                "HistoryHallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        intent.putExtra("HistoryHallIMListController_KEY_ROOM_ID", roomId);
        intent.putExtra("HistoryHallIMListController_KEY_GO_TO_BOTTOM", goToBottom);
        EventBus.getDefault().post(intent);
    }


    public void addItems(boolean goToBottom, long roomId, IM... items) {
        addItemsAndNotify(goToBottom, true, roomId, items);
    }

    public void addItemsAndNotify(boolean goToBottom, boolean notify, long roomId, IM... items) {
        if (items == null) {
            return;
        }
        if (roomId != this.roomId) {
            return;
        }

        boolean danmuChanged = false;
        for (int i = 0; i < items.length; i++) {
        	//有评论Id走弹幕逻辑，无则走话题逻辑。触发刷新弹幕、主题评论
            if (items[i].getCommentId() != 0) {
                // A non-zero comment id marks this IM as a comment on another message: it is
                // announced on its own and its parent's counts are updated.
                danmuItems.add(items[i]);
                danmuChanged = true;
                notifyDanmuItemChanged(items[i]);
                syncCommentCounts(items[i]);
            } else {
                // Ids are assigned before sorting, so after sortAll the main list is in date
                // order, which need not match id order.
                items[i].setId(nextItemId);
                nextItemId += 1;
                this.items.add(items[i]);

                IM item =items[i];
                // Requests up to 9999 comments of this topic, starting at offset zero.
                RoomApi.getImCommentList(item.getImId(), 0, 0L, 9999, new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        try {
                            ArrayList<IM> danmuItems = new ArrayList<IM>();

                            JSONArray list = JsonUtils.getTypedJsonValue(json, "list", JSONArray.class);

                            if (list != null && list.length() > 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject obj = list.getJSONObject(i);
                                    danmuItems.add(new IM(obj));
                                }
                            }
                            // roomId here is the argument of this call, not the current field, so
                            // onDanmuLoaded drops the comments if the room changed while the
                            // request was pending.
                            onDanmuLoaded(roomId, danmuItems);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String errorMsg) {

                    }

                });

            }
        }
        // Both lists are resorted after every batch, even when only one of them changed.
        sortAll();

        if (notify) {
            notifyListChangedWithScroll(goToBottom);
        }
        // This event covers only comments that arrived in this batch; comments fetched for new
        // topics notify later through onDanmuLoaded.
        if (danmuChanged) {
            notifyDanmuChanged();
        }
    }

    /**
     * 清空集合
     */
    public void clear() {
        // nextItemId is not reset here, so numbering continues until reset is called.
        items.clear();
        danmuItems.clear();
        this.groupId = 0;
        this.roomId = 0;
        this.totalCount = 0;
    }

    /**
     * 删除评论
     *
     * @param item IM对象
     */
    public void removeDanmu(IM item) {
        // Removes only the first danmu entry with the same IM id.
        for (int i = 0; i < danmuItems.size(); i++) {
            if (danmuItems.get(i).getImId() == item.getImId()) {
                danmuItems.remove(i);
                break;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            IM im = items.get(i);
            // A comment of type 1 lowers its parent's comment count and any other type lowers the
            // under count; both stop at 0, so a count of 0 stays 0.
            if (item.getCommentType() == 1) {
                if (item.getCommentId() != 0 && im.getImId() == item.getCommentId()) {
                    int count = im.getCurCommentCount() - 1;
                    im.setCurCommentCount(Math.max(0, count));
                    break;
                }
            } else {
                if (item.getCommentId() != 0 && im.getImId() == item.getCommentId()) {
                    int count = im.getCurUnderCount() - 1;
                    im.setCurUnderCount(Math.max(0, count));
                    break;
                }
            }
        }
    }

    /**
     * 获取位置position的IM数据
     *
     * @param position
     * @return IM对象
     */
    public IM getItemAt(int position) {
        // An empty store yields a new blank IM rather than null, and so does getLastItem.
        if (items.size() == 0) {
            return new IM();
        }
        try {
            // Walks backward from position, skipping type 99 and file types 15 and 16, and returns
            // the nearest earlier entry not skipped. For example, if position 5 is type 99 and 4
            // is not, item 4 is returned. An out-of-range position throws, is caught, and falls
            // back to the last item, as does a walk that finds nothing.
            for (int i = position; i >= 0; i--) {
                IM item = items.get(i);
                if (item.getType() == 99 || item.getFileType() == 15
                        || item.getFileType() == 16) {
                    continue;

                }
                return item;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getLastItem();
    }


    public long getRoomId() {
        return roomId;
    }

    public long getGroupId() {
        return groupId;
    }

    public synchronized void sortAll() {
        Collections.sort(items, dateComparator);
        Collections.sort(danmuItems, dateComparator);
    }

    public synchronized void sortDanmuItems() {
        Collections.sort(danmuItems, dateComparator);
    }

    public float getLoadProgress() {
        int count = items.size();
        // Example: 30 loaded of 120 gives 0.25. A total of 0, or a count that has reached the
        // total, gives 1.0.
        if (count < totalCount && totalCount != 0) {
            return (float) count / totalCount;
        }
        return 1.0f;
    }

    public IM getLastItem() {
        if (items.size() == 0) {
            return new IM();
        }

        return items.get(items.size() - 1);
    }

    public void notifyListChanged() {
        Intent intent = new Intent("HistoryHallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        intent.putExtra("HistoryHallIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(intent);
    }

    public void notifyDanmuChanged() {
        Intent intent = new Intent(
                "HistoryHallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE");
        intent.putExtra("HistoryHallIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(intent);
    }

    /**
     * The single-item event carries the IM itself under "im" and no room id, and it uses a
     * different action prefix from the other events.
     */
    private void notifyDanmuItemChanged(IM item) {
        Intent intent = new Intent(
                "HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE_ONE_BY_ONE");
        intent.putExtra("im", item);
        EventBus.getDefault().post(intent);
    }

    /**
     * 同步评论数
     *
     * @param item
     */
    private void syncCommentCounts(IM item) {
        // A comment's commentId is the IM id of the topic it belongs to, which is looked up in the
        // main list.
        long id = item.getCommentId();
        int type = item.getCommentType();
        IM im = findById(id);
        if (im != null) {
            // A locally sent comment adds one to the parent's count of its type. A comment from
            // elsewhere carries server counts, which replace both of the parent's counts. Nothing
            // is posted when the parent is not in the list.
            if (item.isLocalSend()) {
                if (type == 1) {
                    im.setCurCommentCount(im.getCurCommentCount() + 1);
                } else {
                    im.setCurUnderCount(im.getCurUnderCount() + 1);
                }
            } else {
                im.setCurCommentCount(item.getCurCommentCount());
                im.setCurUnderCount(item.getCurUnderCount());
            }
            notifyListChanged();
        }
    }

    /**
     * Returns the store's own list, so changes made by callers change the store.
     */
    public ArrayList<IM> getItems() {
        return items;
    }

    public ArrayList<IM> getDanmuItems() {
        return danmuItems;
    }
}
