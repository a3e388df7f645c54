/*
 * Keeps a small member list for one group in static fields, read from and written to a per-group
 * file. switchGroup must run first: it selects the group, reloads the stored list when the group
 * changes, and falls back to an empty list. addMember appends a member, keeps at most nine
 * entries, and queues a background save of a snapshot. Because the state is static, every holder
 * of the instance shares the one current group.
 */
package com.valleren.zq.util;

import android.content.Context;

import com.valleren.core.task.TaskDispatcher;
import com.valleren.util.StorageUtils;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

public class VirtualHomeMemberCache {
    private static long cachedGroupId;
    private static ArrayList<VirtualHomeMember> cachedMembers;
    private static VirtualHomeMemberCache instance = new VirtualHomeMemberCache();

    private VirtualHomeMemberCache() {
        super();
    }

    public static VirtualHomeMemberCache switchGroup(Context context, long groupId) {
        // Group 0 gets a fresh empty list and sets cachedGroupId to 0.
        if (groupId == 0) {
            cachedGroupId = 0;
            cachedMembers = new ArrayList<VirtualHomeMember>();
        } else if (cachedGroupId != groupId) {
            cachedGroupId = groupId;
            ArrayList<VirtualHomeMember> members = (ArrayList<VirtualHomeMember>) StorageUtils
                    .readObject(StorageUtils.getGroupCachePath(context, groupId) + "PersonUtil_" + 1);
            if (members != null) {
                cachedMembers = members;
            } else {
                cachedMembers = new ArrayList<VirtualHomeMember>();
            }
        } else {
            if (cachedMembers == null) {
                cachedMembers = new ArrayList<VirtualHomeMember>();
            }
        }
        return instance;
    }

    private static void saveMembers(final Context context) {
        // The group id and the member copy are captured now, so a later switch cannot redirect
        // this save.
        final long groupId = cachedGroupId;
        final ArrayList<VirtualHomeMember> members = copyMembers();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                StorageUtils.saveObject(context, "PersonUtil_" + 1, groupId, members);
            }
        };
        // Runs later on the dispatcher, so this call returns before the file is written.
        TaskDispatcher.getInstance().execute(107, task);
    }

    private static synchronized ArrayList<VirtualHomeMember> getMembers() {
        return cachedMembers;
    }
    private static synchronized ArrayList<VirtualHomeMember> copyMembers() {
        return (ArrayList<VirtualHomeMember>) getMembers().clone();
    }


    /**
     * A null or empty cache yields a new detached list, so adding to it does not change the cache;
     * a non-empty cache is returned as the live list.
     */
    public ArrayList<VirtualHomeMember> getMemberList() {
        return getMembers() == null || getMembers().size() == 0 ? new ArrayList<VirtualHomeMember>()
                : getMembers();
    }

    public void addMember(final Context context, VirtualHomeMember member) {
        ArrayList<VirtualHomeMember> members = getMembers();
        // Removing before appending caps the list at nine: at 9 entries the oldest, at index 0, is
        // dropped and the new member makes 9 again. The list must already exist, which switchGroup
        // ensures.
        if (members != null && members.size() > 8) {
            members.remove(0);
        }
        members.add(member);
        saveMembers(context);
    }

}
