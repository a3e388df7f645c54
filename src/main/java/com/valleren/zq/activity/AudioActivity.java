/*
 * Records microphone audio into one fixed MP3 file under the storage root, draws a live waveform
 * and an elapsed-time counter, and then hands the file to a playback, crop or post-editing screen.
 * A single-thread executor ticks every 10 ms and posts to timerHandler, which adds 10 ms to
 * elapsedMillis on the main thread. Pausing or stopping never cancels the executor; it clears
 * timerActive, so ticks stop being posted and the counter freezes. The record button starts a
 * session on the first press and toggles pause after that, with hasRecorded, recording and
 * filePath tracking the session. onStart starts and binds PlayService and stores it in
 * PlayServiceHolder for the play button and onDestroy, while the volume slider follows the music
 * stream.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.audio.play.MediaButtonReceiver;
import com.audio.play.Music;
import com.audio.play.PlayService;
import com.audio.play.PlayServiceHolder;
import com.audio.transcribe.FileUtils;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StorageUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.thread.CustomThreadFactory;
import com.yalantis.wave.RecordingVisualizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 录音activity
 */
public class AudioActivity extends AbsBaseFragmentActivity implements View.OnClickListener {
    private Topbar topbar;
    private GLSurfaceView glSurface;
    private RecordingVisualizer recordingVisualizer;

    private LinearLayout recordLayout;
    private ImageView recordImage;
    private TextView recordText;

    private LinearLayout menuLayout;
    private LinearLayout playLayout;
    private LinearLayout resetLayout;
    private LinearLayout shearLayout;
    private LinearLayout saveLayout;
    private TextView playText;

    private ImageView colorImage;
    private ImageView playImage;
    private SeekBar volumeBar;
    private AudioManager audioManager;

    private CountdownView countdownView;
    private ScheduledExecutorService timerExecutor;
    private com.czt.mp3recorder.MP3Recorder mp3Recorder;
    private AudioServiceConnection serviceConnection;
    protected ComponentName mediaButtonReceiver;


    private long contentId;
    private int contentType;
    /**
     * Every recording is written to this one path, so starting a new session overwrites the
     * previous file.
     */
    private String savePath = StorageUtils.rootPath + "/save/audio.mp3";
    /**
     * Holds an empty string whenever there is no usable recording; play, save, crop and the back
     * dialog all check for that.
     */
    private String filePath = "";
    /**
     * True only between a successful mp3Recorder.start and stopRecording or discardRecording;
     * togglePause and onPause act only while it is set.
     */
    private boolean recording = false;
    private boolean resetPending = false;
    /**
     * Read on the executor thread before each tick is posted; clearing it freezes the counter
     * while the executor keeps running.
     */
    private boolean timerActive = true;
    /**
     * Separates the first press on the record button, which starts recording, from later presses,
     * which toggle pause; resetRecording clears it.
     */
    private boolean hasRecorded = false;
    private long elapsedMillis = 0;

    /**
     * Runs on the main thread, so the counter view can be updated here rather than on the executor
     * thread.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    elapsedMillis += 10;
                    countdownView.updateShow(elapsedMillis);
                    // The exact equality works because the count starts at 0 and only grows by 10,
                    // reaching 600000 (ten minutes) after 60000 ticks; at that point recording
                    // stops, the editor opens with request code 0 and this screen closes.
                    if (elapsedMillis == 10 * 60 * 1000) {
                        stopRecording();
                        ActivityNavigator.startEditDynamicRecycler(mActivity, contentId, contentType, 2, filePath, "", 0);
                        finish();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void initParams(Bundle arg0) {
        super.initParams(arg0);
        // With no arguments, contentId and contentType stay 0 and are still passed on to the next
        // screens.
        if (arg0 != null) {
            contentId = arg0.getLong("id", 0);
            contentType = arg0.getInt("type", 0);
        }
    }

    @Override
    protected void initViews(View view) {
        // Keeps the display on so a long recording is not interrupted by the screen turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        topbar = (Topbar) findViewById(R.id.topbar);
        glSurface = (GLSurfaceView) findViewById(R.id.glsurfaceView);
        // The recorder later receives this visualizer in mp3Recorder.start, which is how the live
        // waveform is fed.
        recordingVisualizer = new RecordingVisualizer(glSurface, ContextCompat.getColor(mActivity, R.color.background), 44100, 1, 16);
        recordingVisualizer.setMaxVolumeDb(120);

        recordLayout = (LinearLayout) findViewById(R.id.recordLl);
        recordImage = (ImageView) findViewById(R.id.recordImg);
        recordText = (TextView) findViewById(R.id.recordTxt);

        menuLayout = (LinearLayout) findViewById(R.id.menuLl);
        playLayout = (LinearLayout) findViewById(R.id.playLl);
        resetLayout = (LinearLayout) findViewById(R.id.resetLl);
        shearLayout = (LinearLayout) findViewById(R.id.shearLl);
        saveLayout = (LinearLayout) findViewById(R.id.saveLl);
        playText = (TextView) findViewById(R.id.playText);

        colorImage = (ImageView) findViewById(R.id.colorImg);
        playImage = (ImageView) findViewById(R.id.playImg);
        volumeBar = (SeekBar) findViewById(R.id.sb_volume);
        countdownView = (CountdownView) findViewById(R.id.countdownView);
        // Sets the slider's range and position from the music stream before its listener is
        // attached.
        initVolume();
        setListeners();
        topbar.setTitle("录音");
        topbar.setSectionsVisible(true, false, false);
        registerMediaButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio;
    }

    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The slider's range equals the stream's index range; for example, a stream maximum of 15
        // gives progress values 0..15, which are written back unchanged as the volume.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void startTimer() {
        // Creates the executor only once per activity; later starts after a pause only set
        // timerActive again.
        if (timerExecutor == null) {
            TimerTask createTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (timerActive) {
                        Message msg = new Message();
                        msg.what = 0;
                        timerHandler.sendMessage(msg);
                    }
                }
            };
            // A daemon thread cannot keep the VM alive on its own.
            ThreadFactory namedThreadFactory = new CustomThreadFactory.Builder()
                    .setNamePattern("audio-pool-%d")
                    .setDaemon(true).build();
            timerExecutor = new ScheduledThreadPoolExecutor(1, namedThreadFactory);
            // Locks the same object that onDestroy locks while shutting the executor down.
            synchronized (timerExecutor) {
                // No initial delay and a 10 ms period, so each tick matches the 10 ms that
                // timerHandler adds to elapsedMillis.
                timerExecutor.scheduleAtFixedRate(createTimerTask, 0, 10, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void setListeners() {
        recordLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        shearLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onRight2Click(View view) {

            }

            @Override
            public void onRightClick(View view) {
                finish();
            }
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int process = seekBar.getProgress();
                // 不显示系统的音量对话框
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, process, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses whatever PlayService is playing, replaces its list with one fixed file
                // through playMusic, and starts playback; it depends on AudioServiceConnection
                // having already filled PlayServiceHolder.
                PlayServiceHolder.get().pause();
                PlayService playService = playMusic("/data/hw_init/version/region_comm/china/media/Pre-loaded/" +
                        "Music/Honor.mp3");
                playService.play();
            }
        });
    }

    /**
     * Starting the service as well as binding to it lets it keep running outside this binding;
     * onStart runs on every return to the screen, so bindPlayService skips binding again.
     */
    private void startServices() {
        startPlayService();
        bindPlayService();
    }

    private void startPlayService() {
        startService(new Intent(this, PlayService.class));
    }

    /**
     * 裁剪音频文件
     */
    private void openCropActivity(final String filePath) {
        // An empty path, meaning nothing has been recorded yet, does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(this, AudioCropActivity.class);
            intent.putExtra("was_get_content_intent", false);
            intent.putExtra("filename", filePath);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results count only when data is present and the result is RESULT_OK.
        if (null != data) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // 1000 is the request code passed to startAudioPlay in onClick; coming back
                    // from playback throws the recording away and resets the screen.
                    case 1000:
                        resetRecording();
                        break;
                    case 1001: //添加动态
                        // 1001 is the save request; the created post and contentType are passed up
                        // to this screen's caller, and then this screen closes.
                        VirtualHomePostInfo postInfo = (VirtualHomePostInfo) data.getSerializableExtra("postInfo");
                        Intent intent = new Intent();
                        intent.putExtra("postInfo", postInfo);
                        intent.putExtra("type", contentType);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        }
    }

    /**
     * Deletes the recorded file and returns every control to its first state, so the next press on
     * the record button starts a new session.
     */
    private void resetRecording() {
        if (!TextUtils.isEmpty(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        filePath = "";
        elapsedMillis = 0;
        hasRecorded = false;
        menuLayout.setVisibility(View.GONE);
        countdownView.allShowZero();
        recordImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_record_start));
        playText.setText("");
        recordText.setText("开始录音");

        if (resetPending) {
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when time has been counted and a file exists; confirming
        // deletes the file before closing.
        if (elapsedMillis > 0 && !TextUtils.isEmpty(filePath)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.record_audio_exit_dialog_message)
                    .setNegativeButton(R.string.record_camera_cancel_dialog_no, null)
                    .setPositiveButton(R.string.record_camera_cancel_dialog_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    FileUtils.deleteFile(filePath);
                                    finish();
                                }
                            })
                    .setCancelable(false)
                    .show();
        } else {
            finish();
        }
    }

    private void bindPlayService() {
        // Makes the bind happen only once, even though onStart calls it on every start.
        if (serviceConnection != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        serviceConnection = new AudioServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerMediaButton() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getPackageName(),
                MediaButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recordLl:
                // After the first press, presses below 600010 ms toggle pause; the timer handler
                // already finishes the screen at exactly 600000 ms, so the stop branch is rarely
                // reached.
                if (!hasRecorded) {
                    startRecording();
                } else {
                    if (elapsedMillis < 10 * 60 * 1000 + 10) {
                        togglePause();
                    } else {
                        stopRecording();
                    }
                }
                break;
            case R.id.playLl:
                // Stops the recorder so the file is complete before its path goes to the playback
                // screen, whose result arrives under request code 1000.
                if (!TextUtils.isEmpty(filePath)) {
                    stopRecording();
                    ActivityNavigator.startAudioPlay(mActivity, contentId, contentType, filePath, 1000);
                }
                break;
            case R.id.resetLl:
                // Stops the recorder before resetRecording deletes the file it was writing.
                stopRecording();
                resetRecording();
                break;
            case R.id.shearLl:
                openCropActivity(filePath);
                break;
            case R.id.saveLl:
                if (!TextUtils.isEmpty(filePath)) {
                    // Opens the editor with request 1001; onActivityResult handles the post it
                    // returns.
                    ActivityNavigator.startEditDynamicRecycler(mActivity, contentId, contentType, 2, filePath, "", 1001);
                }
                break;
        }
    }

    private void startRecording() {
        hasRecorded = true;
        filePath = StorageUtils.rootPath + "/save/";
        File file = new File(filePath);
        // Goes on only if the save directory exists or can be created; otherwise nothing starts
        // and filePath keeps the directory path.
        if (file.exists() || file.mkdirs()) {
            filePath = savePath;
            mp3Recorder = new com.czt.mp3recorder.MP3Recorder(new File(filePath));
            // When the recorder posts a message whose what is 22, the session is discarded, which
            // deletes the file and freezes the timer.
            mp3Recorder.setErrorHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 22) {
                        discardRecording();
                    }
                }
            });
            try {
                // The timer is started just before the recorder; if start throws an IOException,
                // discardRecording clears timerActive again and the method returns before
                // recording is set.
                timerActive = true;
                startTimer();
                mp3Recorder.start(recordingVisualizer);
            } catch (IOException e) {
                e.printStackTrace();
                discardRecording();
                return;
            }
            recording = true;
            recordText.setText("正在录音");
        }
    }

    private void stopRecording() {
        timerActive = false;
        if (mp3Recorder != null && mp3Recorder.isRecording()) {
            // Clears the recorder's pause flag before stopping it.
            mp3Recorder.setPause(false);
            mp3Recorder.stop();
        }
        recording = false;
    }

    private void discardRecording() {
        // Clears filePath so play, save, crop and back all act as if nothing was recorded;
        // hasRecorded stays true.
        timerActive = false;
        recording = false;
        FileUtils.deleteFile(filePath);
        filePath = "";
        if (mp3Recorder != null && mp3Recorder.isRecording()) {
            mp3Recorder.stop();
        }
    }

    /**
     * 暂停与继续录音
     */
    private void togglePause() {
        // Pausing shows the menu (play, reset, crop, save) and freezes the counter; resuming hides
        // the menu and lets ticks through again.
        if (recording) {
            if (mp3Recorder.isPause()) {
                timerActive = true;
                mp3Recorder.setPause(false);
                recordText.setText("正在录音");
                menuLayout.setVisibility(View.GONE);
                recordImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_record_start));
            } else {
                timerActive = false;
                mp3Recorder.setPause(true);
                recordImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_record_pause));
                menuLayout.setVisibility(View.VISIBLE);
                recordText.setText("录音已暂停");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the recorder, shuts down the executor and drops queued ticks so no late message
        // updates the counter, then unregisters the receivers and unbinds and stops the player
        // service.
        if (null != mp3Recorder) {
            mp3Recorder.stop();
        }

        if (timerExecutor != null) {
            synchronized (timerExecutor) {
                if (!timerExecutor.isShutdown()) {
                    timerExecutor.shutdown();
                    // Cleared inside the lock so that a later startTimer call would build a new
                    // executor.
                    timerExecutor = null;
                }
            }
        }
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
        }

        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
        }

        if (mediaButtonReceiver != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
        // The service stored by AudioServiceConnection has its listener cleared and is stopped.
        PlayService playService = PlayServiceHolder.get();
        if (playService != null) {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            playService.setOnPlayerEventListener(null);
            playService.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        glSurface.onPause();
        if (recording) {
            // Clearing the pause flag first makes togglePause take its pause branch, so leaving
            // the screen always pauses the session and shows the menu.
            mp3Recorder.setPause(false);
            togglePause();
        }
        if (resetPending) {
        }
    }

    /**
     * Moves the slider when the music volume changes outside the slider, for example through the
     * hardware volume keys.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
        glSurface.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts and binds PlayService each time the screen becomes visible.
        startServices();
    }

    private class AudioServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the bound service globally, where the play button and onDestroy read it.
            PlayServiceHolder.set(((PlayService.PlayBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Replaces the service's list with one Music entry (id 0, the given path) and returns the
     * service; the caller must call play itself.
     */
    protected PlayService playMusic(String path) {
        PlayService playService = PlayServiceHolder.get();
        ArrayList<Music> musicList = new ArrayList<>();
        Music music = new Music();
        music.setId(0L);
        music.setPath(path);
        musicList.add(music);
        playService.setMusicList(musicList);
        return playService;
    }
}
