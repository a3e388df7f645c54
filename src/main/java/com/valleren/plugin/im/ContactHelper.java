/*
 * Resolves contacts in layers: the in-memory ContactCache first, then ContactController's lookup,
 * and for fetchContact a network request whose result arrives later through a ContactCallback. The
 * static helpers cover synchronous lookups and the creation of placeholder contacts. The lazily
 * created singleton, bound to the application context, is needed only for fetchContact.
 */
package com.valleren.plugin.im;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valleren.core.db.ContactCache;
import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ContactHelper {
    private static ContactHelper instance;

    public static interface ContactCallback {
        void onContactLoaded(CloudContact cloudContact);
    }

    private Context context;

    private ContactHelper(Context context) {
        this.context = context;
    }

    public static CloudContact createContact(long id, String name, String logo) {
        CloudContact contact = new CloudContact();
        contact.setId(id);
        if (StringUtil.isEmpty(name)) {
            // A missing name is replaced by the id offset by 1000000, so id 42 shows as "1000042".
            contact.setName(String.valueOf(id + 1000000l));
        } else {
            contact.setName(name);
        }
        contact.setLogo(logo);
        return contact;
    }

    public static CloudContact findContact(Context context, long vistorAccountId) {
        // The fellowship passed on is the application's legacy id.
        return ContactHelper.loadContact(context, vistorAccountId, BaseApplication.getInstance()
                .getLegacyId());
    }

    public static CloudContact loadContact(final Context context, final long accountId, final long fellowshipId) {
        CloudContact contact = null;
        // contact is always null at this point, so the controller lookup runs on every call.
        if (contact == null) {
            contact = ContactController.findContactByAccountId(context, accountId, fellowshipId);
        }
        return contact;
    }

    public static CloudContact getContact(final Context context, long fellowshipId, long remoteUid,
            boolean createAnyWay) {
        return getContactOrDefault(context, fellowshipId, remoteUid, createAnyWay, "", "");
    }

    public static CloudContact getContactOrDefault(final Context context, final long fellowshipId,
            final long remoteUid, boolean createAnyWay, String defaultName, String defaultLogo) {
        CloudContact contact = ContactCache.getInstance().getContactFor(fellowshipId, remoteUid);

        if (contact == null) {
            // loadContact takes the account id before the fellowship id, hence remoteUid comes
            // first here.
            contact = ContactHelper.loadContact(context, remoteUid, fellowshipId);

            if (contact == null) {
                // With createAnyWay set, the caller always gets a non-null contact built from the
                // default name and logo. This method itself does not write the loaded or created
                // contact into ContactCache.
                if (createAnyWay) {
                    contact = ContactHelper.createContact(remoteUid, defaultName, defaultLogo);
                } else {
                    return null;
                }
            }
        }
        return contact;
    }

    public static ContactHelper getInstance() {
        if (instance == null) {
            instance = new ContactHelper(BaseApplication.getInstance());
        }
        return instance;
    }

    public static void saveContact(Context context, long fellowshipId, CloudContact contact) {
        // Only the contact is stored; the context and fellowshipId arguments are not used.
        ContactCache.getInstance().putContact(contact);
    }

    public static CloudContact findContactNoCreate(Context context, long fellowshipId, long remoteUid) {
        return getContact(context, fellowshipId, remoteUid, false);
    }

    /**
     * 获取联系人信息
     *
     * @param toUid      联系人ID
     * @param msgId      未使用
     * @param callback   回调函数
     * @return 结果
     */
    public CloudContact fetchContact(long toUid, long msgId, ContactCallback callback) {
        return fetchContact(toUid, callback);
    }

    /**
     * 获取联系人信息
     *
     * @param toUid      联系人ID
     * @param callback   回调函数
     * @return 结果
     */
    public CloudContact fetchContact(final long toUid, final ContactCallback callback) {
        CloudContact cloudContact = null;

        // 1. 从缓存中获取
        cloudContact = ContactCache.getInstance().getContact(toUid);
        if (cloudContact == null) {
            // 2. 从本地获取
            cloudContact = ContactCache.getInstance().getLocalContact(toUid);
            // 3. 通过网络加载
            HttpCallback httpCallback = new HttpCallback() {
                // Failures are dropped, so the callback is never invoked when the request fails.
                @Override
                public void onFailure(Object userData, HTTPException exception) {
                }

                @Override
                public void onSuccess(Object userData, String data) {
                    try {
                        // Parses the "data" object of the response. The callback fires before the
                        // contact is stored locally, and an exception from parsing or from the
                        // callback is printed and skips the local store.
                        CloudContact cloudContact = CloudContact.toCloudContact(JsonUtils.getJsonValueFromString(data,
                                "data", JSONObject.class));
                        callback.onContactLoaded(cloudContact);
                        ContactCache.getInstance().putLocalContact(cloudContact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The request is sent even when a local copy was found. This call returns the local
            // result, possibly null, right away, and the callback later receives the network one;
            // a ContactCache hit skips the network entirely.
            ContactController.requestMobilePersons(0, toUid, httpCallback);
        }
        return cloudContact;
    }
}
