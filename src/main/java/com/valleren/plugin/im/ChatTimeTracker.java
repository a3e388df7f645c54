/*
 * Tracks the newest message time seen for each chat key in a static map and hands out the next
 * timestamp. That is the current clock when nothing is recorded for the key, otherwise one past
 * the newest recorded time.
 */
package com.valleren.plugin.im;

import java.util.HashMap;

public class ChatTimeTracker {
    private static HashMap<String, Long> lastTimeMap = new HashMap<String, Long>();

    public static long nextTimeForGroup(long imgroupId) {
        return nextTimeForKey(groupKey(imgroupId));
    }

    public static long nextTimeForKey(String groupKey) {
        Long lastTime = lastTimeMap.get(groupKey);
        if (lastTime == null) {
            return System.currentTimeMillis();
        } else {
            return lastTime + 1;
        }
    }

    public static void recordMessageTime(IM m) {
        if (m.getImGroupId() > 0) {
            recordTime(groupKey(m.getImGroupId()), m.getDate());
        } else {
            recordTime(groupKey(m.getSingleChatUid()), m.getDate());
        }
    }

    public static void recordTime(String groupKey, long time) {
        // Only a later time replaces the stored one: after recording 1000, recording 900 is
        // ignored and nextTimeForKey returns 1001.
        Long lastTime = lastTimeMap.get(groupKey);
        if (lastTime == null) {
            lastTimeMap.put(groupKey, time);
        } else if (lastTime < time) {
            lastTimeMap.put(groupKey, time);
        }
    }

    public static String groupKey(long imgroupId) {
        return imgroupId + "_0";
    }

}
