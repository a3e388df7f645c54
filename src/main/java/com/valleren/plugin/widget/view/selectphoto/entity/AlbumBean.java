/*
 * Holds one local image folder: its name, an item count, its image list and a thumbnail path.
 */
package com.valleren.plugin.widget.view.selectphoto.entity;

import java.util.ArrayList;
import java.util.List;

public class AlbumBean {
	
	public String folderName;
	/**
	 * The count is set by the caller. ImageFolderLoader counts the placeholder entry it adds, so
	 * it is one more than the real images.
	 */
	public int count;
	public List<ImageBean> sets = new ArrayList<ImageBean>();
	public String thumbnail;
	
	
	public AlbumBean() {
		super();
	}


	public AlbumBean(String folderName, int count, List<ImageBean> sets,String thumbnail) {
		super();
		this.folderName = folderName;
		this.count = count;
		this.sets = sets;
		this.thumbnail = thumbnail;
	}


	@Override
	public String toString() {
		return "AlbumBean [folderName=" + folderName + ", count=" + count
				+ ", sets=" + sets + ", thumbnail=" + thumbnail + "]" ;
	}
	
	

}
