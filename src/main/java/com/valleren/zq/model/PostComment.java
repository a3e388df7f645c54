/*
 * Holds one comment on a post, built either from a JSON object or from a few values given
 * directly. The JSON constructor fills scalar fields with org.json opt lookups, so a missing key
 * yields 0, false or an empty string. It also parses nested replies and the comment being answered
 * by calling itself recursively, which gives a tree of PostComment objects. The reply list starts
 * empty from its field initializer, except in the value constructor, which sets it to null. Plain
 * getters and setters expose the fields directly, so lists and nested objects are shared with
 * callers.
 */
package com.valleren.zq.model;

import com.valleren.core.model.MediaResource;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostComment implements Serializable {

    /**
     * Serializing a PostComment also writes its media, post info, member, replies and target
     * comment, so those types must be serializable too.
     */
    private static final long serialVersionUID = -7220820244896376402L;

    private long id;
    private long senderAid;
    private long targetId;
    private long targetAid;
    private long receiverAid;
    private long ctime;
    private long utime;
    private String content;
    private MediaResource mediaResource;
    private long appId;
    private int likeCount;
    private boolean likeFlag;
    private VirtualHomePostInfo postInfo;
    /**
     * Initialized here so the JSON constructor can append replies without creating a list first;
     * the value constructor overwrites it with null, and setComments may replace it.
     */
    private ArrayList<PostComment> comments = new ArrayList<PostComment>();
    /**
     * Copied from comments.num in the JSON rather than taken from the size of comments, so the two
     * can differ; it stays 0 when the comments object is absent.
     */
    private int num;
    private PostComment targetComment;
    private VirtualHomeMember member;
    private boolean second;
    private long secondId;
    private String secondName;
    /**
     * Neither data constructor sets this; only setChanged changes it, and toString leaves it out,
     * along with likeFlag and num.
     */
    private boolean isChanged;

    /**
     * Leaves every field at its Java default, except comments, which is the empty list from its
     * initializer.
     */
    public PostComment() {

    }

    /**
     * Sender, target, receiver, update time and app ids stay 0 and member stays null; comments
     * becomes null rather than empty, so callers of getComments must handle null for objects made
     * here.
     */
    public PostComment(long id, long ctime, String content,
                       MediaResource mediaResource, boolean second, long secondId,
                       String secondName) {
        super();
        this.id = id;
        this.ctime = ctime;
        this.content = content;
        this.mediaResource = mediaResource;
        this.likeCount = 0;
        this.likeFlag = false;
        this.postInfo = null;
        this.comments = null;
        this.targetComment = null;
        this.second = second;
        this.secondId = secondId;
        this.secondName = secondName;
    }

    /**
     * The argument must not be null. Each nested comment goes through this same constructor, so
     * the depth of the resulting tree follows the depth of the JSON.
     */
    public PostComment(JSONObject json) {
        this.id = json.optLong("id");
        this.targetId = json.optLong("targetId");
        this.senderAid = json.optLong("senderAid");
        this.targetAid = json.optLong("targetAid");
        this.receiverAid = json.optLong("receiverAid");
        this.ctime = json.optLong("ctime");
        this.utime = json.optLong("utime");
        this.content = json.optString("content");
        // Only the first medialist entry is kept; an absent or empty array leaves mediaResource
        // null.
        JSONArray array = json.optJSONArray("medialist");
        if (array != null && array.length() > 0) {
            this.mediaResource = MediaResource.newInstanceWithStr(array.optJSONObject(0));
        }
        this.appId = json.optLong("appId");
        this.likeCount = json.optInt("likeCount");
        this.likeFlag = json.optBoolean("likeFlag");
        // optJSONObject gives null for a missing key or a non-object value, so in either case
        // postInfo stays null.
        if (json.optJSONObject("origin") != null) {
            VirtualHomePostInfo info = new VirtualHomePostInfo(
                    json.optJSONObject("origin"));
            postInfo = info;
        }
        // Replies sit under comments.arr. For example, a comments object holding an arr of two
        // objects and num 5 appends two replies and sets num to 5.
        if (json.optJSONObject("comments") != null) {
            JSONArray comm = json.optJSONObject("comments").optJSONArray("arr");
            if (comm != null) {
                for (int i = 0; i < comm.length(); i++) {
                    PostComment subComment = new PostComment(comm.optJSONObject(i));
                    this.comments.add(subComment);
                }
            }
            this.num = json.optJSONObject("comments").optInt("num");
        }
        // The comment being answered, parsed recursively; it stays null when target_comment is
        // absent.
        if (json.optJSONObject("target_comment") != null) {
            this.targetComment = new PostComment(
                    json.optJSONObject("target_comment"));
        }
        // member is created in every case, even when sender and homePerson are both absent and are
        // passed on as null.
        JSONObject sender = json.optJSONObject("sender");
        JSONObject homePerson = json.optJSONObject("homePerson");
        member = new VirtualHomeMember(homePerson, sender);
    }

    public long getAppId() {
        return appId;
    }

    /**
     * Returns the live list, not a copy; it is null for objects built with the value constructor.
     */
    public ArrayList<PostComment> getComments() {
        return comments;
    }

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }

    public long getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public MediaResource getMediaResource() {
        return mediaResource;
    }

    public VirtualHomeMember getMember() {
        return member;
    }

    public int getNum() {
        return num;
    }

    public VirtualHomePostInfo getPostInfo() {
        return postInfo;
    }

    public long getReceiverAid() {
        return receiverAid;
    }

    public long getSecondId() {
        return secondId;
    }

    public String getSecondName() {
        return secondName;
    }

    public long getSenderAid() {
        return senderAid;
    }

    public long getTargetAid() {
        return targetAid;
    }

    public PostComment getTargetComment() {
        return targetComment;
    }

    public long getTargetId() {
        return targetId;
    }

    public long getUtime() {
        return utime;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public boolean isSecond() {
        return second;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public void setComments(ArrayList<PostComment> comments) {
        this.comments = comments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public void setMediaResource(MediaResource mediaResource) {
        this.mediaResource = mediaResource;
    }

    public void setMember(VirtualHomeMember member) {
        this.member = member;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPostInfo(VirtualHomePostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public void setReceiverAid(long receiverAid) {
        this.receiverAid = receiverAid;
    }

    public void setSecond(boolean second) {
        this.second = second;
    }

    public void setSecondId(long secondId) {
        this.secondId = secondId;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setSenderAid(long senderAid) {
        this.senderAid = senderAid;
    }

    public void setTargetAid(long targetAid) {
        this.targetAid = targetAid;
    }

    public void setTargetComment(PostComment targetComment) {
        this.targetComment = targetComment;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    /**
     * Replies and targetComment are printed through their own toString, so the output grows with
     * the size of the tree.
     */
    @Override
    public String toString() {
        return "PostComment{" +
                "id=" + id +
                ", senderAid=" + senderAid +
                ", targetId=" + targetId +
                ", targetAid=" + targetAid +
                ", receiverAid=" + receiverAid +
                ", ctime=" + ctime +
                ", utime=" + utime +
                ", content='" + content + '\'' +
                ", mediaResource=" + mediaResource +
                ", appId=" + appId +
                ", likeCount=" + likeCount +
                ", postInfo=" + postInfo +
                ", comments=" + comments +
                ", targetComment=" + targetComment +
                ", member=" + member +
                ", second=" + second +
                ", secondId=" + secondId +
                ", secondName='" + secondName + '\'' +
                '}';
    }
}
