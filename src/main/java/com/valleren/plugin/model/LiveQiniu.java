/*
 * Serializable holder for live streaming details: several play addresses and a publish address,
 * plus room data such as name, token, permission, user id and expiry. The JSON constructor reads
 * two nested objects independently, so either may be absent without affecting the other. Getters
 * and setters expose every field.
 */
package com.valleren.plugin.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveQiniu implements Serializable {

    private static final long serialVersionUID = -5055681328610671278L;
    /**
     * qiniu_stream
     */
    private String hls_play;
    private String hdl_play;
    private String snapshot_play;
    private String rtmp_play;
    private String rtmp_publish;
    /**
     * qiniu_room
     */
    private String  room_name;
    private String  token;
    private String  perm;
    private long    user_id;
    private long    expire_at;

    /**
     * Leaves every string null and both longs at 0.
     */
    public LiveQiniu(){};

    public LiveQiniu(JSONObject json) {
        // optJSONObject returns null when the key is missing or not an object; that skips this
        // whole block and leaves the five address fields null.
        JSONObject json_stream = json.optJSONObject("qiniu_stream");
        if (json_stream != null){
            hls_play = json_stream.optString("hls_play");
            hdl_play = json_stream.optString("hdl_play");
            snapshot_play = json_stream.optString("snapshot_play");
            rtmp_play = json_stream.optString("rtmp_play");
            rtmp_publish = json_stream.optString("rtmp_publish");
        }
        // Handled on its own: a missing room object leaves its strings null and user_id and
        // expire_at at 0, whatever the stream object held.
        JSONObject json_room = json.optJSONObject("qiniu_room");
        if (json_room != null){
            room_name = json_room.optString("room_name");
            token = json_room.optString("token");
            perm = json_room.optString("perm");
            // optLong gives 0 for a missing key and also accepts a numeric string.
            user_id = json_room.optLong("user_id");
            expire_at = json_room.optLong("expire_at");
        }

    }

    public long getExpire_at() {
        return expire_at;
    }

    public String getHdl_play() {
        return hdl_play;
    }

    public String getHls_play() {
        return hls_play;
    }

    public String getPerm() {
        return perm;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRtmp_play() {
        return rtmp_play;
    }

    public String getRtmp_publish() {
        return rtmp_publish;
    }

    public String getSnapshot_play() {
        return snapshot_play;
    }

    public String getToken() {
        return token;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setExpire_at(long expire_at) {
        this.expire_at = expire_at;
    }

    public void setHdl_play(String hdl_play) {
        this.hdl_play = hdl_play;
    }

    public void setHls_play(String hls_play) {
        this.hls_play = hls_play;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public void setRtmp_play(String rtmp_play) {
        this.rtmp_play = rtmp_play;
    }

    public void setRtmp_publish(String rtmp_publish) {
        this.rtmp_publish = rtmp_publish;
    }

    public void setSnapshot_play(String snapshot_play) {
        this.snapshot_play = snapshot_play;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
