/* Small replacement for the audio module's Music: one track (id and file path) in the PlayService's list. */
package com.audio.play;

public class Music {

    private long id;
    private String path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
