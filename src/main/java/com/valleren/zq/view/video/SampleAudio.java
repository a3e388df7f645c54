package com.valleren.zq.view.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player used for audio posts: a standard player that shows the audio's length before it is
 * played.
 */
public class SampleAudio extends StandardGSYVideoPlayer {

    public SampleAudio(Context context) {
        super(context);
    }

    public SampleAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param time the length in milliseconds, shown as m:ss in the total-time text
     */
    public void setTime(long time) {
        long seconds = time / 1000;
        if (getTotalTimeTextView() != null) {
            getTotalTimeTextView().setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        }
    }
}
