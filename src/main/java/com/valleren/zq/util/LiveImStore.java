/*
 * Process-wide store for one live room's messages, which also tracks the highest message date so
 * it can hand out the next sequence value. setSummonRoom switches sessions: it clears old data
 * when a different non-zero live was active and restarts maxDate at the current time. addItems
 * routes each IM by the danmuFlag in its ext JSON. Flagged messages join the danmu list; file type
 * 10 entries with a non-zero praiseCount become a heart-fly event and are not stored; everything
 * else joins the main list. Changes are posted as Intents on the default EventBus with the live
 * and room ids.
 */
package com.valleren.zq.util;

import android.content.Intent;

import com.valleren.plugin.im.IM;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

public class LiveImStore {

    private long liveId;
    private long roomId;
    private SummonRoom summonRoom;
    private final ArrayList<IM> items = new ArrayList<IM>();
    private final ArrayList<IM> danmuItems = new ArrayList<IM>();
    /**
     * Largest message date seen, restarted at the current time on a session switch; getNextSeq
     * returns it plus one.
     */
    private long maxDate;

    private static LiveImStore instance = new LiveImStore();

    // 按修改时间排序
    private Comparator<IM> dateComparator = new Comparator<IM>() {

        @Override
        public int compare(IM lhs, IM rhs) {
            if (lhs.getDate() < rhs.getDate()) {
                // Sorting also raises maxDate as a side effect, so sortItems alone can advance the
                // next sequence value.
                updateMaxDate(rhs.getDate());
                return -1;
            } else if (lhs.getDate() > rhs.getDate()) {
                updateMaxDate(lhs.getDate());
                return 1;
            } else {
                return 0;
            }
        }
    };

    private LiveImStore() {
        super();
    }

    public static synchronized LiveImStore getInstance() {
        return instance;
    }

    public void sendHeartFly(int add) {
        Intent intent = new Intent("LiveRoomIMListController_INTENT_ACTION_HEART_FLY");
        
        
        intent.putExtra("LiveRoomIMListController_KEY_LIVE_ID", liveId);
        intent.putExtra("LiveRoomIMListController_KEY_ROOM_ID", roomId);
        intent.putExtra("LiveRoomIMListController_KEY_HEART_FLY_COUNT", add);
        
        EventBus.getDefault().post(intent);
    }

    public void updateMaxDate(long date) {
        maxDate = Math.max(date, maxDate);
    }

    public void addHistoryItems(long roomId, IM... items) {
        // History is added with the scroll flag set, so a list-change event is posted for it.
        addItems(true, roomId, items);
    }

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

    public void setSummonRoom(SummonRoom summonInfo) {
        // Passing the same live id again changes nothing: no clearing, and maxDate is kept.
        if (liveId != summonInfo.getId()) {
            // A liveId of 0 means no session was active, so there is nothing to clear.
            if (liveId != 0) {
                clearAll();
            }
            this.maxDate = System.currentTimeMillis();
            this.liveId = summonInfo.getId();
            this.roomId = summonInfo.getRoomId();
            this.summonRoom = summonInfo;
        }
    }


    public void addItems(boolean needScrollToBottom, long roomId, IM... items) {
        if (items == null) {
            return;
        }
        if (roomId != this.roomId) {
            return;
        }

        boolean danmuChanged = false;
        for (int i = 0; i < items.length; i++) {
            String extJson = items[i].getExtJson();
            // A missing ext JSON or danmuFlag, or any value other than 1, means the message is not
            // danmu.
            Integer danmuFlag = JsonUtils.getJsonValueFromString(extJson, "danmuFlag",
                    Integer.class);
            if (danmuFlag != null && danmuFlag == 1) {
                danmuChanged = true;
                this.danmuItems.add(items[i]);
            } else {
                if (items[i].getFileType() == 10) {
                    Integer praiseCount = JsonUtils.getJsonValueFromString(extJson, "praiseCount",
                            Integer.class);
                    // 通知聊天页面出现飞泡泡效果
                    if (praiseCount != null && praiseCount != 0) {
                        // 发送泡泡飞的消息
                        sendHeartFly(praiseCount.intValue());
                    } else {
                        // Skips the maxDate update below, so a type 10 entry without praise does
                        // not move the sequence, while one with praise does.
                        continue;
                    }
                } else {
                    this.items.add(items[i]);
                }
            }
            this.maxDate = Math.max(items[i].getDate(), this.maxDate);
        }

        // Runs after every batch, even an empty one. Example: maxDate 1000 and a batch whose
        // latest date is 1500 give 1501, so getNextSeq returns 1502.
        this.maxDate += 1L;

        // Only the main list is sorted; danmu entries stay in arrival order.
        sortItems();

        // The list-change event is posted only when scrolling is requested; otherwise the caller
        // must call notifyListChanged itself.
        if (needScrollToBottom) {
            notifyListChanged();
        }
        if (danmuChanged) {
            notifyDanmuChanged();
        }
    }

    public void notifySummonRoomListUpdate() {
        EventBus.getDefault().post(
                new Intent("LiveRoomIMListController_INTENT_UPDATE_SUMMON_ROOM_LIST"));
    }

    /**
     * clearAll also drops summonRoom, while clearLists keeps it. Neither resets maxDate.
     */
    public void clearAll() {
        items.clear();
        danmuItems.clear();
        liveId = 0;
        roomId = 0;
        summonRoom = null;
    }
    public void clearLists() {
        items.clear();
        danmuItems.clear();
        liveId = 0;
        roomId = 0;
    }

    public long getLiveId() {
        return liveId;
    }

    public SummonRoom getSummonRoom() {
        return summonRoom;
    }
    public void sortItems() {
        Collections.sort(items, dateComparator);
    }
    public long getNextSeq() {
        return maxDate + 1;
    }

    public void notifyListChanged() {
        Intent intent = new Intent("LiveRoomIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        intent.putExtra("LiveRoomIMListController_KEY_LIVE_ID", liveId);
        intent.putExtra("LiveRoomIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(intent);
    }
    public void notifyDanmuChanged() {
        Intent intent = new Intent(
                "LiveRoomIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE");
        intent.putExtra("LiveRoomIMListController_KEY_LIVE_ID", liveId);
        intent.putExtra("LiveRoomIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(intent);
    }

    /**
     * Returns the store's own list, not a copy.
     */
    public ArrayList<IM> getItems() {
        return items;
    }
}
