/*
 * Shows two seek bars counting tenths of a second across the file's length. The audio loads with
 * SoundFile on a background thread, and saving is enabled only after the load succeeds. Saving
 * writes the chosen span to a crop_ file beside the original, deletes the original, then renames
 * the crop file onto its name, all off the main thread. Each background result is posted through a
 * main-looper Handler before any view is touched.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.audio.crop.soundfile.SoundFile;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;

import java.io.File;

/**
 * Cuts a recorded audio file (filename) down to the part between a start and an end mark. Saving
 * replaces the file with that part, so the screen that opened it goes on with the shorter audio;
 * the path also goes back as filename.
 */
public class AudioCropActivity extends AbsBaseFragmentActivity {

    private String filename;
    private SoundFile soundFile;
    private float durationSeconds;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeView;
    private Button saveButton;

    @Override
    protected void initParams(Bundle bundle) {
        filename = getIntent().getStringExtra("filename");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.addBack(this, layout, "剪辑");

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        rangeView = new TextView(this);
        rangeView.setText("正在读取音频…");
        body.addView(rangeView);
        TextView startLabel = new TextView(this);
        startLabel.setText("开始");
        body.addView(startLabel);
        startBar = new SeekBar(this);
        body.addView(startBar);
        TextView endLabel = new TextView(this);
        endLabel.setText("结束");
        body.addView(endLabel);
        endBar = new SeekBar(this);
        body.addView(endBar);
        saveButton = new Button(this);
        saveButton.setText("保存");
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        body.addView(saveButton);
        layout.addView(body);
        setContentView(layout);

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps start no later than end: when the moved bar passes the other, the other
                // bar is set to the same value. That setProgress fires this listener again, but
                // the bars are now equal, so it only refreshes the text.
                if (startBar.getProgress() > endBar.getProgress()) {
                    if (seekBar == startBar) {
                        endBar.setProgress(progress);
                    } else {
                        startBar.setProgress(progress);
                    }
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        loadFile();
    }

    private void loadFile() {
        // Main-looper handler so the load result is applied to the views on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        runInBackground(new Runnable() {
            @Override
            public void run() {
                SoundFile file = null;
                try {
                    // Any exception leaves file null, which the UI step treats as unreadable.
                    file = SoundFile.create(filename, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final SoundFile loaded = file;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing result or a zero sample rate closes the screen, which also
                        // keeps the division below from dividing by zero.
                        if (loaded == null || loaded.getSampleRate() == 0) {
                            showToast("无法读取音频文件");
                            finish();
                            return;
                        }
                        soundFile = loaded;
                        // Seconds are frames divided by sample rate: 441000 frames at 44100 Hz is
                        // 10.0 s, so tenths is 100. The cast drops anything under a tenth, so
                        // 10.37 s gives 103.
                        durationSeconds = (float) loaded.getNumFrames() / loaded.getSampleRate();
                        int tenths = (int) (durationSeconds * 10);
                        startBar.setMax(tenths);
                        endBar.setMax(tenths);
                        startBar.setProgress(0);
                        // Starts with the whole file selected.
                        endBar.setProgress(tenths);
                        // Enabled only here, so save() never runs while soundFile is still null.
                        saveButton.setEnabled(true);
                        showRange();
                    }
                });
            }
        });
    }

    private void showRange() {
        // Progress is shown in seconds: 25 shows as 2.5.
        rangeView.setText(String.format("%.1f 秒 - %.1f 秒", startBar.getProgress() / 10f, endBar.getProgress() / 10f));
    }

    private void save() {
        // Tenths become seconds, the same unit durationSeconds uses.
        final float start = startBar.getProgress() / 10f;
        final float end = endBar.getProgress() / 10f;
        // Spans under one second are refused with nothing written: start 3.0 and end 3.9 gives 0.9
        // and a toast.
        if (end - start < 1f) {
            showToast("剪辑后的音频不能少于1秒");
            return;
        }
        showWaiting();
        final Handler handler = new Handler(Looper.getMainLooper());
        runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                File original = new File(filename);
                // Placed in the original's directory, so renameTo stays within one directory.
                File temp = new File(original.getParentFile(), "crop_" + original.getName());
                try {
                    soundFile.writeFile(temp, start, end);
                    // Evaluated left to right. An empty temp file stops before the original is
                    // touched; otherwise the original is deleted before the rename. If either the
                    // delete or the rename fails, ok stays false.
                    ok = temp.length() > 0 && (!original.exists() || original.delete()) && temp.renameTo(original);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean saved = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialogIfShown();
                        if (!saved) {
                            showToast("剪辑失败");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("filename", filename);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }
}
