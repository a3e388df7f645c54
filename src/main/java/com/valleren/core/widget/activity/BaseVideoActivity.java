/*
 * Video player page built on AbsBaseFragmentActivity. It takes a theme and a video source from the
 * intent extras Key_theme and Key_video_src, turns the source into a URI and plays it in the
 * layout's VideoView with a MediaController. The progress bar is hidden once the player is
 * prepared, and a playback error shows a dialog whose button closes the page.
 */
package com.valleren.core.widget.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.valleren.core.AppResources;
import com.valleren.util.ImageUrls;

/**
 * 基础视频播放类
 */
public class BaseVideoActivity extends AbsBaseFragmentActivity {

    protected VideoView videoView;
    protected String videoUrl;

    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate inflates the video layout, so the window and views
        // take it; the views looked up below exist only after super.onCreate.
        applyTheme(getIntent());
        super.onCreate(savedInstanceState);

        // These steps need the views that super.onCreate set up and must keep this order: the
        // source is read before initVideoView builds the URI, and videoView is assigned before
        // listeners are attached and playback starts.
        Intent intent = getIntent();
        parseIntent(intent);
        initProgressBar();
        readVideoSrc(intent);
        videoView = initVideoView();
        initPlayerListeners();
        startPlayback();
    }

    protected void applyTheme(Intent intent) {
        // Without a Key_theme extra, the platform's black full-screen theme without a title bar is
        // used.
        int theme = intent.getIntExtra(
                "Key_theme",
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setTheme(theme);
    }

    protected void parseIntent(Intent intent) {
    }


    //可重写此方法定制播放出错和准备完成的处理
    protected void initPlayerListeners() {
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Type 99 makes the confirm button finish the page; returning true marks the error
                // as handled, so VideoView neither shows its own error handling nor reports
                // completion.
                showMessageDialog("提示信息", "抱歉！播放视频时遇到错误...", 99);
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // isShown also requires visible parents, so a bar that is already hidden is left
                // alone.
                if (progressBar != null && progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void startPlayback() {
        videoView.start();
        videoView.requestFocus();
    }

    protected void readVideoSrc(Intent intent) {
        try {
            // Any exception is swallowed; without the extra, videoUrl is null.
            videoUrl = intent.getStringExtra("Key_video_src");
        } catch (Exception e) {

        }
    }


    protected VideoView initVideoView() {
        Uri uri;
        if (ImageUrls.isLocalFile(videoUrl) && !videoUrl.startsWith("file://")) {
            videoUrl = "file://" + videoUrl;
        } else if (!ImageUrls.isLocalFile(videoUrl)) {
            videoUrl = ImageUrls.resolveUrl(videoUrl);
        }
        uri = Uri.parse(videoUrl);
        VideoView videoView = (VideoView) findViewById(AppResources.Id.video_view);
        // The MediaController supplies the on-screen play, pause and seek controls.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        return videoView;
    }

    protected void initProgressBar() {
        progressBar = (ProgressBar) findViewById(AppResources.Id.video_progress_bar);
    }


    @Override
    protected void initViews(View root) {

    }

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.default_video_view_layout;
    }


    // messageType 为 0 时仅显示确定按钮，为 99 时点击确定后关闭页面
    protected void showMessageDialog(String title, String msg, int messageType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        if (messageType == 0) {
            builder.setPositiveButton("确定", null);
        } else if (messageType == 99) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        Dialog dialog = builder.create();
        // Neither outside touches nor back dismiss the dialog, so it closes only through its
        // button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }


}
