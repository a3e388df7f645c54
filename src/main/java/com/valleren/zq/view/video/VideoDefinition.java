package com.valleren.zq.view.video;

/**
 * One quality choice of a video: its label (for example "清晰") and its address.
 */
public class VideoDefinition {

    private String name;
    private String url;

    public VideoDefinition(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
