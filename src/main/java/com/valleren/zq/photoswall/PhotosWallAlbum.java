/*
 * Holds one photo-wall album as a serializable bean that can be built empty and filled through
 * setters, or built in one step from a server JSON object. The JSON constructor maps response keys
 * onto fields, and because it uses opt lookups, a missing key yields an empty string or zero
 * rather than an exception. The edit and create screens in this document change name and desc on
 * an instance and then pass it to the album API calls.
 */
package com.valleren.zq.photoswall;

import java.io.Serializable;

import org.json.JSONObject;

public class PhotosWallAlbum implements Serializable {
    /**
     * Fixed serial version id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6364567113400807759L;
    private String name;
    private String des;
    /**
     * Separate from des: the JSON constructor never fills desc, so it stays null until setDesc is
     * called, as the edit and create screens do with the store's page cursor.
     */
    private String desc;
    private long valid;
    private long createTime;
    private long editTime;
    private int albumID;
    private long roomId;
    private long createId;
    private int maxpicnum;
    private int count;
    private String cover;
    private String customCover;
    /**
     * Not read from JSON either; only setPic_15 assigns it.
     */
    private String pic_15;

    public PhotosWallAlbum() {
    }

    /**
     * Reads each field with optString, optLong or optInt, so an object missing "count" gives count
     * 0 and one missing "name" gives an empty name; desc and pic_15 are left null.
     */
    public PhotosWallAlbum(JSONObject jo) {
        name = jo.optString("name");
        des = jo.optString("des");
        valid = jo.optLong("valid");
        createTime = jo.optLong("createTime");
        editTime = jo.optLong("editTime");
        // The server's "id" key becomes albumID, just as "rid" and "cid" below become roomId and
        // createId.
        albumID = jo.optInt("id");
        roomId = jo.optLong("rid");
        createId = jo.optLong("cid");
        maxpicnum = jo.optInt("maxpicnum");
        count = jo.optInt("count");
        cover = jo.optString("cover");
        customCover = jo.optString("customCover");
    }

    public int getAlbumID() {
        return albumID;
    }

    public int getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateId() {
        return createId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCustomCover() {
        return customCover;
    }

    public String getDes() {
        return des;
    }

    public String getDesc() {
        return desc;
    }

    public long getEditTime() {
        return editTime;
    }

    public int getMaxpicnum() {
        return maxpicnum;
    }

    public String getName() {
        return name;
    }

    public String getPic_15() {
        return pic_15;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getValid() {
        return valid;
    }

    public void setAlbumID(int albumID) {
        this.albumID = albumID;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateId(long createId) {
        this.createId = createId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCustomCover(String customCover) {
        this.customCover = customCover;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public void setMaxpicnum(int maxpicnum) {
        this.maxpicnum = maxpicnum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_15(String pic_15) {
        this.pic_15 = pic_15;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setValid(long valid) {
        this.valid = valid;
    }

}
