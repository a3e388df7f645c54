package com.valleren.zq.view.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.List;

/**
 * The app's video player: a standard player that takes a list of quality choices and plays the
 * first one.
 */
public class SampleVideo extends StandardGSYVideoPlayer {

    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setUpDefinitions(List<VideoDefinition> definitions, boolean cacheWithPlay, String title) {
        if (definitions == null || definitions.isEmpty()) {
            return false;
        }
        return setUp(definitions.get(0).getUrl(), cacheWithPlay, title);
    }
}
