/*
 * Singleton that keeps the in-memory message state of one live home: a main chat list, a danmu
 * list and a topic list, each re-sorted by descending date after every batch. setHomeInfo must run
 * first, because every add method drops input whose roomId differs from the stored one, and the
 * stored one stays 0 until then. addImsToRoom routes each incoming message by its kind (danmu
 * flag, like, comment or plain message) and updates maxDate, which getNextDate exposes. Every
 * change is announced by posting an Intent with an action string on the default EventBus, and
 * screens then read the lists back through the index getters.
 */
package com.valleren.zq.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.plugin.widget.view.NotificationHelper;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.JsonUtils;
import com.valleren.zq.activity.VirtualHomeIMConverDetailsAct;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Holds only one home at a time; switching to another home through setHomeInfo clears all three
 * lists.
 */
public class VirtualHomeImManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static VirtualHomeImManager instance = new VirtualHomeImManager();
    /**
     * In the shown code liveId and roomId are always assigned the same home id, and both are 0
     * after reset.
     */
    private long liveId; // 当前直播圈
    private long roomId;//当前直播间
    private VirtualHomeInfo homeInfo;
    private VirtualHomeMember homeMember;
    /**
     * Raised by every added batch and by every comparison the sort makes, so getNextDate stays
     * above every date seen so far.
     */
    private long maxDate;// 当前的最大时间

    /**
     * Main chat list: plain messages plus topic messages that came through addImList.
     */
    private final ArrayList<IM> imList = new ArrayList<>();
    /**
     * Danmu-flagged messages and comments, which are kept out of imList.
     */
    private final ArrayList<IM> danmuList = new ArrayList<>();

    private final ArrayList<IM> topicImList = new ArrayList<>();

    /**
     * Local sequence handed to plain and topic messages through setId. It is reset to 1 only when
     * the home changes, not by reset.
     */
    private long idCounter = 1L;


    public static synchronized  VirtualHomeImManager getInstance() {
        return instance;
    }
    private VirtualHomeImManager() {

    }

    public void setHomeInfo(VirtualHomeInfo homeInfo) {

        // Same home: the existing info object is kept and only its current topic is replaced, so
        // anyone holding the object sees the new topic.
        if (liveId == homeInfo.getId()) {// 同一个直播圈，只更新话题
            if (this.homeInfo == null) {
                this.homeInfo = homeInfo;
            } else {
                this.homeInfo.setNowTopic(homeInfo.getNowTopic());
            }
        } else {// 不同直播圈，要重置
            // Clears the previous home's lists, unless this is the first home since start or since
            // reset.
            if (liveId != 0L) {
                reset();
            }
            this.idCounter = 1L;
            // Starts maxDate at the current wall-clock time, so the first getNextDate is later
            // than the switch.
            maxDate = System.currentTimeMillis();
            this.liveId = homeInfo.getId();
            this.roomId = homeInfo.getId();
            this.homeInfo = homeInfo;
        }
    }


    /**
     * Ignored while no home is set (roomId 0), so a member can't outlive reset.
     */
    public void setHomeMember(VirtualHomeMember homeMember) {
        if (roomId != 0)
            this.homeMember = homeMember;
    }

    /**
     * Posts a dataset change for every call; use addImsToRoom with notify false to stay silent.
     */
    public synchronized void addIms(long roomId, IM... ims) {
        addImsToRoom(true, roomId, ims);
    }

    /**
     * Unlike addIms this is not synchronized. It also mutates the caller's list: rejected entries
     * are removed from it, so afterwards the list holds only what was accepted.
     */
    public void addImList(boolean notify, long roomId, List<IM> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (roomId != this.roomId) {
            return;
        }
        // maxDate is raised before insertion, over the whole input including entries that will be
        // rejected, then bumped by one past the largest date.
        for (int i = 0; i < list.size(); i++) {
            maxDate = Math.max(list.get(i).getDate(), maxDate);
        }
        maxDate += 1L;
        for (int i = 0; i < list.size(); i++) {
            IM im = list.get(i);
            long tid = im.getTopicId();
            // Messages with topic 0 go only to imList. Topic messages are checked for duplicates
            // against topicImList but are always added to imList too, and only positive topic ids
            // also enter topicImList.
            if (tid == 0) {
                if (canInsert(im, imList)) {
                    imList.add(im);
                } else {
                    list.remove(i);
                    // Steps back so the element shifted into slot i is examined next.
                    i--;
                }
            } else {
                if (canInsert(im, topicImList)) {
                    if (tid > 0) {
                        topicImList.add(im);
                    }
                    imList.add(im);
                } else {
                    list.remove(i);
                    i--;
                }
            }

        }
        sortAll();
        if (notify)
            postDatasetChanged();
    }

    /**
     * Routes each message by kind. Danmu and comments go to danmuList, likes only fire a heart
     * animation and are never stored, and everything else is stored in imList. Calls may nest into
     * addTopicIms, which is fine because the lock is reentrant.
     */
    public synchronized void addImsToRoom(boolean notify, long roomId, IM... ims) {
        if (ims == null || ims.length == 0 || roomId != this.roomId) {
            return;
        }
        // Only the first element is tested: if it is a comment on a topic message, the whole batch
        // goes to addTopicIms and the main list is untouched.
        if (ims[0].getCommentId() != 0L && ims[0].getTopicId() > 0) {// 话题消息点评
            addTopicIms(notify, ims[0].getTopicId(), ims);
            return;
        }
        // Set when danmuList grew, so one danmu change event is posted after the batch.
        boolean f = false;
        for (int i = 0; i < ims.length; i++) {
            String json = ims[i].getExtJson();
            Integer isDanmu = JsonUtils.getJsonValueFromString(json, "danmuFlag", Integer.class);
            if (isDanmu != null && isDanmu == 1) {// 添加弹幕
                danmuList.add(ims[i]);
                f = true;
            } else if (ims[i].getFileType() == 10) {// 点赞
                Integer c = JsonUtils.getJsonValueFromString(json, "praiseCount", Integer.class);
                // A like without a positive praiseCount is skipped by continue, which also skips
                // the maxDate update at the end of the loop.
                if (c == null) {
                    continue;
                }
                if (c == 0) {
                    continue;
                }
                postHeartFly(c);
            } else if (ims[i].getCommentId() != 0L) {// 评论
                if (canInsert(ims[i], danmuList)) {
                    danmuList.add(ims[i]);
                    f = true;
                    postDanmuChange(ims[i]);
                }
                // Runs even when the comment was a duplicate, so server counts reported on a
                // repeated comment are still copied onto the target.
                updateCommentCounts(ims[i]);
            } else {// 普通消息
                // The id is assigned, and the counter advanced, before the duplicate check, so
                // rejected messages also consume ids. The guest event is posted whether or not the
                // message is stored.
                ims[i].setId(idCounter);
                postGuestSaySomething(ims[i]);

                idCounter++;
                if (canInsert(ims[i], imList)) {
                    imList.add(ims[i]);
                    // A notification is raised only for messages actually stored in imList.
                    notifyNewMessage(ims[i]);
                }

                postTopicEvent(ims[i]);

                // A plain message with a positive topic id is stored in imList and also passed to
                // addTopicIms, which posts its own topic change when notify is set.
                if (ims[i].getTopicId() > 0) {
                    addTopicIms(notify, ims[i].getTopicId(), ims[i]);
                }

            }
            maxDate = Math.max(ims[i].getDate(), maxDate);
        }
        // Keeps maxDate strictly above the newest date in the batch, so getNextDate returns at
        // least that date plus 2.
        maxDate += 1L;

        sortAll();
        if (notify)
            postDatasetChanged();
        if (f)
            postDanmuDatasetChanged();
    }


    /**
     * Same routing as addImsToRoom, restricted to comments and plain messages. topicId is used
     * only for the events posted at the end; each message keeps its own topic id and is not
     * re-tagged.
     */
    public synchronized void addTopicIms(boolean notify, long topicId, IM... ims) {
        boolean f = false;
        for (int i = 0; i < ims.length; i++) {
            if (ims[i].getCommentId() != 0L) {// 弹幕包含消息点评
                if (canInsert(ims[i], danmuList)) {
                    danmuList.add(ims[i]);
                    f = true;
                    postDanmuChange(ims[i]);
                }
                updateCommentCounts(ims[i]);
            } else {// 普通消息
                ims[i].setId(idCounter);
                idCounter++;
                if (canInsert(ims[i], topicImList)) {
                    topicImList.add(ims[i]);
                }
            }
        }

        // All three lists are re-sorted, not just topicImList, which also keeps the shared maxDate
        // in step.
        sortAll();
        if (notify) {
            postTopicDatasetChanged(topicId);
        }
        if (f) {
            postDanmuTopicDatasetChanged(topicId);
        }
    }


    /**
     * A positive topic id sends the message to the topic list, where no event is posted. Otherwise
     * the first imList entry with the same imId is replaced, and a change event is posted even if
     * nothing matched.
     */
    public void replaceIm(IM im) {
        if (im.getTopicId() > 0L) {
            replaceTopicIm(im);
            return;
        }
        for (int i = 0; i < imList.size(); i++) {
            if (im.getImId() == imList.get(i).getImId()) {
                imList.set(i, im);
                break;
            }
        }
        postDatasetChanged();
    }

    public void replaceTopicIm(IM im) {
        for (int i = 0; i < topicImList.size(); i++) {
            if (im.getImId() == topicImList.get(i).getImId()) {
                topicImList.set(i, im);
                break;
            }
        }
    }


    /**
     * Finds the commented message in imList by commentId. A locally sent comment adds 1 to the
     * counter chosen by type (1 for comments, any other value for the second count). A received
     * one copies both server counts instead. Nothing is posted when the target isn't in imList.
     */
    private void updateCommentCounts(IM im) {
        long id = im.getCommentId();
        int type = im.getCommentType();
        IM t = findImById(id);
        if (t != null) {
            if (im.isLocalSend()) {
                if (type == 1) {
                    t.setCurCommentCount(t.getCurCommentCount() + 1);
                } else {
                    t.setCurUnderCount(t.getCurUnderCount() + 1);
                }
            } else {
                t.setCurCommentCount(im.getCurCommentCount());
                t.setCurUnderCount(im.getCurUnderCount());
                // Only live comments of type 1 flag the target as having a new comment. findImById
                // here looks up the same id as t, so it finds the same object.
                if (!im.isHistoryMsg() && im.getCommentType() == 1) {
                    IM tim = findImById(im.getCommentId());
                    if (tim != null)
                        tim.setHasNewComment(true);
                }
            }
            postDatasetChanged();
        }
    }

    private IM findImById(long id) {
        for (int i = 0; i < imList.size(); i++) {
            IM im = imList.get(i);
            if (im.getImId() == id) {
                return im;
            }
        }
        return null;
    }



    /**
     * Notifies only for messages from other accounts, only when the home's do-not-disturb setting
     * is off, and only when the screen is off or the app is in the background. homeInfo must be
     * non-null because its name is read.
     */
    private void notifyNewMessage(IM im) {
        // 检测是否需要弹出通知
        if (im.getFromAccount() != BaseApplication.getInstance().getAccountId()) {
            boolean isForeground = AndroidSysUtil.isAppForeground(BaseApplication.getInstance());
            PowerManager pm = (PowerManager) BaseApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            // 检测通知是否打开
            boolean notify = !MessageSettings.isHomeMsgDisturb(BaseApplication.getInstance());

            if (notify && (!isScreenOn || !isForeground)) {
                // The message is flagged unseen before counting, so getUnreadCount counts from the
                // last seen message onward.
                im.setInYourEyes(false);
                String ticker;
                int count = getUnreadCount();
                if (count == 0) {
                    ticker = "圈董 - " + homeInfo.getName();
                } else {
                    ticker = "圈董 - " + homeInfo.getName() + "(" + count + ")";
                }

                String content = ImThreadHelper.formatMessageSummary(im);
                String title = "圈董 - " + homeInfo.getName() + " - " + content;
                Intent i = new Intent(BaseApplication.getInstance(), VirtualHomeIMConverDetailsAct.class);
                i.putExtra("KEY_REFRESH_TITLE_NO_NEED_HISTORY_IM", true);

                // The fixed notification key makes each new message replace the previous
                // notification, and FLAG_UPDATE_CURRENT refreshes the extras of the pending
                // intent.
                new NotificationHelper().
                        showNotification(BaseApplication.getInstance(), "Hall_msg_NOTIFICATION_KEY", ticker, content, title,
                                im.getDate(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
    }

    /**
     * Counts the entries after the last one marked inInYourEyes, scanning backwards from the end.
     * For example, size 5 with the flag at index 2 gives 5 - 2 - 1 = 2. If no entry is flagged,
     * the whole size is returned.
     */
    private int getUnreadCount() {
        if (imList == null || imList.isEmpty()) {
            return 0;
        } else {
            int total = imList.size();
            for (int i = total - 1; i >= 0; i--) {
                IM im = imList.get(i);
                if (im.isInYourEyes()) {
                    return Math.max(0, total - i - 1);
                }
            }
            return total;
        }
    }

    private void postGuestSaySomething(IM im) {
        Intent i = new Intent("HallIMListController_INTENT_GUEST_SAY_SOMETHING");
        i.putExtra("HallIMListController_KEY_IM", im);
        EventBus.getDefault().post(i);
    }

    /**
     * fileType 16 posts a topic-end event with the topic and the message, and fileType 15 posts a
     * topic-start event carrying nowTopicEndTime. If nowTopicEndTime is absent, unboxing the null
     * Long throws, the catch prints the trace, and no start event is posted.
     */
    private void postTopicEvent(IM im) {
        if (im.getFileType() == 15 || im.getFileType() == 16) {
            try {
                if (im.getFileType() == 16) {
                    JSONObject jsonObject = JsonUtils.getJsonValueFromString(im.getExtJson(), "topic", JSONObject.class);
                    Topic topic = new Topic(jsonObject);
                    Intent it = new Intent("HallIMListController_INTENT_TOPIC_END");
                    it.putExtra("HallIMListController_KEY_TOPIC", topic);
                    it.putExtra("HallIMListController_KEY_IM", im);
                    EventBus.getDefault().post(it);
                }
                if (im.getFileType() == 15) {
                    String json = im.getExtJson();
                    JSONObject jsonObject = JsonUtils.getJsonValueFromString(json, "topic", JSONObject.class);
                    long nowTopicEndTime = JsonUtils.getJsonValueFromString(json, "nowTopicEndTime", Long.class);
                    Topic topic = new Topic(jsonObject);
                    topic.setNowTopicEndTime(nowTopicEndTime);
                    Intent it = new Intent("HallIMListController_INTENT_TOPIC_START");
                    it.putExtra("HallIMListController_KEY_TOPIC", topic);
                    EventBus.getDefault().post(it);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void postDanmuChange(IM im) {
        Intent i = new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE_ONE_BY_ONE");
        i.putExtra("im", im);
        EventBus.getDefault().post(i);
    }

    /**
     * Orders by descending date: a later date sorts first. As a side effect, each comparison
     * raises maxDate to the later date of the pair. Equal dates change nothing, and lists with
     * fewer than two entries are never compared.
     */
    private Comparator<IM> dateComparator = new Comparator<IM>() {
        @Override
        public int compare(IM lhs, IM rhs) {
            if (lhs.getDate() < rhs.getDate()) {
                setMaxDate(rhs.getDate());
                return 1;
            } else if (lhs.getDate() > rhs.getDate()) {
                setMaxDate(lhs.getDate());
                return -1;
            }
            return 0;
        }

    };

    public void setMaxDate(long date) {
        maxDate = Math.max(date, maxDate);
    }

    /**
     * Returns true for an empty list or an imId of 0. Otherwise it scans the list in its current
     * order and returns true at the first entry older than im. It returns false only if an entry
     * with the same non-zero imId comes before that. Example: dates [50,40,30] with ids [3,2,1]
     * and a new message with id 2 dated 40 reaches index 1, where the ids match, so false.
     */
    private boolean canInsert(IM im, ArrayList<IM> imList) {
        if (imList == null || imList.isEmpty() || im.getImId() == 0L) {
            return true;
        } else {
            for (int i = 0; i < imList.size(); i++) {
                IM m = imList.get(i);
                if (m.getDate() < im.getDate()) {
                    return true;
                } else {
                    if (m.getImId() != 0 && m.getImId() == im.getImId()) {
                        return false;
                    }
                }
            }
            return true;
        }
    }


    /**
     * count may be negative. Nothing happens when the message isn't in imList.
     */
    public void addLikeCount(long imId, int count) {
        IM im = findImById(imId);
        if (im != null) {
            im.setCurLikeCount(im.getCurLikeCount() + count);
            postDatasetChanged();
        }
    }


    /**
     * History is checked against danmuList for duplicates, and only danmuList is re-sorted.
     */
    public void onDanmuHistoryLoaded(long roomId, ArrayList<IM> danmuHistory) {
        if (danmuHistory == null || roomId != this.roomId) {
            return;
        }
        for (int i = 0; i < danmuHistory.size(); i++) {
            IM im = danmuHistory.get(i);
            if (canInsert(im, danmuList)) {
                danmuList.add(im);
            }
        }
        sortDanmu();
        postDanmuDatasetChanged();
    }

    /**
     * Removes only the first match and posts only when something was removed.
     */
    public void removeImById(long imId) {
        for (int i = 0; i < imList.size(); i++) {
            if (imList.get(i).getImId() == imId) {
                imList.remove(i);
                postDatasetChanged();
                break;
            }
        }
    }

    public void postHeartFly(int addLikeCount) {
        Intent i = new Intent("HallIMListController_INTENT_ACTION_HEART_FLY");
        i.putExtra("HallIMListController_KEY_LIVE_ID", liveId);
        i.putExtra("HallIMListController_KEY_ROOM_ID", roomId);
        i.putExtra("HallIMListController_KEY_HEART_FLY_COUNT", addLikeCount);
        EventBus.getDefault().post(i);
    }

    /**
     * Removes the message from danmuList, then undoes its effect on the commented target in
     * imList: type 1 decrements the comment count, any other type the second count, with both
     * clamped at 0. A change is posted even when nothing matched.
     */
    public void onImRemoved(IM im) {
        for (int i = 0; i < danmuList.size(); i++) {
            if (danmuList.get(i).getImId() == im.getImId()) {
                danmuList.remove(i);
                break;
            }
        }

        for (int i = 0; i < imList.size(); i++) {
            IM t = imList.get(i);
            int type = im.getCommentType();
            if (type == 1 && (im.getCommentId() != 0L && t.getImId() == im.getCommentId())) {
                t.setCurCommentCount(Math.max(0, t.getCurCommentCount() - 1));
                break;
            } else if (im.getCommentId() != 0L && t.getImId() == im.getCommentId()) {
                t.setCurUnderCount(Math.max(0, t.getCurUnderCount() - 1));
                break;
            }
        }
        postDatasetChanged();
    }

    /**
     * Returns 0 both for a match at index 0 and for no match.
     */
    public int indexOfIm(long imId) {
        for (int i = 0; i < imList.size(); i++) {
            IM t = imList.get(i);
            if (t.getImId() == imId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * maxDate and idCounter are left as they are; setHomeInfo re-seeds them when the next home is
     * set.
     */
    public void reset() {
        imList.clear();
        danmuList.clear();
        topicImList.clear();
        liveId = 0;
        roomId = 0;
        homeInfo = null;
        homeMember = null;
    }

    public long getLiveId() {
        return liveId;
    }


    //  话题信息变更广播
    public void postTopicDatasetChanged(long topicId) {
        // Same action as postDatasetChanged but carries a topic id instead of live and room ids,
        // so receivers tell them apart by the extras.
        Intent i = new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        i.putExtra("HallIMListController_KEY_TOPIC_ID", topicId);
        EventBus.getDefault().post(i);
    }


    public void postDatasetChanged() {
        Intent i = new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        i.putExtra("HallIMListController_KEY_LIVE_ID", liveId);
        i.putExtra("HallIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(i);
    }

    public long getRoomId() {
        return roomId;
    }

    public void postDanmuTopicDatasetChanged(long topicId) {
        Intent i = new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE");
        i.putExtra("HallIMListController_KEY_TOPIC_ID", topicId);
        EventBus.getDefault().post(i);
    }

    /**
     * Shares its action with postDanmuTopicDatasetChanged; the live and room id extras mark it as
     * the home-wide variant.
     */
    public void postDanmuDatasetChanged() {
        Intent i = new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE");
        i.putExtra("HallIMListController_KEY_LIVE_ID", liveId);
        i.putExtra("HallIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(i);
    }

    public VirtualHomeInfo getHomeInfo() {
        return homeInfo;
    }

    /**
     * Danmu with topic id 0, i.e. those not tied to a topic.
     */
    public ArrayList<IM> getDanmuIms() {
        return getDanmuImsByTopic(0);
    }

    public ArrayList<IM> getDanmuImsByTopic(long topicId) {
        ArrayList<IM> filterList = new ArrayList<>();
        for (int i = 0; i < danmuList.size(); i++) {
            IM im = danmuList.get(i);
            if (topicId == im.getTopicId()) {
                filterList.add(im);
            }
        }
        return filterList;
    }
    /**
     * Builds a fresh filtered copy on every call, so the index getters below re-filter each time
     * and their indexes refer to that filtered order.
     */
    public ArrayList<IM> getTopicIms(long topicId) {
        ArrayList<IM> filterList = new ArrayList<>();
        for (int i = 0; i < topicImList.size(); i++) {
            IM im = topicImList.get(i);
            if (im.getTopicId() == topicId) {
                filterList.add(im);
            }
        }
        return filterList;
    }


    public synchronized void sortAll() {
        Collections.sort(imList, dateComparator);
        Collections.sort(danmuList, dateComparator);
        Collections.sort(topicImList, dateComparator);
    }

    public synchronized void sortDanmu() {
        Collections.sort(danmuList, dateComparator);
    }

    /**
     * One past maxDate, which is already bumped past every batch, so the result is later than any
     * date added so far.
     */
    public long getNextDate() {
        return maxDate + 1;
    }

    public boolean isInThisHome() {
        if (homeInfo == null) {
            return false;
        }
        return homeInfo.isInThisHome();
    }

    /**
     * A home-person title of "3" or "1" makes the user a manager and "5" never does. Otherwise the
     * member level decides: 1 to 3 is a manager, while 0, above 3, or no member (read as 5) is
     * not.
     */
    public boolean isManager() {
        if (isInThisHome()) {
            if (homeInfo.getHomePerson().getTitle().equals("3")) {
                return true;
            }
            if (homeInfo.getHomePerson().getTitle().equals("1")) {
                return true;
            }
            if (homeInfo.getHomePerson().getTitle().equals("5")) {
                return false;
            }
            if (getHomeMemberLevel() == 0) {
                return false;
            } else {
                if (getHomeMemberLevel() > 3) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public int getHomeMemberLevel() {
        // Integer.parseInt throws NumberFormatException if the member title isn't numeric.
        return homeMember == null ? 5 : Integer.parseInt(homeMember.getTitle());
    }

    /**
     * An empty list yields a placeholder whose imId is -1 rather than null. An out-of-range index
     * is caught and answered with the last element.
     */
    public IM getImAt(int index) {
        if (imList.size() == 0) {
            IM im = new IM();
            im.setImId(-1);
            return im;
        } else {
            try {
                return imList.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                return getLatestIm();
            }
        }
    }

    public IM getTopicImAt(int index, long topicId) {
        ArrayList<IM> list = getTopicIms(topicId);
        if (list.size() == 0) {
            IM im = new IM();
            im.setImId(-1);
            return im;
        } else {
            try {
                return list.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                return getLatestTopicIm(topicId);
            }
        }
    }

    public IM getLatestIm() {
        if (imList.size() == 0) {
            IM im = new IM();
            im.setImId(-1);
            return im;
        } else {
            return imList.get(imList.size() - 1);
        }
    }


    public IM getLatestTopicIm(long topicId) {
        ArrayList<IM> list = getTopicIms(topicId);
        if (list.size() == 0) {
            IM im = new IM();
            im.setImId(-1);
            return im;
        } else {
            return list.get(list.size() - 1);
        }
    }

    /**
     * Walks back from index, skipping type 99 and the topic start/end file types 15 and 16. An
     * index past the end throws inside get and falls back to getLatestIm, as does a negative index
     * or a run where every entry is skipped, even though that last element may itself be a skipped
     * kind.
     */
    public IM getLatestImAt(int index) {
        if (imList.size() == 0) {
            IM im = new IM();
            im.setImId(-1);
            return im;
        } else {
            for (int i = index; i >= 0; i--) {
                try {
                    IM im = imList.get(i);
                    if (im.getType() == 99 || im.getFileType() == 15 || im.getFileType() == 16) {
                        continue;
                    }
                    return im;
                } catch (Exception e) {
                    e.printStackTrace();
                    return getLatestIm();
                }
            }
            return getLatestIm();
        }
    }

    public IM getLatestTopicImAt(int index, long topicId) {
        ArrayList<IM> list = getTopicIms(topicId);
        if (list.size() == 0) {
            IM im = new IM();
            im.setImId(-1);
            return im;
        } else {
            for (int i = index; i >= 0; i--) {
                try {
                    IM im = list.get(i);
                    if (im.getType() == 99 || im.getFileType() == 15 || im.getFileType() == 16) {
                        continue;
                    }
                    return im;
                } catch (Exception e) {
                    e.printStackTrace();
                    return getLatestTopicIm(topicId);
                }
            }
            return getLatestTopicIm(topicId);
        }
    }

    /**
     * Marks the last entry as seen, which resets the count getUnreadCount computes, and cancels
     * the pending notification.
     */
    public void markLatestInYourEyes() {
        if (imList == null || imList.isEmpty()) {
            return;
        }
        imList.get(imList.size() - 1).setInYourEyes(true);
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.cancelNotification(BaseApplication.getInstance(), "Hall_msg_NOTIFICATION_KEY");
    }

    /**
     * Returns the internal list itself, so callers see later changes and any edits they make
     * affect this manager.
     */
    public ArrayList<IM> getImList() {
        return imList;
    }
}
