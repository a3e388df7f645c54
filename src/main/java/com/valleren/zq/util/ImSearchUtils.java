/*
 * Searches the local IM message store through the content resolver and the in-memory chat group
 * manager, and turns the hits into GroupModel rows for search result lists. The cursor methods
 * build a selection limited to the logged-in account and bind the keyword as a "%word%" LIKE
 * argument. The list builders read those cursors through cursorToImList and then group or convert
 * the rows. The limit helpers cut result lists down to their first three entries for preview
 * sections. The static currentAccount field is overwritten by each builder that needs to identify
 * the sender.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.database.Cursor;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.util.StringUtil;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Im搜索工具类
 */

public class ImSearchUtils {

    private static final String TAG = ImSearchUtils.class.getSimpleName();
    /**
     * Application singleton that buildGroupModels and searchContactModels store on every call and
     * use to tell whether a message was sent by the logged-in account.
     */
    private static BaseApplication currentAccount;

    /**
     * @Title: searchImMessages
     * @Description: 所有群搜索
     * @Return Cursor
     */
    public static Cursor searchImMessages(Context context, long fromAccountId, long toAccountId, boolean group, String message) {
        // Picks one of three scopes, each limited to the logged-in account: a positive toAccountId
        // selects that single imgroupid; otherwise the group flag chooses rows with imgroupid
        // above zero or at most zero.
        String selection = "";
        // The keyword is wrapped as a substring pattern and bound twice, once for the sender name
        // and once for the message text; for example "tea" becomes "%tea%", and a null message
        // becomes "%null%" through string concatenation.
        String likeArg = "%" + message + "%";

        if (toAccountId > 0l) {
            selection = "accountid = " + BaseApplication.getInstance().getAccountId() + " and imgroupid = " + toAccountId + " and (fromAccountName LIKE ?"
                    + " or msg LIKE ?)";
        } else if (group) {
            selection = "accountid = " + BaseApplication.getInstance().getAccountId() + " and imgroupid >0" + " and (fromAccountName LIKE ?"
                    + " or msg LIKE ?)";
        } else {
            selection = "accountid = " + BaseApplication.getInstance().getAccountId() + " and imgroupid <=0" + " and (fromAccountName LIKE ?"
                    + " or msg LIKE ?)";
        }
        // Rows come back ordered by _id ascending.
        Cursor cursor = context.getContentResolver().query(ImContentUri.buildImUri(context), null, selection, new String[]{likeArg, likeArg}, "_id asc");

        return cursor;
    }

    /**
     * @Title: searchGroupImMessages
     * @Description: 单个群搜索
     * @Return Cursor
     */
    public static Cursor searchGroupImMessages(Context context, long toAccountId, String message) {
        String selection = "";

        // Unlike searchImMessages, only the message text is matched, rows of type 99 are left out,
        // and results are sorted newest first.
        selection = "accountid = " + BaseApplication.getInstance().getAccountId() + " and type!=99" + " and imgroupid = " + toAccountId + " and msg"
                + " LIKE ?";

        Cursor cursor = context.getContentResolver().query(ImContentUri.buildImUri(context), null, selection, new String[]{"%" + message + "%"}, "date desc");

        return cursor;
    }

    /**
     * @Title: searchImMessagesByGroup
     * @Description: 搜索群消息
     * @Return Cursor
     */
    public static Cursor searchImMessagesByGroup(Context context, long imGroupId, boolean group, String message) {
        // Because imGroupId is passed as toAccountId, an id of 0 or below falls through to the
        // group flag instead of selecting one group.
        return searchImMessages(context, 0, imGroupId, group, message);
    }

    /**
     * @Title: searchImMessagesAll
     * @Description: 搜索所有IM消息
     * @Return Cursor
     */
    public static Cursor searchImMessagesAll(Context context, boolean group, String message) {
        // An id of 0 is never positive, so the group flag alone decides between group and
        // one-to-one messages.
        return searchImMessagesByGroup(context, 0, group, message);
    }

    /**
     * @Title: buildGroupModels
     * @Return ArrayList<GroupModel>
     */
    public static ArrayList<GroupModel> buildGroupModels(Context context, String word, long imGroupId) {
        // The group id goes in the first id position, with 0 as toAccountId and false as group, so
        // the query covers the account's one-to-one messages that match word.
        Cursor cursor = ImSearchUtils.searchImMessages(context, imGroupId, 0, false, word);
        ArrayList<IM> ims = cursorToImList(cursor);
        Map<Long, GroupModel> map = new HashMap<Long, GroupModel>();
        currentAccount = BaseApplication.getInstance();

        for (IM im : ims) {
            // isGroup is true when the current account sent the message, and in that case its own
            // name and logo replace the ones stored on the row.
            boolean isGroup = im.getFromAccount() == currentAccount.getAccountId();
            GroupModel lastModel = new GroupModel();
            lastModel.setGroupId(imGroupId);
            lastModel.setCreateDate(im.getDate());
            lastModel.setName(isGroup ? currentAccount.getAccountName() : im.getFromAccountName());
            lastModel.setLogo(isGroup ? currentAccount.getAccountLogo() : im.getFromAccountLogo());
            lastModel.setId(im.getImId());
            lastModel.setSearchCount(1);
            lastModel.setSearchDesc(im.getMsg());
            lastModel.setSearchKey(word);
            // Keyed by IM id, so each message yields one model; the returned list follows HashMap
            // order, not the cursor order.
            map.put(im.getImId(), lastModel);
        }

        return new ArrayList<GroupModel>(map.values());

    }

    /**
     * @Title: cursorToImList
     * @Return ArrayList<IM>
     */
    public static ArrayList<IM> cursorToImList(Cursor cursor) {
        ArrayList<IM> ims = new ArrayList<IM>();
        // A null cursor gives an empty list; otherwise every row from the cursor's current
        // position onward is read once.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ims.add(new IM(cursor));
            }
        }
        return ims;
    }

    /**
     * @Title: searchChatGroupModels
     * @Return ArrayList<GroupModel>
     */
    public static ArrayList<GroupModel> searchChatGroupModels(String keyword) {
        // Each matched group becomes one model whose id and groupId are both the group id, with a
        // fixed search count of 1.
        ArrayList<ChatGroup> chatGroups = searchChatGroups(keyword);
        ArrayList<GroupModel> groupModels = new ArrayList<GroupModel>();
        if (chatGroups != null) {
            for (ChatGroup chatGroup : chatGroups) {
                GroupModel m = new GroupModel();
                m.setGroupId(chatGroup.getId());
                m.setName(chatGroup.getName());
                m.setLogo(chatGroup.getLogo());
                m.setSearchCount(1);
                m.setType_a(chatGroup.getTypeA());
                m.setType_b(chatGroup.getTypeB());
                m.setCreateDate(chatGroup.getCreateDate());
                m.setId(chatGroup.getId());
                m.setSearchKey(keyword);
                groupModels.add(m);
            }
        }
        return groupModels;
    }

    /**
     * 限制搜索联系人长度
     */
    public static ArrayList<Contact> limitContacts(ArrayList<Contact> buildContacts) {
        ArrayList<Contact> limitContacts;
        // Null or empty input gives null; more than three items gives a new list of the first
        // three, so five contacts become items 0, 1 and 2; three or fewer returns the same list
        // instance.
        if (buildContacts != null && buildContacts.size() > 0) {

            if (buildContacts.size() > 3) {
                limitContacts = new ArrayList<Contact>();
                limitContacts.add(buildContacts.get(0));
                limitContacts.add(buildContacts.get(1));
                limitContacts.add(buildContacts.get(2));
            } else {
                limitContacts = buildContacts;
            }
        } else {
            limitContacts = null;
        }
        return limitContacts;
    }

    /**
     * 限制搜索群消息长度
     */
    public static ArrayList<GroupModel> limitGroupModels(ArrayList<GroupModel> buildGroupModels) {
        ArrayList<GroupModel> limitGroupModels;
        // Same trimming rule as limitContacts, applied to group models.
        if (buildGroupModels != null && buildGroupModels.size() > 0) {

            if (buildGroupModels.size() > 3) {
                limitGroupModels = new ArrayList<GroupModel>();
                limitGroupModels.add(buildGroupModels.get(0));
                limitGroupModels.add(buildGroupModels.get(1));
                limitGroupModels.add(buildGroupModels.get(2));
            } else {
                limitGroupModels = buildGroupModels;
            }
        } else {
            limitGroupModels = null;
        }
        return limitGroupModels;
    }

    /**
     * 合并分组后搜索结果的每一个会话组的第一条消息放入到List中
     */
    public static ArrayList<GroupModel> firstGroupModels(Map<Long, ArrayList<GroupModel>> targetMap) {
        ArrayList<GroupModel> allGroupModels = new ArrayList<GroupModel>();
        // Takes element 0 of each group's list in key iteration order, so every list in the map
        // must be non-empty; a null or empty map gives an empty list.
        if (targetMap != null && targetMap.size() > 0) {
            Set<Long> keys = targetMap.keySet();
            for (long groupId : keys) {
                allGroupModels.add(targetMap.get(groupId).get(0));
            }
        }
        return allGroupModels;
    }

    /**
     * 限制分组后搜索结果的长度
     */
    public static ArrayList<GroupModel> limitFirstGroupModels(Map<Long, ArrayList<GroupModel>> map) {
        // Because firstGroupModels never returns null, a null or empty map gives an empty list
        // here, not the null that limitContacts and limitGroupModels return.
        ArrayList<GroupModel> models = firstGroupModels(map);
        ArrayList<GroupModel> firGroupModels;
        if (models != null && models.size() > 3) {
            firGroupModels = new ArrayList<GroupModel>();
            firGroupModels.add(models.get(0));
            firGroupModels.add(models.get(1));
            firGroupModels.add(models.get(2));
        } else {
            firGroupModels = models;
        }
        return firGroupModels;

    }

    /**
     * 搜索和一个人相关的聊天记录
     */
    public static Cursor searchMessagesByAccount(Context context, long accountId, String keyWord) {
        String selection = "";
        // Matches messages where the given account is either the sender or the recipient, skips
        // type 99, and sorts newest first.
        selection = "accountid = " + BaseApplication.getInstance().getAccountId() + " and type!=99" + " and (fromaccountid = " + accountId + " or toacccountid = " + accountId + ") and msg"
                + " LIKE ?";

        Cursor cursor = context.getContentResolver().query(ImContentUri.buildImUri(context), null, selection, new String[]{"%" + keyWord + "%"}, "date desc");
        return cursor;
    }

    /**
     * 搜索所有的相关联系人
     */
    public static ArrayList<GroupModel> searchContactModels(Context context, String word) {
        // Covers one-to-one messages only, since searchImMessagesAll is called with group set to
        // false.
        Cursor cursor = ImSearchUtils.searchImMessagesAll(context, false, word);
        ArrayList<IM> ims = cursorToImList(cursor);
        Map<Long, GroupModel> map = new HashMap<Long, GroupModel>();
        currentAccount = BaseApplication.getInstance();
        for (IM im : ims) {
            boolean isGroup = im.getFromAccount() == currentAccount.getAccountId();
            // Rows are grouped by sender account. The first row seen from a sender fixes the date,
            // id and description, and each later row only raises the count; three hits from
            // account 42 give one model with count 3. Rows arrive in _id order, so the earliest
            // stored hit sets the description.
            GroupModel model = map.get(im.getFromAccount());
            if (model != null) {
                model.setSearchCount(model.getSearchCount() + 1);
            } else {
                model = new GroupModel();
                model.setGroupId(im.getFromAccount());
                model.setCreateDate(im.getDate());
                model.setName(isGroup ? currentAccount.getAccountName() : im.getFromAccountName());
                model.setLogo(isGroup ? currentAccount.getAccountLogo() : im.getFromAccountLogo());
                model.setId(im.getImId());
                model.setSearchCount(1);
                model.setSearchDesc(im.getMsg());
                model.setSearchKey(word);
                map.put(im.getFromAccount(), model);
            }

        }
        Set<Long> keys = map.keySet();
        for (long key : keys) {
        }
        return new ArrayList<GroupModel>(map.values());
    }

    /**
     * 搜索名称或成员名称包含关键字的群组
     */
    public static ArrayList<ChatGroup> searchChatGroups(String keyword) {
        // Scans the manager's non-recommended groups. A group matches when its name or any member
        // name contains the keyword, compared case-sensitively.
        ArrayList<ChatGroup> matchesGroups = new ArrayList<ChatGroup>();
        Map<String, ChatGroup> chatGroupMap = ChatGroupManager.getInstance().getNonRecommendGroupMap();
        Iterator iterator = chatGroupMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ChatGroup> entry = (Map.Entry<String, ChatGroup>) iterator.next();
            ChatGroup group = entry.getValue();
            // searchDesc is reset on every scanned group first, so member text from an earlier
            // search does not stay on a group that matches only by name.
            group.setSearchDesc("");
            if (group.getName().contains(keyword)) {
                matchesGroups.add(group);
            }
            for (GroupMember member : group.getMembers()) {
                if (member.getName().contains(keyword)) {
                    LogToast.logError(TAG, group.getName() + "----" + member.getName());
                    // Matching member names are collected into the description: with keyword "li"
                    // and members "lily" and "alice" it becomes "包含：lily,alice". A name already
                    // present as a substring of the description is not appended again.
                    if (StringUtil.isEmpty(group.getSearchDesc())) {
                        group.setSearchDesc("包含：" + member.getName());
                    } else {
                        if (!group.getSearchDesc().contains(member.getName())) {
                            group.setSearchDesc(group.getSearchDesc() + "," + member.getName());
                        }
                    }

                    // Prevents the same group from being added twice when it matched by name and
                    // by one or more members.
                    if (!matchesGroups.contains(group)) {
                        matchesGroups.add(group);
                    }
                }
            }
        }
        return matchesGroups;
    }

    /**
     * @return ArrayList<GroupModel>
     * @Title: searchGroupMessages
     * @Description: 搜索群中有关聊天信息
     */
    public static ArrayList<GroupModel> searchGroupMessages(Context context, long toAccountId, String keyWord) {
        // Loads every matching group message and keeps in memory only those of the requested
        // group. Each hit becomes a separate model with count 1, titled with the group's name and
        // logo from the manager.
        Cursor cursor = ImSearchUtils.searchImMessagesAll(context, true, keyWord);
        ArrayList<IM> ims = cursorToImList(cursor);
        ArrayList<GroupModel> groupModels = new ArrayList<GroupModel>();
        for (IM im : ims) {
            if (im.getImGroupId() == toAccountId) {
                ChatGroup group = ChatGroupManager.getInstance().findGroup(im.getImGroupId());
                GroupModel m = new GroupModel();
                m.setGroupId(group.getId());
                m.setName(group.getName());
                m.setLogo(group.getLogo());
                m.setSearchCount(1);
                m.setCreateDate(im.getDate());
                m.setId(im.getImId());
                m.setSearchDesc(im.getMsg());
                m.setSearchKey(keyWord);
                groupModels.add(m);
            }
        }
        return groupModels;
    }

    /**
     * 获取局部的有关该关键字的会话记录
     */
    public static HashMap<Long, ArrayList<GroupModel>> groupImMessagesByGroup(Context context, String keyWord) {
        // Builds a map from imgroupid to that group's hits; messages whose group the manager
        // cannot find are skipped.
        Cursor cursor = ImSearchUtils.searchImMessagesAll(context, true, keyWord);
        ArrayList<IM> ims = ImSearchUtils.cursorToImList(cursor);
        HashMap<Long, ArrayList<GroupModel>> imGroupsMap = new HashMap<Long, ArrayList<GroupModel>>();

        for (IM im : ims) {
            ArrayList<GroupModel> models = imGroupsMap.get(Long.valueOf(im.getImGroupId()));
            //-------------------如果容器存在则加入其中
            GroupModel model = new GroupModel();
            ChatGroup chatGroup = ChatGroupManager.getInstance().findGroup(im.getImGroupId());
            if (chatGroup != null) {
                model.setGroupId(chatGroup.getId());
                model.setCreateDate(im.getDate());
                model.setName(chatGroup.getName());
                model.setLogo(chatGroup.getLogo());
                model.setId(im.getImId());
                model.setSearchDesc(im.getMsg());
                model.setSearchKey(keyWord);
                model.setType_b(chatGroup.getTypeB());
                if (models != null) {
                    models.add(model);
                    // Only the first model of each list carries the count, and it is rewritten to
                    // the list size after each add. After three hits in one group, models.get(0)
                    // reports 3, and the later models never have a count set.
                    models.get(0).setSearchCount(models.size());
                } else {
                    models = new ArrayList<GroupModel>();
                    model.setSearchCount(1);
                    models.add(model);
                    imGroupsMap.put(Long.valueOf(im.getImGroupId()), models);
                }
            }
        }
        return imGroupsMap;
    }

    /**
     * 搜索群中人员
     */
    public static ArrayList<GroupModel> searchGroupMessagesWithNames(Context context, long toAccountId, String keyWord) {
        // Works like searchGroupMessages but titles each hit with its sender. The name and logo
        // come from the message row, and fall back to the manager's member record for that group
        // and account when the row's value is empty.
        Cursor cursor = ImSearchUtils.searchImMessagesAll(context, true, keyWord);
        ArrayList<IM> ims = ImSearchUtils.cursorToImList(cursor);
        ArrayList<GroupModel> groupModels = new ArrayList<GroupModel>();
        for (IM im : ims) {
            if (im.getImGroupId() == toAccountId) {
                GroupModel m = new GroupModel();
                m.setGroupId(im.getImGroupId());
                if (StringUtil.isEmpty(im.getFromAccountName())) {
                    GroupMember member = ChatGroupManager.getInstance().findMember(im.getImGroupId(), im.getFromAccount());
                    m.setName(member.getName());
                } else {
                    m.setName(im.getFromAccountName());
                }

                if (StringUtil.isEmpty(im.getFromAccountLogo())) {
                    GroupMember member = ChatGroupManager.getInstance().findMember(im.getImGroupId(), im.getFromAccount());
                    m.setLogo(member.getLogo());
                } else {
                    m.setLogo(im.getFromAccountLogo());
                }

                m.setSearchCount(1);
                m.setCreateDate(im.getDate());
                m.setId(im.getImId());
                m.setSearchDesc(im.getMsg());
                m.setSearchKey(keyWord);
                groupModels.add(m);
            }
        }
        return groupModels;
    }
}
