/*
 * Dispatches incoming location-summon push messages. A new-summon message is parsed into a room
 * and a home, the room is confirmed through SummonApi, and only then is the application's summon
 * dialog shown. A closed-summon message is re-posted on the default EventBus as an Intent carrying
 * the room. A process-wide eager singleton serves every caller.
 */
package com.valleren.zq.util;

import android.content.Intent;

import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * @功能描述 位置召唤消息处理类
 */

public class SummonMessageHandler {

    private static SummonMessageHandler instance = new SummonMessageHandler();

    private SummonMessageHandler() {

    }

    public static SummonMessageHandler getInstance() {
        return instance;
    }

    public boolean isSummonType(int type) {
        // Only these two type codes are handled; handleSummonMessage ignores any other type.
        return type == 600100
                || type == 600103;
    }

    public void handleSummonMessage(JSONObject json) {
        int type = json.optInt("type");
        try {
            if (type == 600100) {
                // getJSONObject throws when a key is missing, and the catch below swallows the
                // error, so a message missing any of the four objects shows nothing and also skips
                // the list update.
                JSONObject extJson = json.getJSONObject("extJson");
                JSONObject sumJson = extJson.getJSONObject("summon");
                JSONObject homeJson = extJson.getJSONObject("home");
                JSONObject senderProfileJson = extJson.getJSONObject("senderProfile");
                final SummonRoom summonRoom = new SummonRoom(sumJson);
                summonRoom.setSenderProfileJsonStr(senderProfileJson == null ? "" : senderProfileJson.toString());
                final VirtualHomeInfo homeInfo = new VirtualHomeInfo(homeJson);
                // The dialog appears only after the server lookup succeeds; on failure nothing is
                // shown.
                SummonApi.getSummon(summonRoom.getId(), new ResponseCallback() {
                    @Override
                    public void onSuccess(Object param, JSONObject resultJson) {
                        GroupApplication gapp = GroupApplication.getInstance();
                        gapp.showSummonDialog(summonRoom, homeInfo);
                    }

                    @Override
                    public void onFailure(Object param, String message) {

                    }
                });
                //更新LiveIm召唤房间列表
                LiveImStore.getInstance().notifySummonRoomListUpdate();
            } else if (type == 600103) {
                JSONObject extJson = json.getJSONObject("extJson");
                JSONObject sumJson = extJson.getJSONObject("summon");
                SummonRoom summonRoom = new SummonRoom(sumJson);
                Intent summonIntent = new Intent("com.valleren.action.action.summon.closed");
                summonIntent.putExtra("summonRoom", summonRoom);
                // Subscribers receive the Intent itself through EventBus, not through a broadcast,
                // and read the room from the "summonRoom" extra.
                EventBus.getDefault().post(summonIntent);
            }
        } catch (Exception e) {
            // Any parse or construction error is printed and dropped, so the caller never sees a
            // failure.
            e.printStackTrace();
        }
    }
}
