/* Small replacement for GSYVideoPlayer's SampleListener: player event callbacks that do nothing by
   default; the player calls them, callers override the ones they need. */
package com.shuyu.gsyvideoplayer.listener;

public class SampleListener {

    public void onPrepared(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
