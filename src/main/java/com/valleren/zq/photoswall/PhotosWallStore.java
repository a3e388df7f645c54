/*
 * Holds the album state shared across the photo-wall screens as a singleton that is created
 * eagerly in a static initializer, so getInstance never returns null. It keeps the album list, the
 * selected album, the sort type and a few group fields. setAlbums keeps the selection bound to the
 * new list's instance with the same id. reset clears only the list, the selection and the sort
 * type.
 */
package com.valleren.zq.photoswall;

import android.content.Context;

import java.util.ArrayList;

public class PhotosWallStore {

	private static PhotosWallStore instance;

	public static PhotosWallStore getInstance() {
		return instance;
	}

	private long updateTime = 0L;

	private ArrayList<PhotosWallAlbum> albums;

	private PhotosWallAlbum selectedAlbum;

	private int sortType = 0;

	private long roomId;
	private String groupKey;
	private String pageCursor;

	static {
		instance = new PhotosWallStore();
	}

	private PhotosWallStore() {
		albums = new ArrayList<PhotosWallAlbum>();

	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Removes the selected album by equals; the context argument is not used.
	 */
	public void removeSelectedAlbum(Context context) {
		albums.remove(selectedAlbum);

	}

	/**
	 * New albums go to the front, index 0.
	 */
	public void addAlbum(PhotosWallAlbum album) {
		albums.add(0, album);
	}

	public void setGroupKey(String key) {
		this.groupKey = key;
	}

	/**
	 * When the selected album's id is found in the new list, the selection is re-pointed to that
	 * new instance; otherwise the old object is kept.
	 */
	public void setAlbums(ArrayList<PhotosWallAlbum> albums) {
		this.albums = albums;
		if (selectedAlbum != null) {
			int selectedAlbumId = selectedAlbum.getAlbumID();
			for (int i = 0; i < albums.size(); i++) {
				if (albums.get(i).getAlbumID() == selectedAlbumId) {
					selectedAlbum = albums.get(i);
					break;
				}
			}
		}
	}

	public PhotosWallAlbum getSelectedAlbum() {
		return selectedAlbum;
	}

	/**
	 * Returns the first album whose id matches, or null for an empty list or no match.
	 */
	public PhotosWallAlbum findAlbumById(int albumId) {
		PhotosWallAlbum ret = null;
		if (albums != null && !albums.isEmpty()) {
			for (int i = 0; i < albums.size(); i++) {
				PhotosWallAlbum album = albums.get(i);
				if (album.getAlbumID() == albumId) {
					ret = album;
					break;
				}
			}
		}
		return ret;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public void setSelectedAlbum(PhotosWallAlbum selectedAlbum) {
		this.selectedAlbum = selectedAlbum;
	}

	public void setPageCursor(String pageCursor) {
		this.pageCursor = pageCursor;
	}

	public ArrayList<PhotosWallAlbum> getAlbums() {
		return albums;
	}

	public int getSortType() {
		return this.sortType;
	}

	/**
	 * updateTime, roomId, groupKey and pageCursor keep their values.
	 */
	public void reset() {
		albums = new ArrayList<PhotosWallAlbum>();
		selectedAlbum = null;
		sortType = 0;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public long getRoomId() {
		return roomId;
	}

	public String getPageCursor() {
		return pageCursor;
	}
}
