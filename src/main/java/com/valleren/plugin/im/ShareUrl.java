/*
 * Holds one shared link's url, title, text, image, type, status and creation time, read from a
 * JSON object or set field by field. Getters clean the text on each read, and the creation time
 * can only be filled in once.
 */
package com.valleren.plugin.im;

import com.valleren.core.config.ServerConfig;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享链接
 */
public class ShareUrl implements Serializable {
    private static final long serialVersionUID = 2683938463604773328L;
    private String url;
    private String title;
    private String content;
    private String image;
    private int type;
    private int status;
    private long createTime;

    public ShareUrl() {

    }

    public ShareUrl(JSONObject json) {
        // optString and the other opt calls give empty strings or zero for missing keys, so this
        // constructor never leaves a field null.
        url = json.optString("url");
        title = json.optString("title");
        content = json.optString("content");
        // Relative image paths are made absolute once here, so getImage() returns the ready value.
        image = getImage(json.optString("image"));
        type = json.optInt("type");
        status = json.optInt("status");
        createTime = json.optLong("createTime");
    }

    public String getContent() {
        // Strips every "<br>"; null or empty content gives an empty string.
        return StringUtil.isNotEmpty(content) ? content.replace("<br>", "") : "";
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImage() {
        return image;
    }

    /**
     * The image stays unchanged unless ImageUrls.needsServerPrefix asks for the apiBaseUrl prefix;
     * null or empty gives an empty string.
     */
    public String getImage(String image2) {
        try {
            if (StringUtil.isEmpty(image2)) {
                image2 = "";
            } else {
                if (ImageUrls.needsServerPrefix(image2)) {
                    image2 = ServerConfig.apiBaseUrl + image2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image2;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        // Falls back from the title to the content, then to a fixed placeholder. Content over 30
        // characters is cut to its first 25 plus "...": 40 characters gives 25 plus the dots,
        // while 28 are shown whole.
        if (StringUtil.isNotEmpty(title)) {
            return StringUtil.isNotEmpty(title) ? title.replace("<br>", "") : "";
        } else if (StringUtil.isNotEmpty(getContent())) {
            return getContent().length() > 30 ? getContent().substring(0, 25) + "..." : getContent();
        } else {
            return "标题";
        }
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        // Only the first non-zero time sticks: setting 100 then 200 on a fresh object keeps 100,
        // so a time read from JSON is never overwritten.
        if (this.createTime == 0) {
            this.createTime = createTime;
        }
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
