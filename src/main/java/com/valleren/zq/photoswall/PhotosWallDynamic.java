/*
 * Parses one photo-wall activity entry from JSON: the date text, the update time, the album, the
 * sender profile and the photos it added. Missing string and number fields become "" and 0 through
 * the opt getters.
 */
package com.valleren.zq.photoswall;

import com.valleren.zq.model.SimpleProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosWallDynamic {

	public PhotosWallDynamic() {

	}

	public PhotosWallDynamic(JSONObject obj) {
		date = obj.optString("date");
		updateTime = obj.optLong("updateTime");
		album = new PhotosWallAlbum(obj.optJSONObject("album"));
		sender = SimpleProfile.newInstanceWithStr(obj.optJSONObject("sender_profile"));

		// photos is already non-null here, because field initialisers run before the constructor
		// body. A malformed pic_list element stops parsing at that point; photos read before it
		// are kept and the error is only printed.
		try {
			JSONArray array = obj.optJSONArray("pic_list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					photos.add(new Photo(jo));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String date;
	private long updateTime;
	private PhotosWallAlbum album;
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private SimpleProfile sender;

	public String getDate() {
		return date;
	}

	public PhotosWallAlbum getAlbum() {
		return album;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public SimpleProfile getSender() {
		return sender;
	}
}
