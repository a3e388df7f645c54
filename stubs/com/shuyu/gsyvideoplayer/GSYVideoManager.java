/* Small replacement for GSYVideoPlayer's GSYVideoManager: only the members this app calls.
   Owns the one android.media.MediaPlayer that the video views share, so only one plays at a time. */
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.io.IOException;

public class GSYVideoManager {

    /** Folder under the app cache where played videos may be kept. */
    public static final String CACHE_DIR = "video-cache";

    private static GSYVideoManager instance;

    private MediaPlayer mediaPlayer;
    private GSYVideoPlayer owner;
    private Surface surface;
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public static void clearAllDefaultCache(Context context) {
        deleteAll(new File(context.getCacheDir(), CACHE_DIR));
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        applyVolume();
    }

    public boolean isNeedMute() {
        return needMute;
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = needMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public GSYVideoPlayer getOwner() {
        return owner;
    }

    /** Starts loading url for the given view, stopping whatever played before. */
    public void prepare(Context context, String url, final GSYVideoPlayer player) throws IOException {
        releaseMediaPlayer();
        owner = player;
        // This stub always plays through android.media.MediaPlayer. GSYVideoPlayer plays through
        // ijkplayer by default.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, Uri.parse(url));
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        applyVolume();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.onAutoCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                player.onError();
                return true;
            }
        });
        mediaPlayer.prepareAsync();
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        GSYVideoPlayer old = owner;
        owner = null;
        if (old != null) {
            old.onReleased();
        }
    }
}
