/* Small replacement for the audio module's PlayService: only the members this app calls.
   A bound and started Service that plays a list of local audio files with android.media.MediaPlayer. */
package com.audio.play;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayService extends Service implements MediaPlayer.OnCompletionListener {

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private final PlayBinder binder = new PlayBinder();
    private final List<Music> musicList = new ArrayList<>();
    private MediaPlayer player;
    private int position;
    private boolean prepared;
    private PlayerEventListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void setOnPlayerEventListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public void setMusicList(List<Music> list) {
        musicList.clear();
        musicList.addAll(list);
        position = 0;
        prepared = false;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Plays the current track, or resumes it when it is paused. */
    public void play() {
        if (musicList.isEmpty()) {
            return;
        }
        Music music = musicList.get(position);
        try {
            if (!prepared) {
                player.reset();
                player.setDataSource(music.getPath());
                player.prepare();
                prepared = true;
            }
            player.start();
            if (listener != null) {
                listener.onPlayerStart(music);
            }
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            prepared = false;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onPlayerPause();
            }
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (position + 1 < musicList.size()) {
            position++;
            prepared = false;
            play();
        } else {
            prepared = false;
            position = 0;
            if (listener != null) {
                listener.onCompletion();
            }
        }
    }

    @Override
    public void onDestroy() {
        player.release();
        if (PlayServiceHolder.get() == this) {
            PlayServiceHolder.set(null);
        }
        super.onDestroy();
    }
}
