package com.valleren.plugin.widget.view.selectphoto.entity;

import java.io.Serializable;

/**
 * One video of the device's media store and whether the user has picked it.
 */
public class VideoBean implements Serializable {

    private String path;
    private String title;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
