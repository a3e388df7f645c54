/*
 * Keeps one process-wide list of circle-assistant notices for the account last passed to
 * getInstance, loading it from storage on an account switch and writing it back after each change.
 * All state is static: getInstance sets accountId and nodes, and every instance method works on
 * that shared list, so getInstance must run before any other call. Pushed JSON becomes a
 * QuanAssistantNode in addNode, the list is kept newest first, and screens read it through
 * getNodeList, the home/type filter or the unread count. Each mutating method ends in saveNodes,
 * which writes a snapshot on a background task.
 */
package com.valleren.zq.controller;

import android.content.Context;

import com.valleren.core.model.CloudContact;
import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈助手：当前账号收到的圈子申请、邀请和通知，按账号缓存到存储中，最新的在前
 */
public class QuanAssistantController {

    /**
     * 入圈申请（510001）、邀请（510012）、聊天厅邀请（510013）
     */
    public static int[] typeCodes = new int[]{510001, 510012, 510013};

    /**
     * The only instance; it holds no fields of its own, so which list it serves depends solely on
     * the static state set by the latest getInstance call.
     */
    private static QuanAssistantController instance = new QuanAssistantController();
    /**
     * Null until the first getInstance call; getNodeList hands out this same list, not a copy.
     */
    private static ArrayList<QuanAssistantNode> nodes;
    private static long accountId;

    private QuanAssistantController() {
    }

    /**
     * Passing 0 switches to an empty, unsaved list without reading storage. A non-zero id reloads
     * only when it differs from the current account or nothing is loaded yet; e.g. getInstance(7)
     * twice reads storage once, then getInstance(9) replaces the list with account 9's cached one.
     * Synchronized on the class, so concurrent getInstance calls run one at a time.
     */
    public static synchronized QuanAssistantController getInstance(long aid) {
        if (aid == 0) {
            accountId = 0;
            nodes = new ArrayList<QuanAssistantNode>();
        } else if (accountId != aid || nodes == null) {
            accountId = aid;
            // The key is the account's user cache key followed by the controller name and 1; a
            // missing entry yields null and so an empty list.
            Object object = StorageUtils.readObject(StorageUtils.getUserCacheKey(BaseApplication.getInstance(), accountId) + "QuanAssistantController_" + 1);
            if (object != null) {
                nodes = (ArrayList<QuanAssistantNode>) object;
            } else {
                nodes = new ArrayList<QuanAssistantNode>();
            }
        }
        return instance;
    }

    /**
     * Copies the account id and the list on the calling thread, so later edits or an account
     * switch before the task runs don't change what is written; the node objects themselves are
     * still shared with the live list.
     */
    public static void saveNodes(final Context context) {
        final long accountId = QuanAssistantController.accountId;
        final ArrayList<QuanAssistantNode> copy = new ArrayList<QuanAssistantNode>(nodes);
        TaskDispatcher.getInstance().dispatch(108, new Runnable() {
            @Override
            public void run() {
                StorageUtils.writeObject(context, "QuanAssistantController_" + 1, accountId, copy);
            }
        });
    }

    /**
     * 推送来的圈助手消息
     */
    public void addNode(JSONObject json) {
        QuanAssistantNode node = new QuanAssistantNode();
        node.parseData(json);
        nodes.add(node);
        // Sorts newest first by createTime. Collections.sort is stable, so a node whose date
        // equals existing ones lands after them; e.g. dates [300, 100] plus a new 200 become [300,
        // 200, 100].
        Collections.sort(nodes, new Comparator<QuanAssistantNode>() {
            @Override
            public int compare(QuanAssistantNode node1, QuanAssistantNode node2) {
                return node1.date > node2.date ? -1 : (node1.date < node2.date ? 1 : 0);
            }
        });
        saveNodes(BaseApplication.getInstance());
    }

    public ArrayList<QuanAssistantNode> getNodeList() {
        return nodes;
    }

    /**
     * Keeps nodes whose homeId equals homeId exactly and whose type is any entry of types, in list
     * order; the break stops a node being added twice when types repeats a code. An empty types
     * array gives an empty result.
     */
    public ArrayList<QuanAssistantNode> getNodesByHomeAndTypes(long homeId, int[] types) {
        ArrayList<QuanAssistantNode> result = new ArrayList<QuanAssistantNode>();
        for (QuanAssistantNode node : nodes) {
            if (node.getHomeId() != homeId) {
                continue;
            }
            for (int type : types) {
                if (node.getNodeType() == type) {
                    result.add(node);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts nodes with read false; parseData never sets read, so each newly pushed node counts
     * until markAllRead runs or a replacing copy has read set.
     */
    public int getUnreadCount() {
        int count = 0;
        for (QuanAssistantNode node : nodes) {
            if (!node.isRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 节点经 Intent 传递后是副本：按类型、时间和内容找到原节点，替换后保存
     */
    public void updateNode(QuanAssistantNode node) {
        // A node matches when type, date and the stored raw JSON string all agree, two null
        // strings counting as equal; only the first match is replaced, and the list is saved even
        // when nothing matched.
        for (int i = 0; i < nodes.size(); i++) {
            QuanAssistantNode n = nodes.get(i);
            if (n.nodeType == node.nodeType && n.date == node.date
                    && (n.bodyJsonStr == null ? node.bodyJsonStr == null : n.bodyJsonStr.equals(node.bodyJsonStr))) {
                nodes.set(i, node);
                break;
            }
        }
        saveNodes(BaseApplication.getInstance());
    }

    public void clearNodes() {
        nodes.clear();
        saveNodes(BaseApplication.getInstance());
    }

    public void markAllRead() {
        for (QuanAssistantNode node : nodes) {
            node.read = true;
        }
        saveNodes(BaseApplication.getInstance());
    }

    /**
     * Serializable so the whole list can be written to storage; read, agree and dealStatus are the
     * fields this file changes after parsing, through markAllRead and the setters.
     */
    public static class QuanAssistantNode implements Serializable {

        String bodyJsonStr;
        boolean read;
        int nodeType;
        long date;
        String content;
        long homeId;
        String homeName;
        VirtualHomeInfo homeInfo;
        long applyHomeId;
        long dealId;
        int dealStatus;
        boolean agree;
        long inviteId;
        int source;
        String reason;
        Hall hall;
        CloudContact sender;
        CloudContact inviteProfileSimple;
        VirtualHomeMember homePerson;
        int intimacyFlag;
        int intimacyCommentNum;
        int intimacyPraiseNum;
        double intimacyRate;
        ArrayList<VirtualHomeInfo> sameHomeGuestList = new ArrayList<VirtualHomeInfo>();

        /**
         * Type, createTime, content and sender come from the top level and everything else from
         * extJson; a missing extJson is replaced by an empty object, so those fields fall to 0,
         * 0.0 or the empty string instead of failing.
         */
        void parseData(JSONObject json) {
            nodeType = json.optInt("type");
            date = json.optLong("createTime");
            bodyJsonStr = json.toString();
            content = json.optString("content");
            JSONObject joSender = json.optJSONObject("sProfileSimple");
            if (joSender != null) {
                sender = CloudContact.toCloudContact(joSender, "");
            }
            JSONObject ext = json.optJSONObject("extJson");
            if (ext == null) {
                ext = new JSONObject();
            }
            homeId = ext.optLong("homeId");
            homeName = ext.optString("homeName");
            applyHomeId = ext.optLong("applyHomeId");
            dealId = ext.optLong("dealId");
            dealStatus = ext.optInt("dealStatus");
            inviteId = ext.optLong("inviteId");
            source = ext.optInt("source");
            reason = ext.optString("reason");
            intimacyFlag = ext.optInt("intimacyFlag");
            intimacyCommentNum = ext.optInt("intimacyCommentNum");
            intimacyPraiseNum = ext.optInt("intimacyPraiseNum");
            intimacyRate = ext.optDouble("intimacyRate", 0);
            if (ext.optJSONObject("home") != null) {
                homeInfo = new VirtualHomeInfo(ext.optJSONObject("home"));
                // homeId from extJson wins; only when it is 0 does the embedded home's id stand
                // in, e.g. homeId 0 with a home whose id is 42 gives 42.
                if (homeId == 0) {
                    homeId = homeInfo.getId();
                }
            }
            hall = new Hall(ext.optJSONObject("room"));
            if (ext.optJSONObject("inviteProfileSimple") != null) {
                inviteProfileSimple = CloudContact.toCloudContact(ext.optJSONObject("inviteProfileSimple"));
            }
            if (ext.optJSONObject("homePerson") != null) {
                homePerson = new VirtualHomeMember(ext.optJSONObject("homePerson"));
            }
            JSONArray guestHomes = ext.optJSONArray("sameHomeGuestList");
            if (guestHomes != null) {
                // Appends to the list created with the node; optJSONObject gives null for a
                // non-object entry, and that null is passed on to the constructor.
                for (int i = 0; i < guestHomes.length(); i++) {
                    sameHomeGuestList.add(new VirtualHomeInfo(guestHomes.optJSONObject(i)));
                }
            }
        }

        public String getBodyJsonStr() {
            return bodyJsonStr;
        }

        public boolean isRead() {
            return read;
        }

        public int getNodeType() {
            return nodeType;
        }

        public long getDate() {
            return date;
        }

        public String getContent() {
            return content;
        }

        public long getHomeId() {
            return homeId;
        }

        public String getHomeName() {
            return homeName;
        }

        public VirtualHomeInfo getHomeInfo() {
            return homeInfo;
        }

        public long getApplyHomeId() {
            return applyHomeId;
        }

        public long getDealId() {
            return dealId;
        }

        public int getDealStatus() {
            return dealStatus;
        }

        public void setDealStatus(int dealStatus) {
            this.dealStatus = dealStatus;
        }

        public boolean isAgree() {
            return agree;
        }

        public void setAgree(boolean agree) {
            this.agree = agree;
        }

        public long getInviteId() {
            return inviteId;
        }

        public int getSource() {
            return source;
        }

        public String getReason() {
            return reason;
        }

        public Hall getHall() {
            return hall;
        }

        public CloudContact getSender() {
            return sender;
        }

        public String getSenderLogo() {
            return sender != null ? sender.getLogo() : null;
        }

        public CloudContact getInviteProfileSimple() {
            return inviteProfileSimple;
        }

        public VirtualHomeMember getHomePerson() {
            return homePerson;
        }

        public int getIntimacyFlag() {
            return intimacyFlag;
        }

        public int getIntimacyCommentNum() {
            return intimacyCommentNum;
        }

        public int getIntimacyPraiseNum() {
            return intimacyPraiseNum;
        }

        public double getIntimacyRate() {
            return intimacyRate;
        }

        public ArrayList<VirtualHomeInfo> getSameHomeGuestList() {
            return sameHomeGuestList;
        }
    }
}
