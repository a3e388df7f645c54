/*
 * Turns server JSON for group feed posts into GroupDynamic objects, which then carry the parsed
 * values as plain fields. The newInstanceWithStr entry points pick the post objects out of a
 * response string or array and call getListData once per post. getListData fills the flat fields,
 * then reads the owner profile, the media, and the commentpraise block, where the cid argument
 * selects the per-viewer counts, flags, praise list and comments. getCpCount, getPraiseList and
 * getComment are helpers for those sub-objects. Missing keys leave fields at their defaults or
 * null, and a JSONException is printed rather than thrown.
 */
package com.valleren.zq.model;

import com.valleren.core.model.MediaResource;
import com.valleren.core.model.Reputation;
import com.valleren.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every list, map and profile object reachable from these fields is written along
 * with the post.
 */
public class GroupDynamic implements Serializable {

	private static final long serialVersionUID = 4521790728562022021L;

	private long id;
	private long fkid;
	private int fktype;// 来源类型
	private long aid;
	private int type;
	private long addtime;
	private String location;
	private long lat;
	private long lng;
	private long areacode;
	private long modifytime;
	private String content;
	private long noticeaids;
	private String blackaids;
	private String whiteaids;
	private String intersect;
	private String syncrange;
	private int alignPlace;// 所处位置
	private int seetype;
	private String dynamicroomlist;//动态所在社群列表

	/**
	 * Returns an empty list rather than null when voData is null, so a comment lookup that finds
	 * no entry still leaves comments non-null and empty.
	 */
	public static ArrayList<GroupComment> getComment(JSONObject voData) {
		ArrayList<GroupComment> list = new ArrayList<GroupComment>();
		if (voData != null) {
			list = GroupComment.newInstanceWithStr(voData);
		}
		return list;
	}

	// 评论
	private List<GroupComment> comments;

	/**
	 * These four maps stay null unless commentpraise holds the matching sub-object.
	 */
	private Map<String, String> friendPraiseCount;//朋友赞统计
	private Map<String, String> groupPraiseCount;//群赞统计
	private Map<String, String> groupCommentCount;//群回复统计
	private Map<String, String> friendCommentCount;//朋友回复统计
	
	/**
	 * Copies every entry of the sub-object under key into a new map, keyed by the original key
	 * minus its first character, with the value's toString as the value. Returns null, not an
	 * empty map, when key is absent. Example: {"q7": 3, "q7_flag3": 1} under qcomments_count gives
	 * {"7": "3", "7_flag3": "1"}. Two keys that differ only in their first character end up as one
	 * entry, and the one iterated last wins.
	 */
	public static Map<String, String> getCpCount(JSONObject jsonObject,String key) throws JSONException{
		Map<String, String> map = null;
		JSONObject pPraiseCount = jsonObject.optJSONObject(key);
		if (pPraiseCount != null) {
			map = new HashMap<String, String>();
			for (Iterator<String> iterator = pPraiseCount.keys();
					iterator.hasNext();) {
				String key2 = iterator.next();
				// 去掉键的首字母前缀
				map.put(key2.substring(1, key2.length()),pPraiseCount.get(key2).toString());
			}
		}
		return map;
	}
	
	// 封装一条动态消息
	@SuppressWarnings("static-access")
	public static GroupDynamic getListData(JSONObject jsonObject, long cid) {
		// Stays null only for null input; once created, the object is returned even if parsing
		// stops part way.
		GroupDynamic groupDynamic = null;
		if (jsonObject != null) {
			groupDynamic = new GroupDynamic();
			try {
				// Runs before the nested reads below, so getAid(), which the praise and comment
				// keys use, already sees whatever this fill put into aid.
				JsonUtils.fillFieldsFromJson(jsonObject, groupDynamic);
				JSONObject ownerprofile = jsonObject
						.optJSONObject("ownerprofile");
				// When ownerprofile is absent, reputationList and simpleProfile stay null.
				if (ownerprofile != null) {
	
					// 个人荣誉评论
					groupDynamic.setReputationList(Reputation
							.getReputationList(ownerprofile
									.optJSONArray("reputation")));
	
					// 设置个人头像,昵称等信息
	
					groupDynamic
							.setSimpleProfile(SimpleProfile
									.newInstanceWithStr(
											ownerprofile));
	
				}
				// 图片
				JSONArray medialist = jsonObject.optJSONArray("medialist");
				// Only object entries are kept, so the list can be shorter than medialist; an
				// empty array gives an empty list, and an absent one leaves mediaList null.
				if (medialist != null) {
					ArrayList<MediaResource> list = new ArrayList<MediaResource>();
					for (int i = 0; i < medialist.length(); i++) {
						JSONObject object = medialist.optJSONObject(i);
						if (object != null) {
							list.add(MediaResource.newInstanceWithStr(medialist
									.optJSONObject(i)));
						}
					}
					groupDynamic.setMediaList(list);
				}
	
				JSONObject commentpraise = jsonObject
						.optJSONObject("commentpraise");
				if (commentpraise != null) {
					// 赞
					JSONObject qpraise0_count = commentpraise
							.optJSONObject("qpraise0_count");
					if (qpraise0_count != null) {
						// optInt returns 0 for a missing key, so an absent entry reads as count 0
						// and flag false. With cid 7 this reads q7 and q7_flag0; the next three
						// blocks use _flag1, _flag2 and _flag3. Unlike the praise and comment
						// lists below, cid 0 is not replaced by the aid here, so it reads "q0".
						groupDynamic.setCommonPraiseCount((qpraise0_count
								.optInt("q" + cid)));
						groupDynamic.setPraiseFlag((qpraise0_count
								.optInt("q"+cid+"_flag0")) == 0 ? false : true);
					}
					// 亲吻
					JSONObject qpraise1_count = commentpraise
							.optJSONObject("qpraise1_count");
					if (qpraise1_count != null) {
						groupDynamic.setKissPraiseCount((qpraise1_count
								.optInt("q" + cid)));
						groupDynamic.setKissFlag((qpraise1_count
								.optInt("q"+cid+"_flag1")) == 0 ? false : true);
					}
					// 轻踩
					JSONObject qpraise2_count = commentpraise
							.optJSONObject("qpraise2_count");
					if (qpraise2_count != null) {
						groupDynamic.setTrampleCount((qpraise2_count
								.optInt("q" + cid)));
						groupDynamic.setTrampleFlag((qpraise2_count
								.optInt("q"+cid+"_flag2")) == 0 ? false : true);
					}
	
					// 评论
					JSONObject qcomments_count = commentpraise
							.optJSONObject("qcomments_count");
					if (qcomments_count != null) {
						groupDynamic.setCommentCount((qcomments_count
								.optInt("q" + cid)));
						groupDynamic.setCommentFlag((qcomments_count
								.optInt("q"+cid+"_flag3")) == 0 ? false : true);
					}
					
					//赞与评论统计
					groupDynamic.setFriendPraiseCount(getCpCount(commentpraise, "ppraise_count"));
					groupDynamic.setGroupPraiseCount(getCpCount(commentpraise, "qpraise_count"));
					groupDynamic.setGroupCommentCount(getCpCount(commentpraise, "qcomments_count"));
					groupDynamic.setFriendCommentCount(getCpCount(commentpraise, "pcomments_count"));
	
					// Read from the top-level object, not from commentpraise, yet only reached
					// when commentpraise is present. Each entry fills three parallel views in
					// array order: the id list, the id-to-roomname map and the GroupModel list. A
					// repeated id appears twice in ids and models but once in the map, holding the
					// later roomname.
					JSONArray dorma = jsonObject
							.optJSONArray("dynamicroomslist");
					if (dorma != null) {
						Map<String, String> map = new HashMap<String, String>();
						List<String> ids = new ArrayList<String>();
						List<GroupModel> models = new ArrayList<GroupModel>();
						for (int i = 0; i < dorma.length(); i++) {
							JSONObject object = dorma.optJSONObject(i);
							ids.add(object.optString("id"));
							map.put(object.optString("id"),
									object.optString("roomname"));
							GroupModel model = new GroupModel();
							model.setName(object.optString("roomname"));
							model.setLogo(object.optString("roomlogo"));
							model.setId(object.optLong("id"));
							model.setType_b(object.optString("type_b"));
							models.add(model);
						}
						groupDynamic.setGroupList(models);
						groupDynamic.setGroupRoom(map);
						groupDynamic.setDynamicIds(ids);
					}
	
					JSONObject pPraise = commentpraise
							.optJSONObject("ppraise_list");
					JSONObject qPraise = commentpraise
							.optJSONObject("qpraise_list");
					// ppraise_list wins when both exist; if it has no entry for the key,
					// qpraise_list is not tried and praiseList stays null. The key is the prefix
					// plus cid, or plus the post's aid when cid is 0: cid 0 with aid 42 gives
					// "p42".
					if (pPraise != null) {
						JSONObject p = pPraise.optJSONObject("p"
								+ (cid == 0 ? groupDynamic.getAid() : cid));
						if (p != null) {
							groupDynamic.setPraiseList(getPraiseList(p));
						}
	
					} else if (qPraise != null) {
						JSONObject q = qPraise.optJSONObject("q"
								+ (cid == 0 ? groupDynamic.getAid() : cid));
						if (q != null) {
							groupDynamic.setPraiseList(getPraiseList(q));
						}
					}
	
					JSONObject pComment = commentpraise
							.optJSONObject("pcomments_list");
					JSONObject qComment = commentpraise
							.optJSONObject("qcomments_list");
					// Same choice as for praise, but getComment turns a missing entry into an
					// empty list, so comments is non-null whenever either list object exists.
					if (pComment != null) {
						JSONObject p = pComment.optJSONObject("p"
								+ (cid == 0 ? groupDynamic.getAid() : cid));
						groupDynamic.setComments(getComment(p));
					} else if (qComment != null) {
						JSONObject q = qComment.optJSONObject("q"
								+ (cid == 0 ? groupDynamic.getAid() : cid));
						groupDynamic.setComments(getComment(q));
					}
				}
	
			} catch (JSONException e) {
				// Only JSONException is caught here; the partly filled object still goes back to
				// the caller.
				e.printStackTrace();
			}
		}
		return groupDynamic;
	}
	
	//获取点赞列表
	public static ArrayList<SimpleProfile> getPraiseList(JSONObject jsonObject) {
		// Each element's "profileSimple" object becomes one profile, in array order. praiseAid is
		// read from the enclosing object, not from the element, so every profile from one call
		// gets the same value (0 if absent). A missing "list" gives an empty result.
		ArrayList<SimpleProfile> profiles = new ArrayList<SimpleProfile>();
		JSONArray array = jsonObject.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				SimpleProfile profile = new SimpleProfile();
				profile = SimpleProfile.newInstanceWithStr(array.optJSONObject(i).optJSONObject("profileSimple"));
				profile.setPraiseAid(jsonObject.optLong("praiseAid"));
				profiles.add(profile);
			}
		}
		return profiles;
	}

	/**
	 * Passes 0, so each post's own aid keys its praise and comment lists.
	 */
	public static List<GroupDynamic> newInstanceWithStr(JSONArray jsonArray) {
		return newInstanceWithStr(jsonArray, 0L);
	}

	// 封装数据
	public static List<GroupDynamic> newInstanceWithStr(JSONArray jsonArray,
			long aid) {
		// The second argument goes to getListData as its cid. Non-object elements are skipped, so
		// the result can be shorter than the array.
		List<GroupDynamic> list = new ArrayList<GroupDynamic>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);

				if (jsonObject != null) {
					list.add(getListData(jsonObject, aid));
				}
			}
		}
		return list;
	}

	/**
	 * Passes cid 0, so each post's own aid keys its praise and comment lists.
	 */
	public static List<GroupDynamic> newInstanceWithStr(String jsonStr) {
		return newInstanceWithStr(jsonStr, 0);
	}

	// 封装数据
	public static ArrayList<GroupDynamic> newInstanceWithStr(String jsonStr,
			long cid) {
		// Reads data.list first, then data.flist only if list is absent, then data.detail only if
		// neither exists. An empty list array therefore yields no posts even when flist has some.
		ArrayList<GroupDynamic> list = new ArrayList<GroupDynamic>();
		try {
			// Malformed text throws here, so the empty list is returned; a missing data object
			// also gives an empty list.
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject voData = jsonObject.optJSONObject("data");
			if (voData != null) {
				JSONArray listArray = voData.optJSONArray("list");
				JSONArray fListArray = voData.optJSONArray("flist");
				if (listArray != null) {
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject item = listArray.optJSONObject(i);
						if (item != null) {
							list.add(getListData(item, cid));
						}
					}
				} else if (fListArray != null) {
					for (int i = 0; i < fListArray.length(); i++) {
						JSONObject item = fListArray.optJSONObject(i);
						if (item != null) {
							list.add(getListData(item, cid));
						}
					}
				} else {
					JSONObject detail = voData.optJSONObject("detail");
					if (detail != null) {
						// An empty detail object counts as no post.
						if (detail.keys().hasNext()) {
							list.add(getListData(detail, cid));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取aid,业务id
	 * 
	 * @return
	 */
	public long getAid() {
		return aid;
	}

	/**
	 * @return 获取动态类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * 获取动态内容
	 * 
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 添加时间
	 * 
	 * @return
	 */
	public long getAddTime() {
		// getAddTime and getAddtime both return addtime.
		return addtime;
	}

	/**
	 * 获取屏蔽用户ID列表
	 * 
	 * @return
	 */
	public String getBlackaids() {
		return blackaids;
	}

	/**
	 * 获取定向用户ID列表
	 * 
	 * @return
	 */
	public String getWhiteaids() {
		return whiteaids;
	}

	public long getId() {
		return id;
	}

	/**
	 * 获取位置
	 * 
	 * @return
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * 纬度坐标
	 */
	public long getLat() {
		return lat;
	}

	/**
	 * 经坐标
	 */
	public long getLng() {
		return lng;
	}

	/**
	 * 获取地区码
	 * 
	 * @return
	 */
	public long getAreacode() {
		return areacode;
	}

	/**
	 * 获取修改时间
	 * 
	 * @return
	 */
	public long getModifyTime() {
		// getModifyTime and getModifytime both return modifytime.
		return modifytime;
	}

	public long getFkid() {
		return fkid;
	}

	public void setFkid(long fkid) {
		this.fkid = fkid;
	}

	public int getFktype() {
		return fktype;
	}

	public void setFktype(int fktype) {
		this.fktype = fktype;
	}

	/**
	 * 可见范围的类型
	 * 
	 * @return
	 */
	public int getSeetype() {
		return seetype;
	}

	/**
	 * 指定关注范围
	 * 
	 * @return
	 */
	public String getSyncrange() {
		return syncrange;
	}

	/**
	 * 通知范围用户
	 * 
	 * @return
	 */
	public long getNoticeaids() {
		return noticeaids;
	}

	/**
	 * 交集
	 * 
	 * @return
	 */
	public String getIntersect() {
		return intersect;
	}

	/**
	 * @return the groupList
	 */
	public List<GroupModel> getGroupList() {
		// Null until getListData meets a dynamicroomslist array.
		return groupList;
	}

	/**
	 * @return the groupRoom
	 */
	public Map<String, String> getGroupRoom() {
		return groupRoom;
	}

	/**
	 * @return the dynamicIds
	 */
	public List<String> getDynamicIds() {
		return dynamicIds;
	}

	/**
	 * 所处位置
	 * 
	 * @return
	 */
	public int getAlignPlace() {
		return alignPlace;
	}

	/**
	 * 当前登录用户是否点过赞
	 * 
	 * @return the praiseFlag
	 */
	public boolean isPraiseFlag() {
		// True only when the viewer's _flag0 value was nonzero.
		return praiseFlag;
	}

	/**
	 * 赞的总数
	 * 
	 * @return the commonPraiseCount
	 */
	public int getCommonPraiseCount() {
		return commonPraiseCount;
	}

	/**
	 * 评论数
	 * 
	 * @return the commentCount
	 */
	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * 当前登录用户是否评论过
	 * 
	 * @return the commentFlag
	 */
	public boolean isCommentFlag() {
		return commentFlag;
	}

	/**
	 * @return the addtime
	 */
	public long getAddtime() {
		return addtime;
	}

	/**
	 * @return the modifytime
	 */
	public long getModifytime() {
		return modifytime;
	}

	/**
	 * @return the simpleProfile
	 */
	public SimpleProfile getSimpleProfile() {
		return simpleProfile;
	}

	/**
	 * @return the mediaList
	 */
	public List<MediaResource> getMediaList() {
		return mediaList;
	}

	/**
	 * @return the reputationList
	 */
	public List<Reputation> getReputationList() {
		return reputationList;
	}

	/**
	 * @return the comments
	 */
	public List<GroupComment> getComments() {
		return comments;
	}

	public boolean isKissFlag() {
		return kissFlag;
	}

	public int getKissPraiseCount() {
		return kissPraiseCount;
	}

	public boolean isTopflag() {
		return topflag;
	}

	/**
	 * @return the groupPraiseCount
	 */
	public Map<String, String> getGroupPraiseCount() {
		return groupPraiseCount;
	}

	/**
	 * @return the groupCommentCount
	 */
	public Map<String, String> getGroupCommentCount() {
		return groupCommentCount;
	}

	/**
	 * @return the friendCommentCount
	 */
	public Map<String, String> getFriendCommentCount() {
		return friendCommentCount;
	}

	/**
	 * @return the friendPraiseCount
	 */
	public Map<String, String> getFriendPraiseCount() {
		return friendPraiseCount;
	}

	public List<SimpleProfile> getPraiseList() {
		return praiseList;
	}

	public String getDynamicroomlist() {
		return dynamicroomlist;
	}

	public int getTrampleCount() {
		return trampleCount;
	}

	public boolean isTrampleFlag() {
		return trampleFlag;
	}

	public void setDynamicroomlist(String dynamicroomlist) {
		this.dynamicroomlist = dynamicroomlist;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	/**
	 * setAddTime and setAddtime both write addtime.
	 */
	public void setAddTime(long addtime) {
		this.addtime = addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBlackaids(String blackaids) {
		this.blackaids = blackaids;
	}

	public void setWhiteaids(String whiteaids) {
		this.whiteaids = whiteaids;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLat(long lat) {
		this.lat = lat;
	}

	public void setLng(long lng) {
		this.lng = lng;
	}

	public void setAreacode(long areacode) {
		this.areacode = areacode;
	}

	/**
	 * setModifyTime and setModifytime both write modifytime.
	 */
	public void setModifyTime(long modifytime) {
		this.modifytime = modifytime;
	}

	public void setModifytime(long modifytime) {
		this.modifytime = modifytime;
	}

	public void setSeetype(int seetype) {
		this.seetype = seetype;
	}

	public void setSyncrange(String syncrange) {
		this.syncrange = syncrange;
	}

	public void setNoticeaids(long noticeaids) {
		this.noticeaids = noticeaids;
	}

	public void setIntersect(String intersect) {
		this.intersect = intersect;
	}

	public void setGroupList(List<GroupModel> groupList) {
		this.groupList = groupList;
	}

	public void setGroupRoom(Map<String, String> groupRoom) {
		this.groupRoom = groupRoom;
	}

	public void setDynamicIds(List<String> dynamicIds) {
		this.dynamicIds = dynamicIds;
	}

	public void setAlignPlace(int alignPlace) {
		this.alignPlace = alignPlace;
	}

	public void setPraiseFlag(boolean praiseFlag) {
		this.praiseFlag = praiseFlag;
	}

	public void setCommonPraiseCount(int commonPraiseCount) {
		this.commonPraiseCount = commonPraiseCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setCommentFlag(boolean commentFlag) {
		this.commentFlag = commentFlag;
	}

	public void setSimpleProfile(SimpleProfile simpleProfile) {
		this.simpleProfile = simpleProfile;
	}

	/**
	 * Java binds an ArrayList argument to this overload, as in getListData; both overloads assign
	 * the same field.
	 */
	public void setMediaList(ArrayList<MediaResource> mediaList) {
		this.mediaList = mediaList;
	}

	/**
	 * Both setPraiseList overloads assign the same field; getPraiseList's ArrayList result binds
	 * here.
	 */
	public void setPraiseList(ArrayList<SimpleProfile> praiseList) {
		this.praiseList = praiseList;
	}

	public void setPraiseList(List<SimpleProfile> praiseList) {
		this.praiseList = praiseList;
	}

	public void setReputationList(List<Reputation> reputationList) {
		this.reputationList = reputationList;
	}

	public void setComments(List<GroupComment> comments) {
		this.comments = comments;
	}

	public void setMediaList(List<MediaResource> mediaList) {
		this.mediaList = mediaList;
	}

	public void setKissFlag(boolean kissFlag) {
		this.kissFlag = kissFlag;
	}

	public void setKissPraiseCount(int kissPraiseCount) {
		this.kissPraiseCount = kissPraiseCount;
	}

	public void setTrampleCount(int trampleCount) {
		this.trampleCount = trampleCount;
	}

	public void setTrampleFlag(boolean trampleFlag) {
		this.trampleFlag = trampleFlag;
	}

	public void setTopflag(boolean topflag) {
		this.topflag = topflag;
	}

	public void setFriendPraiseCount(Map<String, String> friendPraiseCount) {
		this.friendPraiseCount = friendPraiseCount;
	}

	public void setGroupPraiseCount(Map<String, String> groupPraiseCount) {
		this.groupPraiseCount = groupPraiseCount;
	}

	public void setGroupCommentCount(Map<String, String> groupCommentCount) {
		this.groupCommentCount = groupCommentCount;
	}

	public void setFriendCommentCount(Map<String, String> friendCommentCount) {
		this.friendCommentCount = friendCommentCount;
	}

	// 当前用户头像，昵称，信任任度,
	private SimpleProfile simpleProfile;

	// 点赞处理
	private boolean praiseFlag;// 当前登录用户是否点过赞
	private int commonPraiseCount;// 赞的总数
	
	private boolean kissFlag;// 当前登录用户是否亲亲过
	private int kissPraiseCount;// 亲亲总数

	private boolean topflag;// 当前登录用户是否置顶

	private boolean trampleFlag;// 当前登录用户是否点轻踩
	private int trampleCount;// 轻踩的总数

	// 点赞的列表
	private List<SimpleProfile> praiseList;

	// 评论数处理
	private boolean commentFlag;// 当前登录用户是否评论过
	private int commentCount;// 评论数

	private List<MediaResource> mediaList;

	// 个人荣誉
	private List<Reputation> reputationList;

	// 群列表
	private List<GroupModel> groupList = null;
	// 动态所在群的ID与名称
	private Map<String, String> groupRoom = null;

	/**
	 * Room ids as strings, in array order, parallel to groupList.
	 */
	private List<String> dynamicIds = null;
}
