/*
 * Plays 16-bit PCM samples through a streaming AudioTrack on a background thread, covering the
 * frames from startFrame up to totalFrames. The constructor sizes the write buffer and sets a
 * notification marker near the last frame. When the track reaches that marker, the callback stops
 * playback and then tells the listener. seekTo stops playback, recomputes startFrame and the
 * marker, and resumes if the track was playing. play starts a feeder thread that writes chunks
 * until the range ends or running is cleared. stop clears running and joins that thread. Playing
 * and paused states are read from the track itself, not from a field.
 */
package com.valleren.zq.activity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.audio.crop.soundfile.SoundFile;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * 语音播放器
 */
class AudioPlayer {
    private AudioTrack track;//音轨播放器
    private short[] audioBuffer; //用于写入的音频缓冲区

    private ShortBuffer buffer; //录制的声音
    private int sampleRate; //采样率
    private int channels; //通道数
    private int startFrame; //起始位置
    private int totalFrames; //总共的帧，播放的时候只播放【startFrame-totalFrames】帧的数据

    private boolean running; //标志当前好是否正在播放
    private Thread playThread; //播放线程

    /** 播放完成回调 */
    private PlaybackListener playbackListener;


    /**
     * 构造语音播放器
     * @param soundFile 录制的语音文件
     */
    public AudioPlayer(SoundFile soundFile) {
        // Takes the sample buffer, sample rate, channel count and frame count from the SoundFile
        // and passes them to the main constructor.
        this(soundFile.getSamples(), soundFile.getSampleRate(), soundFile.getChannels(), soundFile.getNumFrames());
    }

    /**
     * 构造语音播放器
     * @param buffer 录制的声音
     * @param sampleRate 采样率
     * @param channels 通道数
     * @param numFrames 总的帧数
     */
    public AudioPlayer(ShortBuffer buffer, int sampleRate, int channels, int numFrames) {
        this.buffer = buffer;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.totalFrames = numFrames;
        startFrame = 0;

        int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate,
                this.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        // Uses at least one second of audio in bytes, which is channels × sampleRate × 2 bytes per
        // 16-bit sample; for example, mono at 44100 Hz gives 88200 bytes unless the platform
        // minimum is larger.
        int bufferSize = minBufferSize < this.channels * this.sampleRate * 2 ? this.channels * this.sampleRate * 2 : minBufferSize;
        // Each short holds two bytes, so 88200 bytes becomes a 44100-short write buffer.
        audioBuffer = new short[bufferSize / 2];

        // The track's buffer size in bytes is audioBuffer.length × 2, so one write of the whole
        // audioBuffer fills the track's buffer.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate,
                this.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, audioBuffer.length * 2, AudioTrack.MODE_STREAM);

        // The marker is counted in frames from the playback head; with startFrame 0 it sits on the
        // final frame.
        track.setNotificationMarkerPosition(this.totalFrames-1);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack t) {
                // stop runs first, so the feeder thread has been joined and the track flushed
                // before onPlaybackComplete is called.
                stop();
                if(playbackListener != null) {
                    playbackListener.onPlaybackComplete();
                }
            }

            @Override
            public void onPeriodicNotification(AudioTrack t) {
            }
        });

        playThread = null;
        this.running = true;
        this.playbackListener = null;
    }

    public void seekTo(int msec) {
        boolean wasPlaying = isPlaying();

        stop();

        // Converts milliseconds to frames; for example, 1500 ms at 44100 Hz gives 66150.
        startFrame = (int) (msec * (sampleRate / 1000.0));

        // Clamps the position, so a seek past the end leaves nothing to play.
        if (startFrame > totalFrames) {
            startFrame = totalFrames;
        }

        // The marker is relative to the seek point, because getPlaybackPosition adds the head
        // position to startFrame; for example, 100000 total frames with startFrame 66150 gives a
        // marker of 33849.
        track.setNotificationMarkerPosition(totalFrames - 1 - startFrame);

        if (wasPlaying) {
            play();
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    public boolean isPlaying() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    /** 开始播放 */
    public void play() {
        // Calling play while the track is already playing does nothing; flush discards any data
        // left over before the new feeder thread starts.
        if (!isPlaying()) {
            running = true;
            track.flush();
            track.play();

            playThread = new Thread() {
                @Override
                public void run() {
                    // Buffer positions count samples, not frames, so the frame index is multiplied
                    // by channels; stereo frame 10 is sample 20.
                    int s = startFrame * channels;
                    ((Buffer) buffer).position(s);
                    int len = totalFrames * channels;
                    // The loop ends at the end of the range, or when stop sets running to false.
                    while (buffer.position() < len && running) {
                        int remaining = len - buffer.position();
                        // A full chunk is copied when enough samples remain. Otherwise the tail of
                        // audioBuffer is zeroed so the last write pads with silence; for example,
                        // 1000 samples left with a 44100-short buffer writes 1000 samples and
                        // 43100 zeros.
                        if (remaining >= audioBuffer.length) {
                            buffer.get(audioBuffer);
                        } else {
                            for (int i = remaining; i < audioBuffer.length; i++) {
                                audioBuffer[i] = 0;
                            }
                            buffer.get(audioBuffer, 0, remaining);
                        }

                        // In stream mode this write blocks until the track has room, so the loop
                        // runs at playback speed.
                        track.write(audioBuffer, 0, audioBuffer.length);
                    }
                }
            };

            playThread.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            track.pause();
        }
    }

    public void stop() {
        // Returns early when the track is neither playing nor paused, so repeated calls, and the
        // calls from seekTo and release, have no effect.
        if (!isPlaying() && !isPaused()) {
            return;
        }

        // Clearing running first lets the feeder loop exit after its current write; join then
        // waits for the thread to end.
        running = false;
        track.pause();
        track.stop();

        if(playThread != null) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
            }
            playThread = null;
        }
        // Flushing after the join discards queued samples, so the next play starts from
        // startFrame.
        track.flush();

    }

    public void release() {
        stop();
        // The track cannot be used after release, so this must be the last call on the player.
        track.release();
    }

    /** 以毫秒为单位，返回当前的播放位置 */
    public int getPlaybackPosition() {
        // Adds the frames played since the seek to startFrame and converts to milliseconds; for
        // example, (66150 + 44100) × 1000 / 44100 gives 2500.
        return (int) ((startFrame + track.getPlaybackHeadPosition()) * (1000.0 /sampleRate));
    }

    /** 播放完成回调 */
    public interface PlaybackListener{
        public void onPlaybackComplete();
    }
}
