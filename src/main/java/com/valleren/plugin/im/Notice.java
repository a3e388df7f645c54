/*
 * Holds one group notice parsed from a server JSON object and can be passed between components
 * through Serializable. The constructor reads ids, times, title, content and type with defaulting
 * opt getters. The image path is taken either directly or from the first element of a JSON array
 * string. The creator is built from a nested sender object, or from the notice object itself when
 * there is none. Read state is kept only locally and starts as false.
 */
package com.valleren.plugin.im;

import com.valleren.util.StringUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通告
 * 
 */
public class Notice implements Serializable {
	/**
	 * Fixed serialization id; changing it makes previously serialized notices unreadable.
	 */
	private static final long serialVersionUID = 5096623646328867713L;

	private long roomId;// 房间ID
	private int valid; // 是否有效
	private String picUrl; // 图片地址
	private long createTime;// 创建时间
	private long editTime;// 最后编辑时间
	private long ownerId;// 通告发布者的id
	/**
	 * Not read from JSON; it stays null until setOwnerName is called.
	 */
	private String ownerName;// 发布者名称
	private long id; // 通告唯一ID
	private String title; // 通告的标题
	private String detail;// 详情
	private int type; // 通告的类型
	private boolean read = false;
	private GroupMember creator = new GroupMember();// 发布者信息

	public Notice() {
	}

	/**
	 * A null source leaves every field at its default. JSONException is thrown when the image
	 * value is text that does not start with "/" and does not parse as a JSON array.
	 */
	public Notice(JSONObject source) throws JSONException {
		if (source != null) {
			this.roomId = source.optLong("room_id");
			this.valid = source.optInt("valid");
			this.picUrl = source.optString("image");
			
			// A value starting with "/" is kept as a path, and an empty value is kept as is. Any
			// other value is parsed as an array, and the filePath of its first object is used, for
			// example [{"filePath":"/a.jpg"}] gives /a.jpg.
			if(!picUrl.startsWith("/")&&StringUtil.isNotEmpty(picUrl)){
				JSONArray jsArr = new JSONArray(picUrl);
				if(jsArr!=null && jsArr.length()>0){
					JSONObject imgJS = (JSONObject) jsArr.opt(0);
					
					if(imgJS != null)
						this.picUrl = imgJS.optString("filePath");
				}
			}
			
			this.createTime = source.optLong("ctime");
			this.editTime = source.optLong("editTime");
			this.ownerId = source.optLong("creator_id");
			this.id = source.optLong("id");
			this.title = source.optString("title");
			this.type = source.optInt("type");
			this.detail = source.optString("content");
			// Without a nested sender object, the creator is built from the notice JSON itself.
			if (source.optJSONObject("sender") == null) {
				creator = new GroupMember(source);
			} else {
				creator = GroupMember.newInstanceWithStr(source.optJSONObject("sender"));
			}
		}
	}


	public long getCreateTime() {
		return createTime;
	}

	public GroupMember getCreator() {
		return creator;
	}

	public String getDetail() {
		return detail;
	}

	public long getEditTime() {
		return editTime;
	}

	public long getId() {
		return id;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public long getRoomId() {
		return roomId;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public int getValid() {
		return valid;
	}

	public boolean isRead() {
		return read;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

}
