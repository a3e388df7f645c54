package com.valleren.plugin.widget.view.selectphoto.entity;

import java.io.Serializable;

/**
 * One picture of the device's media store or of a message: where it is, how large it is and
 * whether the user has picked it.
 */
public class ImageBean implements Serializable {

    private String parentName;
    private long size;
    private String displayName;
    private String path;
    private boolean checked;
    private int realWidth;
    private int realHeight;
    private int tag;
    private String content;
    /** Whether the picture may be served from the image cache; pictures shared in from other apps are not. */
    private boolean cache = true;
    /** Set on pictures that were already picked before the picker opened. */
    private boolean old;

    public ImageBean() {
    }

    public ImageBean(String path) {
        this.path = path;
    }

    public ImageBean(String parentName, long size, String displayName, String path, boolean checked) {
        this.parentName = parentName;
        this.size = size;
        this.displayName = displayName;
        this.path = path;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public boolean isOld() {
        return old;
    }

    public void setOld(boolean old) {
        this.old = old;
    }
}
