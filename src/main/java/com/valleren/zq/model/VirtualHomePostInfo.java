/*
 * Model of one post. The JSON constructor copies scalar keys with org.json opt* calls, so missing
 * keys become 0, false, empty strings, or NaN for lat, lng and price. It then builds members,
 * media, chat messages, comments, older posts, homes and source homes from nested objects and
 * arrays. Getters hand back the live lists, and list setters replace them outright. getPrice
 * scales the stored price, getFirstTextImContent scans the chat messages, and getComeFromLogoList
 * maps homeList to logos. The two other constructors only create an empty Topic and optionally set
 * id and followFlag.
 */
package com.valleren.zq.model;

import com.valleren.core.model.MediaResource;
import com.valleren.plugin.im.IM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualHomePostInfo implements Serializable{

	private static final long serialVersionUID = -3545150173320712253L;

	private Topic topic;// 话题
	private long id;
	private long activeId;
	private long aid;
	private int type;
	private int mtype;
	private String title;
	private String content;
	private long homeId;
	private double lat;
	private double lng;
	private String address;
	private String areacode;
	private long ctime;
	private long createTime;
	private double price;
	private int countC;
	private int countP;
	/**
	 * Stored as double, but the JSON constructor reads them with optInt, so JSON values arrive
	 * truncated to whole numbers, e.g. 2.9 becomes 2.
	 */
	private double countV;
	private double countA;
	private int saveCount;
	private boolean buyFlag;
	private String shenheFlag;
	private boolean saveFlag;
	private int followFlag;
	private int commentCount;// 评论条数
	private int allCommentCount;
	/**
	 * The list fields start as empty lists, so a post from either non-JSON constructor returns
	 * empty lists rather than null; the JSON constructor appends into these same instances.
	 */
	private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
	private ArrayList<VirtualHomeMember> savePerson = new ArrayList<VirtualHomeMember>();
	private ArrayList<PostComment> comments = new ArrayList<PostComment>();
	private VirtualHomeMember member;
	private VirtualHomeMember lookerMember;
	private ArrayList<VirtualHomeInfo> homeList = new ArrayList<VirtualHomeInfo>();
	/**
	 * 精华动态 id，用于突出新加入的精华
	 */
	private long activeGZaID;
	/**
	 * 精华帖包含的聊天消息
	 */
	private ArrayList<IM> chatImList = new ArrayList<IM>();
	/**
	 * 怼的人数、我是否怼过
	 */
	private int duiCount;
	private boolean duiFlag;
	/**
	 * 活动帖对应的所有帖子 id，逗号分隔
	 */
	private String feedIds;
	private int level;
	/**
	 * 地图上当前显示的位置（本地状态）
	 */
	private int currentPosition;
	private int likeCount;
	private boolean likeFlag;
	/**
	 * Both default to 2 only for posts built without JSON. The JSON constructor always overwrites
	 * them, with 0 when the key it reads last is absent.
	 */
	private int noComment = 2;
	private int noShare = 2;
	private VirtualHomeInfo home;
	/**
	 * Earlier posts, each parsed by this same class, so an entry may carry its own oldFeed.
	 */
	private ArrayList<VirtualHomePostInfo> oldFeed = new ArrayList<VirtualHomePostInfo>();
	/**
	 * Not read by the JSON constructor; it changes only through setPostSources or by adding to the
	 * list getPostSources returns.
	 */
	private List<VirtualHomeInfo> postSources = new ArrayList<VirtualHomeInfo>();

	/**
	 * Gives topic an empty Topic so getTopic is non-null; the JSON constructor sets no topic,
	 * leaving it null until setTopic is called.
	 */
	public VirtualHomePostInfo() {
		this.topic = new Topic();
	}

	public VirtualHomePostInfo(long id, int followFlag) {
		super();
		this.topic = new Topic();
		this.id = id;
		this.followFlag = followFlag;
	}

	public long getActiveId() {
		return activeId;
	}

	public String getAddress() {
		return address;
	}

	public long getAid() {
		return aid;
	}

	public int getAllCommentCount() {
		return allCommentCount;
	}

	public String getAreacode() {
		return areacode;
	}

	public int getCommentSign() {
		return noComment;
	}

	/**
	 * Returns the live list, as do the other list getters; adding to it changes this post.
	 */
	public ArrayList<PostComment> getComments() {
		return comments;
	}

	public int getCommentsNum() {
		return commentCount;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getCtime() {
		return ctime;
	}

	public int getFollowFlag() {
		return followFlag;
	}

	public long getHomeId() {
		return homeId;
	}

	public VirtualHomeInfo getHomeInfo() {
		return home;
	}

	public ArrayList<VirtualHomeInfo> getHomeList() {
		return homeList;
	}

	public long getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public double getLng() {
		return lng;
	}

	public VirtualHomeMember getLookerMember() {
		return lookerMember;
	}

	public ArrayList<MediaResource> getMediaList() {
		return mediaList;
	}

	public VirtualHomeMember getMember() {
		return member;
	}

	public int getMtype() {
		return mtype;
	}

	public ArrayList<VirtualHomePostInfo> getOldFeed() {
		return oldFeed;
	}

	public List<VirtualHomeInfo> getPostSources() {
		return postSources;
	}

	/**
	 * Positive prices are divided by 10 on read, e.g. a stored 150 gives 15.0. Zero and negative
	 * values pass through unchanged, and a missing JSON price, NaN from optDouble, fails the > 0
	 * test and is returned as NaN. setPrice stores the raw value, so setPrice(150) followed by
	 * getPrice() gives 15.0.
	 */
	public double getPrice() {
		return price > 0 ? price / 10 : price;
	}

	public int getSaveCount() {
		return saveCount;
	}

	public ArrayList<VirtualHomeMember> getSavePerson() {
		return savePerson;
	}

	public int getSeeContent() {
		return countC;
	}

	public int getSeeImg() {
		return countP;
	}

	/**
	 * Backed by countA; getSeeMp4 reads countV.
	 */
	public double getSeeMp3() {
		return countA;
	}

	public double getSeeMp4() {
		return countV;
	}

	public int getShareSign() {
		return noShare;
	}

	public String getShenheFlag() {
		return shenheFlag;
	}

	public String getTitle() {
		return title;
	}

	public Topic getTopic() {
		return topic;
	}

	public int getType() {
		return type;
	}

	public boolean isBuyFlag() {
		return buyFlag;
	}

	public boolean isLikeFlag() {
		return likeFlag;
	}

	public boolean isSaveFlag() {
		return saveFlag;
	}

	public void setActiveId(long activeId) {
		this.activeId = activeId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public void setAllCommentCount(int allCommentCount) {
		this.allCommentCount = allCommentCount;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public void setBuyFlag(boolean buyFlag) {
		this.buyFlag = buyFlag;
	}

	public void setCommentSign(int commentSign) {
		this.noComment = commentSign;
	}

	/**
	 * List setters keep the passed reference rather than copying it, so later edits to that list
	 * show through the getter, and passing null makes the getter return null.
	 */
	public void setComments(ArrayList<PostComment> comments) {
		this.comments = comments;
	}

	public void setCommentsNum(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setFollowFlag(int followFlag) {
		this.followFlag = followFlag;
	}

	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}

	public void setHomeInfo(VirtualHomeInfo home) {
		this.home = home;
	}

	public void setHomeList(ArrayList<VirtualHomeInfo> homeList) {
		this.homeList = homeList;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setLikeFlag(boolean likeFlag) {
		this.likeFlag = likeFlag;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLookerMember(VirtualHomeMember lookerMember) {
		this.lookerMember = lookerMember;
	}

	public void setMediaList(ArrayList<MediaResource> mediaList) {
		this.mediaList = mediaList;
	}

	public void setMember(VirtualHomeMember member) {
		this.member = member;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	public void setOldFeed(ArrayList<VirtualHomePostInfo> oldFeed) {
		this.oldFeed = oldFeed;
	}

	public void setPostSources(List<VirtualHomeInfo> postSources) {
		this.postSources = postSources;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSaveCount(int saveCount) {
		this.saveCount = saveCount;
	}

	public void setSaveFlag(boolean saveFlag) {
		this.saveFlag = saveFlag;
	}

	public void setSavePerson(ArrayList<VirtualHomeMember> savePerson) {
		this.savePerson = savePerson;
	}

	public void setSeeContent(int countC) {
		this.countC = countC;
	}

	public void setSeeImg(int countP) {
		this.countP = countP;
	}

	public void setSeeMp3(double countA) {
		this.countA = countA;
	}

	public void setSeeMp4(double countV) {
		this.countV = countV;
	}

	public void setShareSign(int shareSign) {
		this.noShare = shareSign;
	}

	public void setShenheFlag(String shenheFlag) {
		this.shenheFlag = shenheFlag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Needs a non-null object. Scalar keys are read first, then nested objects and arrays are
	 * parsed, and the ext block runs last so it can override earlier values.
	 */
	public VirtualHomePostInfo(JSONObject object) {

		id = object.optLong("id");
		activeId = object.optLong("activeId");
		aid = object.optLong("aid");
		type = object.optInt("type");
		mtype = object.optInt("mtype");
		title = object.optString("title");
		content = object.optString("content");
		// The home id comes from the snake_case key home_id, unlike the camelCase keys around it.
		homeId = object.optLong("home_id");
		// optDouble yields NaN, not 0, when lat or lng is missing.
		lat = object.optDouble("lat");
		lng = object.optDouble("lng");
		address = object.optString("address");
		areacode = object.optString("areacode");
		ctime = object.optLong("ctime");
		createTime = object.optLong("createTime");
		price = object.optDouble("price");
		countC = object.optInt("countC");
		countP = object.optInt("countP");
		countV = object.optInt("countV");
		countA = object.optInt("countA");
		saveCount = object.optInt("saveCount");
		buyFlag = object.optBoolean("buyFlag");
		shenheFlag = object.optString("shenheFlag");
		saveFlag = object.optBoolean("saveFlag");
		followFlag = object.optInt("followFlag");
		noComment = object.optInt("noComment");
		noShare = object.optInt("noShare");
		commentCount = object.optInt("commentCount");
		allCommentCount = object.optInt("allCommentCount");
		// sender
		JSONObject senderObject = object.optJSONObject("sender");
		JSONObject homePersonObject = object.optJSONObject("homePerson");

		// member is created even when both homePerson and sender are absent, in which case both
		// arguments are null.
		member = new VirtualHomeMember(homePersonObject, senderObject);
		// lookerMember stays null unless curHomePerson is a JSON object.
		if (object.optJSONObject("curHomePerson")!=null) {
			lookerMember = VirtualHomeMember.homePersonJson(object.optJSONObject("curHomePerson"));	
		}
		// 加载媒体信息
		JSONArray ary = object.optJSONArray("medialist");
		if (ary != null) {
			for (int i = 0; i < ary.length(); i++) {
				// Entries that are not JSON objects are skipped; the rest are appended in array
				// order.
				if (ary.optJSONObject(i) != null) {
					MediaResource mr = MediaResource.newInstanceWithStr(ary
							.optJSONObject(i));
					mediaList.add(mr);
				}
			}
		}

		likeCount = object.optInt("likeCount");

		JSONArray savePersonArray = object.optJSONArray("savePerson");
		if (savePersonArray != null) {
			for (int i = 0; i < savePersonArray.length(); i++) {
				if (savePersonArray.optJSONObject(i) != null) {
					VirtualHomeMember person = new VirtualHomeMember(
							savePersonArray.optJSONObject(i), true);
					savePerson.add(person);
				}
			}
		}

		likeFlag = object.optBoolean("likeFlag");
		activeGZaID = object.optLong("activeGZaID");
		duiCount = object.optInt("duiCount");
		duiFlag = object.optBoolean("duiFlag");
		feedIds = object.optString("feedIds");
		level = object.optInt("level");
		// Chat messages are kept in array order, which decides what getFirstTextImContent returns.
		JSONArray imArray = object.optJSONArray("chatImList");
		if (imArray != null) {
			for (int i = 0; i < imArray.length(); i++) {
				if (imArray.optJSONObject(i) != null) {
					chatImList.add(new IM(imArray.optJSONObject(i)));
				}
			}
		}

		// Comments arrive wrapped: the list sits under comments.arr, and an empty or missing arr
		// leaves comments empty.
		if (object.optJSONObject("comments") != null) {
			JSONArray commentsArray = object.optJSONObject("comments").optJSONArray(
					"arr");
			if (commentsArray != null && commentsArray.length() > 0) {
				for (int i = 0; i < commentsArray.length(); i++) {
					PostComment comment = new PostComment(
							commentsArray.optJSONObject(i));
					comments.add(comment);
				}
			}
		}

		// Each entry is parsed by this same constructor, so older posts nest as deep as the JSON
		// does.
		if (object.optJSONArray("oldFeed") != null) {
			
			JSONArray oldFeedArray = object.optJSONArray("oldFeed");
			for (int i = 0; i < oldFeedArray.length(); i++) {
				VirtualHomePostInfo posts = new VirtualHomePostInfo(oldFeedArray.optJSONObject(i));
				oldFeed.add(posts);
			}
			
		}

		if (object.optJSONObject("home")!=null) {
			home = new VirtualHomeInfo(object.optJSONObject("home"));
		}

		// allHomeJson fills homeList, the source for getComeFromLogoList; non-object entries are
		// skipped.
		if (object.optJSONArray("allHomeJson") != null) {
			JSONArray allHomeArray = object.optJSONArray("allHomeJson");
			for(int i = 0; i< allHomeArray.length();i++){
				if (allHomeArray.optJSONObject(i)!=null) {
					VirtualHomeInfo h = new VirtualHomeInfo(allHomeArray.optJSONObject(i));
					homeList.add(h);
				}
			}
		}

		// When ext is present, it overrides the noComment and noShare read above, and a key
		// missing inside ext sets that value to 0. Example: top-level noComment 1 with ext
		// {noShare:1} gives noComment 0 and noShare 1.
		if (object.optJSONObject("ext")!=null) {
			noComment = object.optJSONObject("ext").optInt("noComment");
			noShare = object.optJSONObject("ext").optInt("noShare");
		}


	}

	public long getActiveGZaID() {
		return activeGZaID;
	}

	public ArrayList<IM> getChatImList() {
		return chatImList;
	}

	/**
	 * 第一条有文字的聊天消息内容，没有时为 null
	 */
	public String getFirstTextImContent() {
		// Entries are checked in list order; messages with null or zero-length content are passed
		// over.
		for (IM im : chatImList) {
			if (im.getContent() != null && im.getContent().length() > 0) {
				return im.getContent();
			}
		}
		return null;
	}

	/**
	 * 来源圈子（allHomeJson）的头像
	 */
	public ArrayList<String> getComeFromLogoList() {
		// Builds a fresh list on each call, one logo per homeList entry in order, so editing it
		// leaves homeList untouched.
		ArrayList<String> logos = new ArrayList<String>();
		for (VirtualHomeInfo h : homeList) {
			logos.add(h.getLogo());
		}
		return logos;
	}

	public int getDuiCount() {
		return duiCount;
	}

	public void setDuiCount(int duiCount) {
		this.duiCount = duiCount;
	}

	public boolean isDuiFlag() {
		return duiFlag;
	}

	public void setDuiFlag(boolean duiFlag) {
		this.duiFlag = duiFlag;
	}

	/**
	 * Raw string from feedIds; an empty string when the key is missing.
	 */
	public String getFeedIds() {
		return feedIds;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Starts at 0 and is never read from JSON; only setCurrentPosition changes it.
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
}
