/*
 * Plays one video with a cover image and title, and can play it after a shared-element enter
 * transition. The url, img_url, title and TRANSITION extras are read in initParams. initPlayer
 * uses them, so initParams must run before initViews, which finds the player and calls initPlayer.
 * initPlayer ends in startPlayback, which either plays at once or waits for the transition to end.
 * orientationUtils is shared by the fullscreen button, onBackPressed and onDestroy.
 */
package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import com.statusbar.util.StatusBarUtil;
import com.shuyu.gsyvideoplayer.listener.OnTransitionListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.view.video.SampleVideo;
import com.valleren.zq.view.video.VideoDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放详情页
 */
public class MediaPlayerActivity extends AbsBaseFragmentActivity {

    /**
     * Set in initViews and used by every later callback, so onPause and onBackPressed assume
     * initViews has already run.
     */
    private SampleVideo player;
    private OrientationUtils orientationUtils;
    /**
     * Set from the TRANSITION extra. Together with API 21 or higher, it picks the animated entry
     * and the plain super back path.
     */
    private boolean isTransition;
    private Transition transition;
    private String videoUrl;
    private String imgUrl;
    private String title;
    /**
     * Passed as the second argument of setUpDefinitions. It turns false only when
     * ImageUrls.isLocalFile reports the url as a local file.
     */
    private boolean isPlayable = true;

    //初始化播放器
    private void initPlayer() {
        // Both definitions point at the same videoUrl, so the two labels offer the same source.
        VideoDefinition definition = new VideoDefinition("普通", videoUrl);
        VideoDefinition definition2 = new VideoDefinition("清晰", videoUrl);
        List<VideoDefinition> definitionList = new ArrayList<>();
        definitionList.add(definition);
        definitionList.add(definition2);
        player.setUpDefinitions(definitionList, isPlayable, "");
        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover loads into a fresh ImageView, which is then handed to the player as its
        // thumbnail.
        ImageLoader.getInstance().display(context, imageView, ImageUrls.resolveUrl(imgUrl));
        player.setThumbImageView(imageView);
        //增加title
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getTitleTextView().setText(title);
        //设置返回键
        player.getBackButton().setVisibility(View.VISIBLE);
        //设置旋转
        orientationUtils = new OrientationUtils(this, player);
        //设置全屏按键功能
        player.getFullscreenButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // orientationUtils flips the orientation here. onBackPressed later reads
                        // the same object's screen type to undo it.
                        orientationUtils.resolveByClick();
                    }
                }
        );
        //关闭自动旋转
        player.setRotateViewAuto(false);
        // Auto rotation is off on both the player and orientationUtils, so orientation changes
        // only through the fullscreen button.
        orientationUtils.setEnable(false);
        //设置触摸显示
        player.setIsTouchWiget(true);
        //设置返回按键功能
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Called last because it may start playback at once, after the definitions, thumbnail and
        // listeners are in place.
        startPlayback();
    }

    private void startPlayback() {
        //开启动画,增加transition名字
        if (isTransition && Build.VERSION.SDK_INT >= 21) {
            // Entry is held so the transition name and end listener are set before the
            // shared-element animation runs. Playback then starts in onTransitionEnd rather than
            // here.
            postponeEnterTransition();
            ViewCompat.setTransitionName(player, "IMG_TRANSITION");
            setupSharedTransition();
            startPostponedEnterTransition();
        } else {
            //不开启动画则直接播放
            player.startPlayLogic();
        }
    }

    /**
     * Returns true only when a shared-element enter transition exists and a listener was attached
     * to it.
     */
    @TargetApi(21)
    private boolean setupSharedTransition() {
        //设置动画监听只是为了延时播放的作用
        transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new OnTransitionListener() {

                @Override
                public void onTransitionEnd(Transition transition) {
                    super.onTransitionEnd(transition);
                    player.startPlayLogic();
                    // Removing itself keeps the listener one-shot, so later end events on the same
                    // Transition do not restart playback.
                    transition.removeListener(this);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        if (params != null) {
            isTransition = params.getBoolean("TRANSITION", false);
            videoUrl = params.getString("url");
            if (ImageUrls.isLocalFile(videoUrl)) {
                isPlayable = false;
            }
            // An empty or missing url closes the activity.
            if (TextUtils.isEmpty(videoUrl)) {
                finish();
            }
            imgUrl = params.getString("img_url");
            title = params.getString("title");
        }
    }

    @Override
    protected void initViews(View parentView) {
        player = (SampleVideo) findViewById(R.id.video_player);
        initPlayer();
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play;
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            player.getFullscreenButton().performClick();
            return;
        }
        //释放所有
        player.setStandardVideoAllCallBack(null);
        // Releases every player instance through the library's static call, after the player's
        // callback was cleared.
        GSYVideoPlayer.releaseAllVideos();
        if (isTransition && Build.VERSION.SDK_INT >= 21) {
            //只有在5.0以上才支持
            MediaPlayerActivity.super.onBackPressed();
        } else {
            // Without the transition path, finishing waits 500 ms and then applies fade in and
            // fade out animations.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerActivity.this.finish();
                    MediaPlayerActivity.this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }, 500);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // orientationUtils is only set once initPlayer has run.
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
