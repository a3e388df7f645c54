/*
 * A serializable holder pairing a display name with a File, with plain getters and setters and no
 * checks.
 */
package com.valleren.zq.photoswall;

import java.io.File;
import java.io.Serializable;

public class DownLoadImage implements Serializable{
	
    private String name;
    private File resource;
    
    
	public String getName() {
		return name;
	}
	public File getResource() {
		return resource;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setResource(File resource) {
		this.resource = resource;
	}

    
}
