/*
 * A serializable model of one photos-wall photo, built either empty or from a server JSON object.
 * The JSON constructor reads each field with opt calls, so a missing key gives 0 for numbers and
 * an empty string for des and name instead of throwing. The path goes through setPath, which
 * stores an absolute URL built by ImageUrls rather than the raw value.
 */
package com.valleren.zq.photoswall;

import com.valleren.core.model.MediaResource;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Photo implements Serializable {


	/**
	 * Fixed so that serialized instances stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 4778385585693354241L;
	private int id;
	private int albumId;
	private long valid;
	private long accountId;
	private long createTime;
	private long editTime;
	private String des;
	private String name;
	private String path;
	/**
	 * Not read from JSON. It starts false and only setSelected changes it.
	 */
	private boolean isSelected;
	private MediaResource mediaResource;
	
	public Photo(){
		
	}
	
	public Photo(JSONObject object){
		this.id=object.optInt("id");
		this.albumId=object.optInt("albumId");
		this.valid=object.optLong("valid");
		this.accountId=object.optLong("accountId");
		this.createTime=object.optLong("createTime");
		this.editTime=object.optLong("editTime");
		this.des=object.optString("des");
		this.name=object.optString("name");
		// optJSONObject yields null when "media" is absent or not an object, and that null is
		// passed to MediaResource.newInstanceWithStr as is.
		this.mediaResource=MediaResource.newInstanceWithStr(object.optJSONObject("media"));
		this.setPath(object.optString("path"));
	}
	
	
	public long getAccountId() {
		return accountId;
	}
	public int getAlbumId() {
		return albumId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getDes() {
		return des;
	}
	public long getEditTime() {
		return editTime;
	}
	public int getId() {
		return id;
	}
	public MediaResource getMediaResource() {
		return mediaResource;
	}
	public String getName() {
		return name;
	}
	public String getPath() {
		return path;
	}
	public long getValid() {
		return valid;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setEditTime(long editTime) {
		this.editTime = editTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMediaResource(MediaResource mediaResource) {
		this.mediaResource = mediaResource;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPath(String path) {
		// When StringUtil.isEmpty reports true, the field keeps its previous value, which is null
		// on a new object. Otherwise the stored value is the ImageUrls.getAbsoluteUrl form.
		if(!StringUtil.isEmpty(path))
		this.path = ImageUrls.getAbsoluteUrl(path);
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public void setValid(long valid) {
		this.valid = valid;
	}
	
	
}
