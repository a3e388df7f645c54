/*
 * Answers questions about the current user's standing in the current home, read fresh from
 * BaseApplication.getHome() on each call; the singleton caches nothing. Every check goes through
 * the home's homePerson, so with no current home or no homePerson every check is false and the
 * level is 0.
 */
package com.valleren.zq.util;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

/**
 * 当前圈子（BaseApplication.getHome()）中本人的身份：title 1 圈主，2 管理员，其他为普通成员；
 * status 1 为有效成员，banStatus 非 0 为被禁言，status 2 为被拉黑
 */
public class GroupSettingsManager {

    private static GroupSettingsManager instance = new GroupSettingsManager();

    public static GroupSettingsManager getInstance() {
        return instance;
    }

    public VirtualHomeInfo getCurrentHome() {
        return (VirtualHomeInfo) BaseApplication.getInstance().getHome();
    }

    public VirtualHomeInfo getHomeInfo() {
        return getCurrentHome();
    }

    public VirtualHomeInfo getCurrentGroup() {
        return getCurrentHome();
    }

    private VirtualHomeMember getHomePerson() {
        VirtualHomeInfo home = getCurrentHome();
        return home != null ? home.getHomePerson() : null;
    }

    public void setHomePerson(VirtualHomeMember member) {
        VirtualHomeInfo home = getCurrentHome();
        if (home != null) {
            // Changes the shared home object in place, so later checks through this class see the
            // new member.
            home.setHomePerson(member);
        }
    }

    public void updateMember(VirtualHomeMember member) {
        setHomePerson(member);
    }

    public boolean isJoined() {
        VirtualHomeMember person = getHomePerson();
        return person != null && person.getStatus() == 1;
    }

    public boolean isMember() {
        return isJoined();
    }

    public boolean isForbidden() {
        VirtualHomeMember person = getHomePerson();
        return person != null && person.getBanStatus() != 0;
    }

    public boolean isBlocked() {
        VirtualHomeMember person = getHomePerson();
        return person != null && person.getStatus() == 2;
    }

    public boolean canSpeak() {
        // A member with status 1 and a non-zero banStatus still passes canShowInputBar but fails
        // here.
        return isJoined() && !isForbidden() && !isBlocked();
    }

    public boolean canShowInputBar() {
        return isJoined() && !isBlocked();
    }

    /**
     * 本人在当前圈子的头衔，未加入时为 0
     */
    public int getLevel() {
        if (!isJoined()) {
            return 0;
        }
        try {
            // A title such as "2" gives 2. A non-numeric or null title makes parseInt throw
            // NumberFormatException, which is caught and turned into 0.
            return Integer.parseInt(getHomePerson().getTitle());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getRoleLevel() {
        return getLevel();
    }

    /**
     * 管理类型：1 圈主，2 管理员，其他更大；未加入时为 Integer.MAX_VALUE
     */
    public int getAdminType() {
        int level = getLevel();
        // Levels of 0 or less become Integer.MAX_VALUE, so every real title, such as 1 or 2,
        // compares lower.
        return level > 0 ? level : Integer.MAX_VALUE;
    }
}
