/*
 * Keeps an in-memory list of homes for one room at a time, loaded from a per-room cache, written
 * back to it and refreshed from GroupApi. getInstance(roomId) picks the room by swapping the
 * static homeList to that room's cached list, and every instance method then works on that static
 * list. Server responses flow through upsertInfo or loadMembers into the list. After that,
 * saveToCache queues a background write of a copy, and changes are announced by posting an Intent
 * on the default EventBus.
 */
package com.valleren.zq.controller;

import android.content.Intent;

import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.util.StorageUtils;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualHomeManager {

    private static VirtualHomeManager instance = new VirtualHomeManager();

    /**
     * Static and shared by all callers, and replaced whenever getInstance switches rooms, so
     * network callbacks that arrive later act on whichever room is current then.
     */
    private static ArrayList<VirtualHomeInfo> homeList;

    private static long currentRoomId = 0;

    private VirtualHomeManager() {}

    /**
     * A roomId of 0 gives an empty list and resets currentRoomId to 0. A new roomId loads
     * that room's cached list, or an empty one if nothing is cached. The same roomId keeps the
     * current list.
     */
    public synchronized static VirtualHomeManager getInstance(long roomId) {
        if (roomId == 0) {
            currentRoomId = 0;
            homeList = new ArrayList<>();
        } else {
            if (currentRoomId != roomId) {
                currentRoomId = roomId;
                // A room without a cache entry starts with an empty list; its homes then come from
                // loadHomes or getInfo.
                ArrayList<VirtualHomeInfo> list = (ArrayList<VirtualHomeInfo>) StorageUtils.readObject(StorageUtils.getCacheKeyPrefix(BaseApplication.getInstance(), roomId) + "PrivateQuanController_1");
                if (list != null) {
                    homeList = list;
                } else {
                    homeList = new ArrayList<>();
                }
            } else {
                if (homeList == null) {
                    homeList = new ArrayList<>();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the first page with size 1000. The new member list replaces the old one only if
     * every entry parses; a parsing exception is printed and leaves the home, the cache and
     * listeners untouched. Request failures are ignored.
     */
    private void loadMembers(final VirtualHomeInfo home) {
        GroupApi.getGuestList(home.getId(), 1, 1000, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object result, JSONObject response) {
                JSONArray members = response.optJSONArray("list");
                try {
                    ArrayList<VirtualHomeMember> list = new ArrayList<>();
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            list.add(VirtualHomeMember.homePersonJson(members.getJSONObject(i)));
                        }
                    }
                    home.setMemberList(list);
                    saveToCache();
                    notifyRoomUpdated(home.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object result, String reason) {

            }
        });
    }

    /**
     * Matches by id. A replacement inherits the member list of the entry it replaces, so refreshed
     * home details keep members already loaded, and unknown ids are appended. needCache false lets
     * a caller batch several upserts and save once.
     */
    private void upsertInfo(VirtualHomeInfo info, boolean needCache) {
        for (int i = 0; i < homeList.size(); i++) {
            if (homeList.get(i).getId() == info.getId()) {
                info.setMemberList(homeList.get(i).getMemberList());
                homeList.set(i, info);
                if (needCache) {
                    saveToCache();
                }
                return;
            }
        }
        homeList.add(info);
        if (needCache) {
            saveToCache();
        }
    }

    public synchronized static void saveToCache() {
        // The room id and a copy of homeList are captured now, so the task writes the list as it
        // was when the save was queued.
        final long roomId = currentRoomId;
        final ArrayList<VirtualHomeInfo> snapshot = homeList == null ? null : new ArrayList<>(homeList);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                StorageUtils.saveObject(BaseApplication.getInstance(), "PrivateQuanController_1", roomId, snapshot);
            }
        };
        TaskDispatcher.getInstance().execute(112, task);
    }

    private VirtualHomeInfo findInfo(long homeId) {
        VirtualHomeInfo home;
        for (int i = 0; i < homeList.size(); i++) {
            home = homeList.get(i);
            if (home.getId() == homeId) {
                return home;
            }
        }
        return null;
    }

    /**
     * Only the first page is requested. Homes missing from the response stay in the list; only ids
     * present are added or replaced.
     */
    public void loadHomes() {
        GroupApi.getMyHomeList(1, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object result, JSONObject response) {
                try {
                    JSONArray jsonArray = JsonUtils.getTypedJsonValue(response, "list", JSONArray.class);
                    JSONObject jsonObject;
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            VirtualHomeInfo home = new VirtualHomeInfo(jsonObject);
                            // Saves only with the last item, so a response writes the cache once.
                            // An empty list leaves the cache unwritten; so does an exception
                            // mid-loop, though homes upserted before it stay in memory.
                            upsertInfo(home, i == jsonArray.length() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object result, String reason) {

            }
        });
    }

    /**
     * The first argument is matched against home ids; an unknown id does nothing. Listeners are
     * notified before the save is queued.
     */
    public void removeMember(long roomId, long iId) {
        for (int i = 0; i < homeList.size(); i++) {
            if (homeList.get(i).getId() == roomId) {
                homeList.get(i).removePerson(iId);
                notifyRoomUpdated(roomId);
                saveToCache();
                break;
            }
        }
    }

    /**
     * A cached home reaches the callback at once, on the caller's thread. Otherwise the callback
     * fires from the network response, after the fetched home has been upserted and its save
     * queued.
     */
    public void getInfo(final long homeId, final VirtualHomeCallback callback) {
        VirtualHomeInfo exist = findInfo(homeId);
        if (exist != null) {
            callback.onLoaded(exist);
        } else {
            GroupApi.getHomeDetail(homeId, new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object result, JSONObject response) {
                    VirtualHomeInfo home = new VirtualHomeInfo(response);
                    upsertInfo(home, true);
                    callback.onLoaded(home);
                }

                @Override
                public void onFailure(Object result, String reason) {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Without force, members are fetched only when none are loaded, so a home with no members is
     * fetched again on every call.
     */
    public void refreshMembers(final long homeId, final boolean force) {
        getInfo(homeId, new VirtualHomeCallback() {
            @Override
            public void onLoaded(VirtualHomeInfo info) {
                if (force
                        || info.getMemberList() == null
                        || info.getMemberList().isEmpty()) {
                    loadMembers(info);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Changes memory only: no save is queued and nothing is posted, so the cache keeps the home
     * until a later saveToCache.
     */
    public void removeHome(long hId) {
        for (int i = 0; i < homeList.size(); i++) {
            if (homeList.get(i).getId() == hId) {
                homeList.remove(i);
                return;
            }
        }
    }

    /**
     * Delivered through EventBus, not as an Android broadcast; subscribers read the home id from
     * the "roomId" extra.
     */
    public void notifyRoomUpdated(long homeId) {
        Intent intent = new Intent("com.valleren.help.action.update.group.info");
        intent.putExtra("roomId", homeId);
        EventBus.getDefault().post(intent);
    }


    public interface VirtualHomeCallback {

        public void onLoaded(VirtualHomeInfo info);

        public void onFailure();
    }
}
