/*
 * Static helpers behind the contact screens. Request methods build form parameters and post them
 * asynchronously with HttpRequest to URLs formed from ServerConfig.baseUrlWithSlash, handing the
 * raw response to the caller's callback. Cloud contact maps are stored per account with
 * StorageUtils under fixed file names, and the group contact map is also held in the ContactCache
 * singleton, so the loaders read memory first and fall back to disk, while saveGroupContacts
 * writes both. buildContactList merges cloud contacts with phone book entries by mobile number,
 * sortContacts orders the result for display, and the highlight methods colour the part of a name
 * that matches a search key. loadContacts chains the cache and the network through a
 * ContactCallback.
 */
package com.valleren.core.controller;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.db.ContactCache;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactController {
    public static final String SEARCH_ACCOUNT_URL = ServerConfig.baseUrlWithSlash + "relation/searchAccount.jsp";

    public static final String GET_FOLLOW_LIST_URL = ServerConfig.baseUrlWithSlash + "relation/getFollowList";

    // 获取好友申请列表Url
    public static final String GET_INVITE_LIST_URL = ServerConfig.baseUrlWithSlash + "relation/getInviteList";

    // 获取联系人信息
    public static final String GET_CONTACT_LIST_URL = ServerConfig.baseUrlWithSlash + "relation/getContactList";

    /**
     * 用户关联第三方平台
     */
    public static String SET_OAUTH_MAP_URL = ServerConfig.baseUrlWithSlash + "oauth/setOauthMap";

    /**
     * 通讯录分页获取url
     */
    private static String GET_MOBILE_PERSON_URL = ServerConfig.baseUrlWithSlash + "account/getMobilePerson";

    // 删除联系人
    private static String DELETE_CONTACT_URL = ServerConfig.baseUrlWithSlash + "relation/deleteContact";

    // 删除好友申请
    private static String DELETE_INVITE_URL = ServerConfig.baseUrlWithSlash + "relation/deleteInvite";

    /**
     * 关注他人（加好友）
     */
    private static String FOLLOW_PERSON_URL = ServerConfig.baseUrlWithSlash + "relation/followPerson";

    // 取消关注（删除好友）
    private static String UNFOLLOW_PERSON_URL = ServerConfig.baseUrlWithSlash + "relation/unfollowPerson";

    /**
     * The map is loaded for the account id held by BaseApplication, and remoteAccountId is the key
     * looked up in it. Returns null on a null context, a non-positive id, or an empty or missing
     * map.
     */
    public static CloudContact findContactByAccountId(Context context,
                                                      long remoteAccountId, long accountid) {
        CloudContact contact = null;
        if (context == null || remoteAccountId <= 0) {
            LogToast.logError("contact", "finaContactByAccountId args invalid!!!");
        } else {
            HashMap<Long, CloudContact> contacts_buffer = loadGroupContacts(
                    context, BaseApplication.getInstance().getAccountId());
            if (contacts_buffer != null && !contacts_buffer.isEmpty()) {
                contact = contacts_buffer.get(remoteAccountId);
            }
        }
        return contact;
    }

    /**
     * Only a Contact carries a local phone book entry; other models, or a Contact without a local
     * part, give null.
     */
    public static String getContactLocalName(Context context, AbsModel e) {
        String name = null;
        if (e instanceof Contact) {
            Contact contact = (Contact) e;
            name = contact.getLocalContact() == null ? null : contact
                    .getLocalContact().getName();
        }
        return name;
    }

    public static ArrayList<Contact> getAllContacts(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Builds a new list from the values of the local phone book map on each call, so changes
        // to the list do not touch that map.
        contacts.addAll(com.valleren.core.db.ContactCache.loadLocalContacts(context).values()); // 先加载本地通讯录

        return contacts;
    }

    /**
     * Example: cloud A has mobile "138", cloud B has no mobile, and the local map holds "138" and
     * "139". A is paired with local "138" as one Contact, B is added with no local part, and local
     * "139" is appended last. Cloud entries come in HashMap iteration order, followed by the local
     * entries that were left unmatched.
     */
    public static ArrayList<Contact> buildContactList(Context context,
                                                      long accountId, HashMap<Long, CloudContact> cloudContacts,
                                                      boolean isAppendDistribution) {
        ArrayList<Contact> contactsList = new ArrayList<Contact>();
        HashMap<String, Contact> localMap = com.valleren.core.db.ContactCache
                .loadLocalContacts(context);

        // A null map is replaced so that the result holds only local and uploaded contacts; a
        // non-null map is the caller's own and receives the putAll below.
        if (cloudContacts == null) {
            cloudContacts = new HashMap<Long, CloudContact>();
        }
        // Uploaded contacts overwrite cloud entries that have the same id.
        if (isAppendDistribution) {
            HashMap<Long, CloudContact> contacts_buffer = loadUploadedContacts(
                    context, accountId);
            if (contacts_buffer != null && contacts_buffer.size() > 0) {
                cloudContacts.putAll(contacts_buffer);
            }
        }
        // Records the ids of cloud entries already paired with a local entry.
        HashSet<Long> linked_cloud_account_ids = new HashSet<Long>();
        for (Long cloudId : cloudContacts.keySet()) {
            CloudContact entity = cloudContacts.get(cloudId.longValue());
            // Without a mobile number there is no key to match against, so the entry is kept with
            // a null local part.
            if (TextUtils.isEmpty(entity.getMobile())) { // 有些cloud联系人可能没有手机号
                contactsList.add(new Contact(entity, null));
            } else {
                String mobile = entity.getMobile();
                boolean linkFlag = false;
                // The first cloud entry with a given mobile takes the local entry and removes it
                // from localMap. A later cloud entry with the same mobile then finds no key and is
                // added unpaired.
                if (localMap.containsKey(mobile)) {
                    Contact local_contact = localMap.get(mobile);
                    // 避免同一个云端帐号多次关联同一人
                    if (linked_cloud_account_ids.contains(entity.getId())) {
                        continue;
                    }
                    localMap.remove(mobile);
                    contactsList.add(new Contact(entity, local_contact
                            .getLocalContact()));
                    linkFlag = true; // 已经添加到列表中了
                    linked_cloud_account_ids.add(entity.getId());
                }
                if (!linkFlag) { // 未关联到本地通讯录
                    contactsList.add(new Contact(entity, null));
                }
            }
        }
        // Local entries that no cloud mobile claimed are appended as they are, after all cloud
        // entries.
        contactsList.addAll(localMap.values());

        return contactsList;
    }

    /**
     * Sorts in place and returns the same list, or a new empty list for null. Order of keys: new
     * friends first, which applies only when both sides are CloudContact; then entries marked
     * often; then contactType greater than 0 before type 0; then non-blacklisted before
     * blacklisted; then higher contactType first; then top characters A to Z before any other
     * character; finally the top character in ascending order.
     */
    public static <T extends BaseContact> ArrayList<T> sortContacts(
            ArrayList<T> contactsList) {
        if (contactsList == null) {
            contactsList = new ArrayList<>();
        } else {
            try {
                // Sets the standard system property that asks java.util.Arrays for the legacy
                // merge sort, process-wide, before each sort.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(contactsList, new Comparator<T>() {
                    @Override
                    public int compare(T lhs, T rhs) {
                        // When only one side is a CloudContact, the new-friend flag is ignored and
                        // the comparison falls through.
                        if (lhs instanceof CloudContact && rhs instanceof CloudContact) {
                            if (!((CloudContact) lhs).isMarkAsNewFriend() && ((CloudContact) rhs).isMarkAsNewFriend()) {
                                    /*
                                     * 新加好友摆在最前面
									 */
                                return 1;
                            } else if (((CloudContact) lhs).isMarkAsNewFriend() && !((CloudContact) rhs).isMarkAsNewFriend()) {
                                return -1;
                            }
                        }

                        // The condition holds exactly when the two often flags differ, and the
                        // often side sorts first.
                        if (lhs.isOften() == !rhs.isOften()) {
                            return lhs.isOften() ? -1 : 1;
                        }

                        if (lhs.getContactType() > 0
                                && rhs.getContactType() == 0) {
                            /*
                             * left 自定义联系人 right 通讯录
							 */
                            return -1;
                        } else if (lhs.getContactType() == 0
                                && rhs.getContactType() > 0) {
                            return 1; // left:通讯录 right:自定义
                        } else if (lhs.isBlack() && !rhs.isBlack()) {
                            /*
                             * left 拉黑联系人 right 正常的联系人
							 */
                            return 1;
                        } else if (!lhs.isBlack() && rhs.isBlack()) {
                            return -1; // left:正常的联系人 right: 拉黑联系人
                        } else {
                            // lhs with the higher type returns -1 here, while lhs with the lower
                            // type reaches the final else and returns 1, so equal types are the
                            // only case compared by character.
                            if (lhs.getContactType() >= rhs.getContactType()) {
                                if (lhs.getContactType() > rhs.getContactType()) {
                                    return -1;
                                }
                                // Example: 'B' against '#': the non-letter side returns 1 and
                                // sorts after. When both are letters, or both are not, 'A' against
                                // 'C' gives -1.
                                if (!(lhs.getTopChar() >= 'A' && lhs
                                        .getTopChar() <= 'Z')
                                        && (rhs.getTopChar() >= 'A' && rhs
                                        .getTopChar() <= 'Z')) {
                                    // A-Z 排在其他首字符前面
                                    return 1;
                                }
                                if (!(rhs.getTopChar() >= 'A' && rhs
                                        .getTopChar() <= 'Z')
                                        && (lhs.getTopChar() >= 'A' && lhs
                                        .getTopChar() <= 'Z')) {
                                    return -1;
                                }
                                return lhs.getTopChar() > rhs.getTopChar() ? 1
                                        : lhs.getTopChar() < rhs.getTopChar() ? -1
                                        : 0;
                            } else {
                                return 1;
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contactsList;
    }

    /**
     * 加载云端推送新增加的手机联系人
     *
     * @param context
     * @param loginAaccountId
     * @return
     */
    public static HashMap<Long, CloudContact> loadUploadedContacts(
            Context context, long loginAaccountId) {
        // Same per-account file that saveUploadedContacts writes; the unchecked cast assumes a
        // HashMap keyed by cloud id, and callers check the result for null.
        HashMap<Long, CloudContact> local_contacts = (HashMap<Long, CloudContact>) StorageUtils
                .readObject(context, "upload_contacts_to_server_4.tx",
                        loginAaccountId);

        return local_contacts;
    }

    /***
     * 构建contactsMap
     *
     * @param context
     * @param accountId
     * @param entities
     * @return
     */
    public static HashMap<Long, CloudContact> parseCloudContacts(
            Context context, long accountId, JSONArray entities) {
        // Entries with an id of 0 or less, or with the logged-in account's own id, are skipped,
        // and a later entry with a duplicate id overwrites the earlier one. The map is then saved
        // to the cache and to disk even when it is empty, which replaces what was stored before.
        HashMap<Long, CloudContact> cloud_contacts = new HashMap<Long, CloudContact>();
        if (entities != null && entities.length() > 0) {
            for (int i = 0; i < entities.length(); i++) {
                JSONObject object = entities.optJSONObject(i);
                CloudContact entity = CloudContact.toCloudContact(object);
                if (entity.getId() > 0
                        && entity.getId() != BaseApplication.getInstance().getAccountId()) {
                    cloud_contacts.put(entity.getId(), entity);
                }
            }
        }
        // 保存本地缓存
        ContactController.saveGroupContacts(context, accountId, cloud_contacts);
        return cloud_contacts;
    }

    /**
     * 根據分頁算法從雲端獲取本地通訊錄列表
     *
     * @param recordFlag
     * @param showAccountId
     * @param callback
     */
    public static void requestMobilePersons(int recordFlag, long showAccountId,
                                            HttpCallback callback) {
        // recordFlag and showAccountId select the page, and the tag is set on the params before
        // posting.
        HttpParams params = new HttpParams();
        params.putInt("clientType", 1);
        params.putInt("recordFlag", recordFlag);
        params.putLong("showAccountId", showAccountId);
        params.setTag("getMobilePerson");
        HttpRequest.postAsync(GET_MOBILE_PERSON_URL, params, callback);

    }

    /**
     * 加载联系人，缓存，网络加载联系人
     *
     * @param context
     * @param loginAaccountId
     * @param mode            0仅加载缓存，1仅从网络获取，2先加载缓存再从网络获取，3有缓存时不再从网络获取
     */
    public static void loadContacts(Context context, long loginAaccountId,
                                    int mode, ContactCallbacks.ContactCallback callback) {

        // Mode walk-through: 0 reads the cache only; 1 goes to the network only; 2 reports the
        // cache and then fetches; 3 stops after onCacheLoaded when the cache is non-null, and
        // otherwise reports onCacheEmpty and fetches anyway.
        if (mode != 1) {
            // 先加载缓存
            HashMap<Long, CloudContact> cloudContacts = loadGroupContacts(
                    context, loginAaccountId);
            if (cloudContacts != null) {
                if (callback != null) {
                    callback.onCacheLoaded(cloudContacts);
                }
                if (mode == 3) {
                    return;
                }
            } else {
                if (callback != null) {
                    callback.onCacheEmpty(null);
                }
            }
        }
        // The raw response string is passed on unparsed, and a failure reaches the callback only
        // as an empty error string, without the HTTPException.
        if (mode != 0) {
            requestFollowList(context, loginAaccountId, new HttpCallback() {

                @Override
                public void onSuccess(Object tag, String response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }

                }

                @Override
                public void onFailure(Object tag, HTTPException e) {
                    if (callback != null) {
                        callback.onError("");
                    }
                }
            });
        }

    }

    /**
     * 请求好友申请列表 contactApply
     *
     * @param context
     * @param loginAaccountId
     * @param callback
     */
    public static void requestInviteList(Context context,
                                         long loginAaccountId, HttpCallback callback) {
        // Posts with an empty parameter set.
        HttpParams params = new HttpParams();
        HttpRequest.postAsync(GET_INVITE_LIST_URL, params, callback);
    }

    // 更新手机通讯录联系人分发列表表
    public static void saveUploadedContacts(Context context,
                                            long loginAaccountId, HashMap<Long, CloudContact> contacts) {
        // Pairs with loadUploadedContacts through the same file name and account id.
        StorageUtils.writeObject(context, "upload_contacts_to_server_4.tx",
                loginAaccountId, contacts);
    }

    // 高亮匹配相同的用户名
    /** Shows name with the search key highlighted, as highlightSearchKey. */
    public static void highlightContactName(Context ctx, AbsModel c, TextView tGroupName, String searchKey,
                                            String name) {
        // Highlights within the given name text instead of one built from the model.
        highlightSearchKey(ctx, c, tGroupName, searchKey, name);
    }

    public static void highlightContactName(final Context ctx, AbsModel c,
                                            TextView tGroupName, String searchKey) {
        // Defaults to appending the local phone book name as an alias.
        highlightContactNameWithAlias(ctx, c, tGroupName, searchKey, true);
    }

    /**
     * 搜索结果处理及本地搜索结果处理
     *
     * @param c
     * @param tGroupName
     */
    // 模糊查找
    public static void highlightSearchKey(Context ctx, AbsModel c,
                                          TextView tGroupName, String searchKey, String name) {
        // On invalid arguments this logs and returns without setting any text.
        if (ctx == null || c == null || tGroupName == null) {
            LogToast.logError("contact",
                    "drawContactNameBySearchKey args is invalid !!!");
            return;
        }
        // Fills the sort key and the first-letter string that are read next. The code reads
        // sort_key as space-separated tokens taken in pairs: each even token is matched against
        // the key, and the odd token after it is the text highlighted in name.
        c.initSortIndexByName();
        // 筛选汉字全拼的组合、全拼、首拼音
        String nameZh = c.getSort_key();
        String nameEn = c.getfAlpha();
        try {
            // An empty key shows the plain name.
            if (StringUtil.isEmpty(searchKey)) {
                tGroupName.setText(name);
                return;
            }
            // Only name is upper-cased, with the default locale, so this branch matches keys given
            // in upper case. The bound check keeps the span end inside name when upper-casing
            // changes the length, and only the first occurrence is coloured red.
            if (name.toUpperCase(Locale.getDefault()).contains(searchKey) && (name.toUpperCase(Locale.getDefault()).indexOf(searchKey) + searchKey.length() <= name.length())) {

                SpannableString spannableText = new SpannableString(name);
                spannableText.setSpan(new ForegroundColorSpan(0xffff0000), name.toUpperCase(Locale.getDefault())
                                .indexOf(searchKey),
                        name.toUpperCase(Locale.getDefault()).indexOf(
                                searchKey)
                                + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tGroupName.setText(spannableText);
            } else if (nameZh.contains(searchKey)) {
                // Takes the first even token that contains the key. When its following token
                // occurs in name, that text is coloured; otherwise the name is set without a span.
                for (int i = 0; i < nameZh.split(" ").length; i += 2) {
                    if (nameZh.split(" ")[i].contains(searchKey) && (i + 1) < nameZh.split(" ").length) {
                        String searchFullEn = nameZh.split(" ")[i + 1];
                        SpannableString spannableText = new SpannableString(name);
                        if (name.contains(searchFullEn) && (name.indexOf(searchFullEn) + searchFullEn.length() <= name.length())) {
                            spannableText.setSpan(
                                    new ForegroundColorSpan(0xffff0000),
                                    name.indexOf(searchFullEn), name
                                            .indexOf(searchFullEn)
                                            + searchFullEn.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        tGroupName.setText(spannableText);
                        return;
                    }
                }
                // No pair matched, so the name is shown uncoloured.
                tGroupName.setText(name);
            } else if (nameEn.contains(searchKey)) {
                // Maps a character position in fAlpha to the odd token of that pair. Example:
                // fAlpha "ZS" with key "S" gives index 1, so currPosiFst is 3 and the fourth token
                // of sort_key is the one looked up in name.
                int currPosiFst = nameEn.indexOf(searchKey) * 2 + 1;
                if (currPosiFst < nameZh.split(" ").length) {
                    String searchFirst = nameZh.split(" ")[currPosiFst];
                    // The span starts where that token appears in name and runs for the key's
                    // length, not the token's length.
                    if (name.contains(searchFirst) && (name.indexOf(searchFirst) + searchKey.length() <= name.length())) {
                        SpannableString spannableText = new SpannableString(
                                name);
                        spannableText.setSpan(
                                new ForegroundColorSpan(0xffff0000), name
                                        .indexOf(searchFirst), name
                                        .indexOf(searchFirst)
                                        + searchKey.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tGroupName.setText(spannableText);
                    } else {
                        tGroupName.setText(name);
                    }
                } else {
                    tGroupName.setText(name);
                }
            } else {
                tGroupName.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tGroupName.setText(name);
        }
    }

    public static void highlightContactNameWithAlias(final Context ctx, AbsModel c,
                                                     TextView tGroupName, String searchKey, boolean needpendAlias) {
        // With the alias, a Contact that has both a local name and a cloud part is shown as
        // getName() followed by the local name in full-width brackets, for example "Tom（Tommy）".
        // Every other case shows getName() alone.
        if (!needpendAlias) {
            highlightSearchKey(ctx, c, tGroupName, searchKey, c.getName());
        } else {
            if (c instanceof Contact) {
                String localName = ((Contact) c).getLocalContact() == null ? null
                        : ((Contact) c).getLocalContact().getName();
                if (!TextUtils.isEmpty(localName)
                        && ((Contact) c).getCloudContact() != null) {
                    highlightSearchKey(ctx, c, tGroupName, searchKey, c
                            .getName() + "（" + localName + "）");
                } else {
                    highlightSearchKey(ctx, c, tGroupName, searchKey, c
                            .getName());
                }
            } else {
                highlightSearchKey(ctx, c, tGroupName, searchKey, c.getName());
            }
        }
    }

    /**
     * 导入手机号码，获取返回的云端通讯录
     *
     * @param context
     * @param importMobileContacts
     * @param glistener
     */
    public static <T extends BaseContact> void requestContactList(
            Context context, ArrayList<T> importMobileContacts,
            HttpCallback glistener) {
        // Mobiles are joined with commas in list order, for example "1,2,3" for three contacts; a
        // null mobile is appended as the text "null".
        HttpParams param = new HttpParams();

        if (importMobileContacts != null && importMobileContacts.size() > 0) {
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < importMobileContacts.size(); i++) {
                String contactNum = importMobileContacts.get(i).getMobile();
                if (i == importMobileContacts.size() - 1) {
                    strBuilder.append(contactNum);
                } else {
                    strBuilder.append(contactNum + ",");
                }
            }

            param.putString("mobiles", strBuilder.toString());
        } else {
            // A null or empty list still sends the mobiles field, with an empty value.
            param.putString("mobiles", "");
        }

        HttpRequest.postAsync(GET_CONTACT_LIST_URL, param, glistener);

    }

    // 删除联系人
    public static void deleteContacts(String account_id_list, HttpCallback glistener) {
        HttpParams params = new HttpParams();
        // The id list is sent unchanged, so its format is set by the caller.
        params.putString("showAccountIds", account_id_list);
        HttpRequest.postAsync(DELETE_CONTACT_URL, params, glistener);
    }

    /**
     * 判断给定accountId是否是我加的联系人
     *
     * @param personId
     * @return
     */
    public static boolean isContact(long personId) {
        // The logged-in account never counts as its own contact; otherwise the result is whether
        // its group map holds the id, and that map is dereferenced without a null check.
        boolean flag = personId != BaseApplication.getInstance().getAccountId()
                && loadGroupContacts(BaseApplication.getInstance(), BaseApplication
                .getInstance().getAccountId()).get(personId) != null;
        return flag;
    }

    /**
     * 請求獲取聯繫人
     *
     * @param context
     *            上下文environment
     * @return 联系人数据
     */
    public static HashMap<Long, CloudContact> getGroupContacts(Context context) {
        // Same cache-then-disk path as loadGroupContacts, but it always uses BaseApplication's
        // account id and returns the value read from disk, not the value read back from the cache.
        HashMap<Long, CloudContact> contacts = null;
        if (!ContactCache.getInstance().getContacts().isEmpty()) {
            contacts = ContactCache.getInstance().getContacts();
        } else {
            contacts = (HashMap<Long, CloudContact>) StorageUtils.readObject(
                    context, "group_cloudContact_5.tx",
                    BaseApplication.getInstance().getAccountId());
            ContactCache.getInstance().setContacts(contacts);
        }

        return contacts;
    }

    public static LinkedHashMap<Long, CloudContact> loadNewFriends(
            Context context, long accountId) {
        // LinkedHashMap keeps the insertion order in which new friends were stored.
        LinkedHashMap<Long, CloudContact> local_contacts = (LinkedHashMap<Long, CloudContact>) StorageUtils
                .readObject(context, "group_new_friend_3.tx", accountId);
        return local_contacts;
    }

    // 加载云端联系人
    public static void requestFollowList(Context context, long loginAaccountId,
                                         HttpCallback callback) {
        HttpParams params = new HttpParams();
        // The account id is sent as a decimal string.
        params.putString("personId", loginAaccountId + "");

        HttpRequest.postAsync(GET_FOLLOW_LIST_URL, params, callback);
    }

    /**
     * 保存已经过新的朋友数据
     *
     * @param context
     * @param loginAaccountId
     * @param contacts
     */
    public static void saveNewFriends(Context context, long loginAaccountId,
                                      HashMap<Long, CloudContact> contacts) {
        StorageUtils.writeObject(context, "group_new_friend_3.tx",
                loginAaccountId, contacts);
    }

    /**
     * 加载云端联系人
     *
     * @param context
     * @param loginAaccountId
     * @return
     */
    public static HashMap<Long, CloudContact> loadGroupContacts(
            Context context, long loginAaccountId) {
        HashMap<Long, CloudContact> contacts = null;
        // An empty in-memory map counts as missing, so the disk is read again on every call while
        // the cache stays empty. Reading the map back after setContacts returns whatever
        // ContactCache holds.
        if (!ContactCache.getInstance().getContacts().isEmpty()) {
            contacts = ContactCache.getInstance().getContacts();
        } else {
            contacts = (HashMap<Long, CloudContact>) StorageUtils.readObject(
                    context, "group_cloudContact_5.tx", loginAaccountId);
            ContactCache.getInstance().setContacts(contacts);
            contacts = ContactCache.getInstance().getContacts();
        }
        return contacts;
    }

    /**
     * 保存联系人信息到本地
     *
     * @param context
     * @param accountId
     * @param contacts
     */
    public synchronized static void saveGroupContacts(Context context,
                                                      long accountId, HashMap<Long, CloudContact> contacts) {
        // Synchronized on the class. The cache is set before the disk write, so in-memory readers
        // see the new map right away.
        ContactCache.getInstance().setContacts(contacts);
        StorageUtils.writeObject(context, "group_cloudContact_5.tx", accountId,
                contacts);
    }

    /**
     * 只保留relationFlag为4且accountId不是当前帐号的联系人
     *
     * @param context
     * @param loginAaccountId
     * @return
     */
    public static HashMap<Long, CloudContact> filterGroupContacts(
            Context context, long loginAaccountId) {
        // Keeps only entries with relationFlag 4 whose account id differs from loginAaccountId.
        // Removal acts on the map returned by ContactCache.getContacts(), not on a copy made here.
        HashMap<Long, CloudContact> contacts = null;
        if (!ContactCache.getInstance().getContacts().isEmpty()) {
            contacts = ContactCache.getInstance().getContacts();
        } else {
            contacts = (HashMap<Long, CloudContact>) StorageUtils.readObject(
                    context, "group_cloudContact_5.tx", loginAaccountId);
        }
        ContactCache.getInstance().setContacts(contacts);
        contacts = ContactCache.getInstance().getContacts();

        // Keys are collected first and removed after the loop, because removing during entrySet
        // iteration would throw ConcurrentModificationException.
        ArrayList<Long> removeContacts = new ArrayList<Long>();
        for (Map.Entry<Long, CloudContact> cloudContact : contacts.entrySet()) {
            if (cloudContact.getValue().getRelationFlag() == 4
                    && cloudContact.getValue().getAccountId() != loginAaccountId) {
                continue;
            } else {
                removeContacts.add(cloudContact.getKey());
            }
        }
        for (int i = 0; i < removeContacts.size(); i++) {
            contacts.remove(removeContacts.get(i));
        }
        return contacts;
    }
}
