/* Small replacement for GSYVideoPlayer's GSYVideoPlayer view: only the members this app calls.
   A video view over a TextureView, played by the MediaPlayer that GSYVideoManager owns, with a top bar
   (back, title), a bottom bar (play/pause, times, seek bar, fullscreen), drag-to-seek and an in-window
   fullscreen mode. */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.SampleListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.IOException;

public class GSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSE = 3;
    protected static final int STATE_COMPLETE = 4;
    protected static final int STATE_ERROR = 5;

    /** The player shown fullscreen at the moment, if any. */
    private static GSYVideoPlayer fullscreenPlayer;

    protected String url;
    protected String title;
    protected int state = STATE_NORMAL;
    protected SampleListener callBack;

    private boolean touchWidget;
    private boolean rotateViewAuto = true;
    private boolean lockLand;
    private boolean showFullAnimation = true;
    private boolean needLockFull;
    private float seekRatio = 1;

    private final TextureView textureView;
    protected final FrameLayout thumbContainer;
    private final ImageView centerStartButton;
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView startButton;
    private final TextView currentTimeTextView;
    private final SeekBar seekBar;
    private final TextView totalTimeTextView;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private boolean locked;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (state == STATE_PLAYING) {
                handler.postDelayed(this, 500);
            }
        }
    };

    private boolean fullscreen;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalOrientation;

    private float downX;
    private int downPosition;
    private boolean seeking;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        centerStartButton = new ImageView(context);
        centerStartButton.setImageResource(android.R.drawable.ic_media_play);
        addView(centerStartButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x66000000);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setVisibility(GONE);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine();
        topBar.addView(backButton);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        currentTimeTextView = new TextView(context);
        currentTimeTextView.setTextColor(Color.WHITE);
        currentTimeTextView.setText(CommonUtil.stringForTime(0));
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        totalTimeTextView = new TextView(context);
        totalTimeTextView.setTextColor(Color.WHITE);
        totalTimeTextView.setText(CommonUtil.stringForTime(0));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        bottomBar.addView(startButton);
        bottomBar.addView(currentTimeTextView);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(totalTimeTextView);
        bottomBar.addView(fullscreenButton);
        addView(bottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        lockButton = new ImageView(context);
        lockButton.setImageResource(android.R.drawable.ic_lock_lock);
        lockButton.setVisibility(GONE);
        addView(lockButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));

        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        };
        startButton.setOnClickListener(toggle);
        centerStartButton.setOnClickListener(toggle);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) {
                    exitWindowFullscreen();
                } else {
                    startWindowFullscreen(getContext(), false, false);
                }
            }
        });
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                lockButton.setImageResource(locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
                setControlsVisible(!locked);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                MediaPlayer mp = ownPlayer();
                if (mp != null && (state == STATE_PLAYING || state == STATE_PAUSE)) {
                    mp.seekTo((int) ((long) bar.getProgress() * mp.getDuration() / 1000));
                }
            }
        });
    }

    /**
     * The cacheWithPlay argument is ignored in this stub, so nothing is cached while the video
     * plays. In GSYVideoPlayer, true plays the video through a cache that stores it as it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (url == null || url.length() == 0) {
            return false;
        }
        this.url = url;
        this.title = title;
        titleTextView.setText(title);
        state = STATE_NORMAL;
        updateStartIcons();
        return true;
    }

    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        try {
            state = STATE_PREPARING;
            GSYVideoManager.instance().prepare(getContext(), url, this);
            if (textureView.isAvailable()) {
                GSYVideoManager.instance().setDisplay(new Surface(textureView.getSurfaceTexture()));
            }
        } catch (IOException e) {
            onError();
        }
    }

    private MediaPlayer ownPlayer() {
        GSYVideoManager manager = GSYVideoManager.instance();
        return manager.getOwner() == this ? manager.getMediaPlayer() : null;
    }

    private void clickStart() {
        MediaPlayer mp = ownPlayer();
        switch (state) {
            case STATE_PLAYING:
                if (mp != null) {
                    mp.pause();
                }
                state = STATE_PAUSE;
                break;
            case STATE_PAUSE:
                if (mp != null) {
                    mp.start();
                    state = STATE_PLAYING;
                    handler.post(progressTask);
                } else {
                    startPlayLogic();
                }
                break;
            case STATE_PREPARING:
                break;
            default:
                startPlayLogic();
                break;
        }
        updateStartIcons();
    }

    /** Called by GSYVideoManager once the MediaPlayer is ready. */
    public void onPrepared() {
        MediaPlayer mp = ownPlayer();
        if (mp == null) {
            return;
        }
        mp.start();
        state = STATE_PLAYING;
        thumbContainer.setVisibility(GONE);
        totalTimeTextView.setText(CommonUtil.stringForTime(mp.getDuration()));
        updateStartIcons();
        handler.post(progressTask);
        if (callBack != null) {
            callBack.onPrepared(url, title, this);
        }
    }

    /** Called by GSYVideoManager when playback reached the end. */
    public void onAutoCompletion() {
        state = STATE_COMPLETE;
        updateProgress();
        thumbContainer.setVisibility(VISIBLE);
        updateStartIcons();
    }

    /** Called by GSYVideoManager when the file cannot be played. */
    public void onError() {
        state = STATE_ERROR;
        thumbContainer.setVisibility(VISIBLE);
        updateStartIcons();
    }

    /** Called by GSYVideoManager when another view took over the MediaPlayer, or it was released. */
    public void onReleased() {
        handler.removeCallbacks(progressTask);
        state = STATE_NORMAL;
        thumbContainer.setVisibility(VISIBLE);
        updateStartIcons();
    }

    public void onVideoPause() {
        MediaPlayer mp = ownPlayer();
        if (state == STATE_PLAYING && mp != null) {
            mp.pause();
            state = STATE_PAUSE;
            updateStartIcons();
        }
    }

    public static void releaseAllVideos() {
        if (fullscreenPlayer != null) {
            fullscreenPlayer.exitWindowFullscreen();
        }
        GSYVideoManager.instance().releaseMediaPlayer();
    }

    private void updateStartIcons() {
        int icon = state == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        startButton.setImageResource(icon);
        centerStartButton.setImageResource(icon);
        centerStartButton.setVisibility(state == STATE_PLAYING || state == STATE_PREPARING ? GONE : VISIBLE);
    }

    private void updateProgress() {
        MediaPlayer mp = ownPlayer();
        if (mp == null || seeking) {
            return;
        }
        int duration = mp.getDuration();
        int position = state == STATE_COMPLETE ? duration : mp.getCurrentPosition();
        currentTimeTextView.setText(CommonUtil.stringForTime(position));
        if (duration > 0) {
            seekBar.setProgress((int) ((long) position * 1000 / duration));
        }
    }

    private void setControlsVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return true;
        }
        MediaPlayer mp = ownPlayer();
        // In this stub, only a horizontal drag does anything, and it seeks. GSYVideoPlayer, when
        // touch widgets are on, also changes brightness and volume by vertical drags.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = mp != null && (state == STATE_PLAYING || state == STATE_PAUSE) ? mp.getCurrentPosition() : -1;
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (touchWidget && downPosition >= 0 && mp != null && Math.abs(dx) > getWidth() / 20f) {
                    // A drag across the whole width seeks over the whole video, scaled by the seek ratio.
                    int duration = mp.getDuration();
                    int target = downPosition + (int) (dx / getWidth() * duration / seekRatio);
                    mp.seekTo(Math.max(0, Math.min(duration, target)));
                    updateProgress();
                } else {
                    setControlsVisible(bottomBar.getVisibility() != VISIBLE);
                }
                return true;
            default:
                return true;
        }
    }

    public void setIsTouchWiget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public void setSeekRatio(float seekRatio) {
        if (seekRatio > 0) {
            this.seekRatio = seekRatio;
        }
    }

    public void setStandardVideoAllCallBack(SampleListener callBack) {
        this.callBack = callBack;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTotalTimeTextView() {
        return totalTimeTextView;
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreen;
    }

    protected static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Moves this view over the whole window; hides the status bar unless statusBar is true. */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar argument is ignored in this stub. In GSYVideoPlayer it asks for the action
        // bar to be hidden as well.
        Activity activity = activityOf(context);
        if (activity == null || fullscreen || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        normalParent.removeView(this);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (lockLand) {
            activity.setRequestedOrientation(rotateViewAuto ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (showFullAnimation) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            startAnimation(fade);
        }
        lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        fullscreen = true;
        fullscreenPlayer = this;
        if (callBack != null) {
            callBack.onEnterFullscreen(url, title, this);
        }
    }

    protected void exitWindowFullscreen() {
        if (!fullscreen) {
            return;
        }
        Activity activity = activityOf(getContext());
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(normalOrientation);
        }
        locked = false;
        setControlsVisible(true);
        lockButton.setVisibility(GONE);
        fullscreen = false;
        fullscreenPlayer = null;
        if (callBack != null) {
            callBack.onQuitFullscreen(url, title, this);
        }
    }

    /** Leaves fullscreen if a player of this activity is fullscreen; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        GSYVideoPlayer player = fullscreenPlayer;
        if (player != null && activityOf(player.getContext()) == activityOf(context)) {
            player.exitWindowFullscreen();
            return true;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (GSYVideoManager.instance().getOwner() == this) {
            GSYVideoManager.instance().setDisplay(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (GSYVideoManager.instance().getOwner() == this) {
            GSYVideoManager.instance().setDisplay(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
