/*
 * Plays a recorded audio file while a cursor moves across its waveform, and offers crop, save and
 * delete. A background thread decodes the file into a SoundFile, builds an AudioPlayer and then
 * posts waveform setup to the UI thread. Each press on play starts from the beginning and posts a
 * handler message that re-posts itself every 10 ms, calling updateProgress to move the cursor
 * until the position reaches the waveform's length. finish always returns RESULT_OK with an empty
 * intent.
 */
package com.valleren.zq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.audio.crop.soundfile.SoundFile;
import com.audio.play.AudioWaveformView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.valleren.core.controller.ActivityStack;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StorageUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;

import java.io.File;

/**
 * 音频试听页面
 */
public class AudioPlayActivity extends AbsBaseFragmentActivity implements View.OnClickListener {

    private Topbar topbar;
    private String filePath;
    private long contentId;
    private int contentType;
    private File audioFile;
    private float density;

    private SoundFile soundFile;
    private AudioWaveformView waveformView;
    private Thread loadThread;

    /**
     * Set before decoding starts; the loader updates the waveform only while it is true.
     */
    private boolean loading = false;
    private boolean playing = false;
    /**
     * Holds the waveform's total length in milliseconds from getMaxMillisecs, compared with the
     * player's position in updateProgress.
     */
    private int totalFrames;
    private long playPosition;

    private AudioPlayer player;
    private TextView playLabel;
    private ImageView playButton;
    private LinearLayout saveLayout;
    private LinearLayout shearLayout;
    private LinearLayout deleteLayout;
    private TextView endTimeText;

    /**
     * Start position in milliseconds, converted from a waveform pixel offset in startPlayback.
     */
    private int playOffset;
    private final int progressWhat = 100;

    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = 10;
            if (AudioPlayActivity.this.player != null && AudioPlayActivity.this.player.isPlaying()) {
                updateProgress();
                progressHandler.sendMessageDelayed(new Message(), i);
            }
        }
    };

    @Override
    protected void initParams(Bundle arg0) {
        super.initParams(arg0);
        // With no arguments, filePath stays null, so neither the waveform nor the duration is
        // loaded.
        if (arg0 != null) {
            filePath = arg0.getString("path");
            contentId = arg0.getLong("id");
            contentType = arg0.getInt("type");
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findViewById(R.id.topbar);
        waveformView = (AudioWaveformView) findViewById(R.id.waveview);
        playButton = (ImageView) findViewById(R.id.play);
        endTimeText = (TextView) findViewById(R.id.endTimeTxt);
        playLabel = (TextView) findViewById(R.id.playTxt);
        saveLayout = (LinearLayout) findViewById(R.id.saveLl);
        shearLayout = (LinearLayout) findViewById(R.id.shearLl);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLl);

        topbar.setTitle("试听");
        topbar.setSectionsVisible(true, false, false);
        initWaveform();
        setListeners();

        // Without a path the duration label is left as it is; otherwise the duration in
        // milliseconds is read from the file's metadata and formatted.
        if (TextUtils.isEmpty(filePath)) return;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if(!TextUtils.isEmpty(time)){
            long duration = Long.parseLong(time);
            endTimeText.setText(CommonUtil.formatTime(duration).toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_play;
    }

    private void initWaveform() {
        waveformView.setLine_offset(42);
        if (!TextUtils.isEmpty(filePath)) {
            loadSoundFile();
        }
    }

    private void setListeners() {
        playButton.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        shearLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {}

            @Override
            public void onRight2Click(View view) {

            }

            @Override
            public void onRightClick(View view) {
                finish();
            }
        });
    }

    /**
     * 加载音频文件，然后显示音频波格
     */
    private void loadSoundFile() {
        audioFile = new File(filePath);
        loading = true;
        // Decoding runs off the main thread; if create returns null or throws, player stays null
        // and the play button does nothing.
        loadThread = new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.create(audioFile.getAbsolutePath(), null);
                    if (soundFile == null) {
                        return;
                    }
                    player = new AudioPlayer(soundFile);
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Views can only be touched on the UI thread, so the waveform setup is posted
                // there.
                if (loading) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            updateWaveform();
                            waveformView.setVisibility(View.VISIBLE);
                        }
                    };
                    mActivity.runOnUiThread(runnable);
                }
            }
        };
        loadThread.start();
    }

    /**
     * 裁剪音频文件
     */
    private void openCropActivity(final String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(this, AudioCropActivity.class);
            intent.putExtra("was_get_content_intent", false);
            intent.putExtra("filename", filePath);
            startActivityForResult(intent, 2);
        }
    }

    private void updateWaveform() {
        waveformView.setSoundFile(soundFile);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Applies the screen density so the waveform's pixel and millisecond conversions fit the
        // display.
        waveformView.applyDensity(density);
        // Starts in the finished state; updateProgress switches it to 0 while the position is
        // before the end.
        waveformView.setPlayFinish(1);
    }


    /**
     * 开始播放音频文件
     */
    private synchronized void startPlayback(int startPosition) {
        // Does nothing until the loader thread has built the player.
        if (player == null) {
            return;
        }
        // Stops any current playback and its progress loop before starting over.
        if (player.isPlaying()) {
            player.pause();
            progressHandler.removeMessages(progressWhat);
        }

        // onClick always passes 0, so playback always starts from the beginning of the file.
        playOffset = waveformView.pixelsToMillisecs(startPosition);
        totalFrames = waveformView.getMaxMillisecs();

        // On completion, resets the cursor, button, label and stored position so the next press
        // starts fresh.
        player.setPlaybackListener(new AudioPlayer.PlaybackListener() {
            public void onPlaybackComplete() {
                playing = false;
                waveformView.setPlayback(-1);
                updateProgress();
                progressHandler.removeMessages(progressWhat);
                playButton.setImageResource(R.drawable.ic_media_play);
                playLabel.setText("试听");
                playPosition = 0;
            }
        });

        player.seekTo(playOffset);
        player.play();
        Message message = new Message();
        message.what = progressWhat;
        progressHandler.sendMessage(message);
    }

    /**
     * 更新波形播放状态
     */
    private void updateProgress() {
        // Moves the cursor to the pixel for the current millisecond; once the position reaches
        // totalFrames, playback is treated as finished and the player is paused.
        int pos = player.getPlaybackPosition();
        int renderPos = waveformView.millisecsToPixels(pos);
        waveformView.setPlayback(renderPos);
        if (pos >= totalFrames) {
            playPosition = 0;
            playing = false;
            waveformView.setPlayFinish(1);
            progressHandler.removeMessages(progressWhat);
            playButton.setImageResource(R.drawable.ic_media_play);
            playLabel.setText("试听");
            if (player != null && player.isPlaying()) {
                player.pause();
                progressHandler.removeMessages(progressWhat);
            }
        } else {
            waveformView.setPlayFinish(0);
        }
        waveformView.invalidate();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Always reports RESULT_OK with an empty intent, whichever way the screen is left.
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                if (player != null) {
                    // Pausing keeps no position for resuming, because the next press calls
                    // startPlayback(0) again.
                    playing = !playing;
                    if (playing) {
                        startPlayback(0);
                        playButton.setImageResource(R.drawable.ic_media_pause);
                        playLabel.setText("暂停");
                    } else {
                        player.pause();
                        playButton.setImageResource(R.drawable.ic_media_play);
                        playLabel.setText("试听");
                        progressHandler.removeMessages(progressWhat);
                    }
                }
                break;
            case R.id.shearLl:
                openCropActivity(filePath);
                break;
            case R.id.saveLl:
                if (!TextUtils.isEmpty(filePath)) {
                    // Closes the recording screen found by its class name, opens the editor with
                    // request code 0, then closes this screen.
                    Activity activity = ActivityStack.getInstance().findActivityByClassName("com.valleren.zq.activity.AudioActivity");
                    if (activity != null) activity.finish();
                    ActivityNavigator.startEditDynamicRecycler(mActivity, contentId, contentType, 2, filePath, "", 0);
                    finish();
                }
                break;
            case R.id.deleteLl:
                // Deletes the file and closes, and finish still reports RESULT_OK.
                StorageUtils.deleteFile(filePath);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Stops the player only if it is playing or paused, then releases it and clears the
            // field.
            if (player.isPlaying() || player.isPaused()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (player != null) {
            // Pauses playback when the screen leaves the foreground; nothing resumes it
            // automatically.
            if (player.isPlaying() || player.isPaused()) {
                player.pause();
            }
        }
        super.onPause();
    }
}
