/*
 * Couples a `MediaPlayer` to this view's `SurfaceTexture` through the texture listener callbacks.
 * `startPlayback` records the request in `playRequested` and starts at once only if a surface
 * exists; otherwise `onSurfaceTextureAvailable` starts it. Each start releases any previous
 * player, prepares asynchronously and begins looping in `onPrepared`. When the surface is
 * destroyed, both the player and the surface are released, but the request flag stays set, so a
 * new surface restarts playback.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file on a TextureView, looping and without sound controls. Playback asked for
 * before the surface exists starts as soon as it is ready.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    /**
     * Never cleared in the shown code, so once set every new surface starts playback.
     */
    private boolean playRequested = false;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void startPlayback() {
        playRequested = true;
        if (surface != null) {
            play();
        }
    }

    private void play() {
        // Releasing first keeps repeated starts from leaving an older player alive.
        release();
        // Without a path nothing plays, but the request stays pending.
        if (videoPath == null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation runs in the background; `start` happens in `onPrepared` instead of here.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (playRequested) {
            play();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells `TextureView` it may release the `SurfaceTexture` itself, since
        // nothing here keeps it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
