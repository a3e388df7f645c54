/*
 * Converts the "list" array of a JSON object into comment models. Each item is first filled
 * generically by JsonUtils.fillFieldsFromJson, then its extJson block and its embedded profile
 * objects are copied in by hand. The rest of the class is getters and setters over the parsed
 * values.
 */
package com.valleren.zq.model;

import com.valleren.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子评论类
 */
public class GroupComment implements Serializable{
	
	private static final long serialVersionUID = -1551790723562012019L;
	// 评论Id
	private long id;
	// 回复评论Id
	private long sAid;
	private long rAid;
	// 评论内容
	private String content;
	private long tAid;
	// 该评论所属的微博类型
	private int appType;
	// 微博id[应用集合id]
	private long appId;
	// 赞与俯类型
	private int praisetype;
	// 赞与俯次数
	private int num;
	// 评论创建时间
	private long createTime;
	// 扩展字段
	private String extFile;
	// 扩展文件类型
	private long extFileType;
	// 中图
	private String bmiddle_pic;
	// 缩略图
	private	String thumbnail_pic;
	// 经度
	private long lng;
	//纬度
	private long lat;
	// 扩展附件文件名
	private String extFileName;
	
	// 该评论所属用户信息
	private SimpleProfile rProfiles;
	//回复原评论用户信息
	private SimpleProfile sProfiles;
	//原微博用户信息
	private SimpleProfile tProfiles;
	

	/**
	 * newInstanceWithStr creates each comment through this no-argument constructor and fills it
	 * afterwards.
	 */
	public GroupComment() {}
	
	/**
	 * 方法说明:JSONArray--> List<GroupComment>
	 */
	public static ArrayList<GroupComment> newInstanceWithStr(JSONObject data) {
		// Created up front so a null data object returns an empty list.
		ArrayList<GroupComment> list = new ArrayList<GroupComment>();
		if(data != null) {
			try {
				// optJSONArray returns null when list is absent or not an array, which leaves the
				// result empty.
				JSONArray jsonArray = data.optJSONArray("list");
				if(jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						GroupComment groupComment = new GroupComment();
						JSONObject item = jsonArray.optJSONObject(i);
						// The generic fill runs first, so the extJson and profile values set below
						// replace anything it set for those fields.
						JsonUtils.fillFieldsFromJson(item, groupComment);
						
						// 转换extJson
						JSONObject extJson = item.optJSONObject("extJson");
						if(extJson != null) {
							// optInt gives 0 for a missing or non-numeric praisetype or num.
							groupComment.setPraisetype(extJson.optInt("praisetype"));
							groupComment.setNum(extJson.optInt("num"));
						}
						
						// 转换simpleProfile
						JSONObject rProfileSimple =	item.optJSONObject("rProfileSimple");
						JSONObject sProfileSimple = item.optJSONObject("sProfileSimple");
						JSONObject tProfileSimple = item.optJSONObject("tProfileSimple");
						//  该评论所属用户信息 rProfileSimple
						groupComment.setrProfiles(SimpleProfile.newInstanceWithStr(rProfileSimple));
						// 回复原评论用户信息 sProfileSimple
						if (sProfileSimple != null) {
							groupComment.setsProfiles(SimpleProfile.newInstanceWithStr(sProfileSimple));
						}
						// 原微博用户信息 tProfileSimple
						if (tProfileSimple != null) {
							groupComment.settProfiles(SimpleProfile.newInstanceWithStr(tProfileSimple));
						}
						list.add(groupComment);
					}
				}
			} catch (Exception e) {
				// Printing is the only handling: the loop stops at the failing item, and the
				// comments built before it are still returned.
				e.printStackTrace();
			}
		}
		return list;
	}
	
	public long getAppId() {
		return appId;
	}
	public int getAppType() {
		return appType;
	}
	public String getBmiddle_pic() {
		return bmiddle_pic;
	}
	public String getContent() {
		return content;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getExtFile() {
		return extFile;
	}
	public String getExtFileName() {
		return extFileName;
	}
	public long getExtFileType() {
		return extFileType;
	}
	public long getId() {
		return id;
	}
	public long getLat() {
		return lat;
	}
	public long getLng() {
		return lng;
	}
	public int getNum() {
		return num;
	}
	/**
	 * Taken from extJson.praisetype by newInstanceWithStr when that block exists.
	 */
	public int getPraisetype() {
		return praisetype;
	}
	public String getThumbnail_pic() {
		return thumbnail_pic;
	}
	public long getrAid() {
		return rAid;
	}
	public SimpleProfile getrProfiles() {
		return rProfiles;
	}
	public long getsAid() {
		return sAid;
	}
	/**
	 * newInstanceWithStr does not set this when the item has no sProfileSimple object.
	 */
	public SimpleProfile getsProfiles() {
		return sProfiles;
	}
	public long gettAid() {
		return tAid;
	}
	public SimpleProfile gettProfiles() {
		return tProfiles;
	}
	public void setAppId(long appId) {
		this.appId = appId;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}
	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setExtFile(String extFile) {
		this.extFile = extFile;
	}
	public void setExtFileName(String extFileName) {
		this.extFileName = extFileName;
	}
	public void setExtFileType(long extFileType) {
		this.extFileType = extFileType;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLat(long lat) {
		this.lat = lat;
	}
	public void setLng(long lng) {
		this.lng = lng;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setPraisetype(int praisetype) {
		this.praisetype = praisetype;
	}
	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}
	public void setrAid(long rAid) {
		this.rAid = rAid;
	}
	public void setrProfiles(SimpleProfile rProfiles) {
		this.rProfiles = rProfiles;
	}
	public void setsAid(long sAid) {
		this.sAid = sAid;
	}
	public void setsProfiles(SimpleProfile sProfiles) {
		this.sProfiles = sProfiles;
	}
	public void settAid(long tAid) {
		this.tAid = tAid;
	}
	/**
	 * newInstanceWithStr calls this only when the item carries a tProfileSimple object.
	 */
	public void settProfiles(SimpleProfile tProfiles) {
		this.tProfiles = tProfiles;
	}
	
}
