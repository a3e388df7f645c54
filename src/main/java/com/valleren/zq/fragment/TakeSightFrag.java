/*
 * Records a short video while a button is held, using a camera preview on a SurfaceView, and hands
 * the saved file's path back to the hosting activity. A press starts a MediaRecorder writing a
 * timestamped mp4 under StorageUtils.rootDir/save. Releasing the button, or the 15 s timer running
 * out, stops the recorder and registers the clip in MediaStore; clips held for 3 s or less are
 * deleted. The camera field is opened and released by tasks posted to one handler, so those tasks
 * run in posting order. The recording and hasRecorded flags decide what the take button does.
 * Pinch zoom, tap-to-focus, a flash cycle, camera switching, playback on the same surface and a
 * thumbnail of saved videos sit around that flow.
 */
package com.valleren.zq.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.util.stickercamera.CameraCompat;
import com.valleren.plugin.util.stickercamera.CameraGrid;
import com.valleren.plugin.widget.view.selectphoto.entity.VideoBean;
import com.valleren.plugin.widget.view.selectphoto.media.VideoScanner;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.view.ProgressView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The take button has three states. When idle, a press records. While recording is true, releasing
 * it stops the recorder. When hasRecorded is true, any touch returns the clip and closes the
 * activity.
 */
public class TakeSightFrag extends AbsBaseFragment {
	private static String LOG_TAG = TakeSightFrag.class.getSimpleName();
	private Button takeButton;
	private SurfaceView surfaceView;
	private ImageView flashButton;
	private ImageView changeButton;
	private ImageView backButton;
	private ImageView playButton;
	private View focusIndex;
	private ProgressView progressView;
	private CircularImage logoImage;
	private View panelTakePhoto;
	private CameraGrid maskingGrid;
	/**
	 * Last single-finger down position on the preview, read later by the preview's click listener
	 * to place the focus area and indicator.
	 */
	private float touchX, touchY;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private File videoFile;
	private String saveDir;
	private String fileName;
	/**
	 * Whole seconds elapsed, written by the timer's ticks and set to 15 when it finishes.
	 */
	private int recordSeconds;

	/**
	 * 15000 ms caps the timer, the recorder's own duration limit and the progress view's total.
	 */
	private int maxDuration = 15 * 1000;
	/**
	 * 3000 ms; a press must last strictly longer than this to keep the clip, so exactly 3000 ms is
	 * deleted.
	 */
	private int minDuration = 3 * 1000;
	/**
	 * 1024 * 1024 = 1,048,576 bytes, passed to the recorder as its file size limit.
	 */
	private long maxFileSize = 1024l * 1024;
	/**
	 * True only between a successful recorder.start() and addVideoToMediaStore releasing the
	 * recorder.
	 */
	private boolean recording;
	/**
	 * 1 while one finger is down or after any finger lifts, 2 once two fingers are more than 10 px
	 * apart (pinch zoom).
	 */
	private int touchMode;
	/**
	 * Spacing measured when the second finger went down; it is the fixed baseline for every zoom
	 * step during that pinch.
	 */
	private double lastFingerSpacing;
	/**
	 * Set once a clip is registered in MediaStore. Cleared by the back button and by
	 * deleteTooShortVideo.
	 */
	private boolean hasRecorded;
	/**
	 * Shared by applyCameraParameters, focusAt and setFocusArea; setFocusArea edits whatever
	 * focusAt just loaded before focusAt applies it.
	 */
	private Camera.Parameters parameters = null;
	/**
	 * Null whenever no camera is held. Opened by openCameraIfNeeded or switchCameraTo, released by
	 * releaseCamera or the surface callback.
	 */
	public Camera camera = null;
	/**
	 * Index cycled by switchCamera modulo the camera count; openCameraIfNeeded opens the default
	 * camera without reading it.
	 */
	private int cameraId = 0;
	public CameraCompat cameraHelper;
	private VideoScanner videoLoader;
	/**
	 * Filled by loadSavedVideos on the handler's thread; its last element supplies the thumbnail.
	 */
	private ArrayList<VideoBean> videos = new ArrayList<VideoBean>();

	/**
	 * Camera opening, camera release and UI updates from background threads are all posted here,
	 * so their relative order follows posting order.
	 */
	private Handler handler = new Handler();

	/**
	 * Counts down maxDuration in 1 s ticks. It starts on press and is cancelled on release, so
	 * onFinish only runs when the button is still held after 15 s.
	 */
	private CountDownTimer timer = new CountDownTimer(maxDuration, 1000) {
		@Override
		public void onFinish() {
			finishRecording();
			recordSeconds = maxDuration / 1000;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: millisUntilFinished 11800 gives (15000 - 11800) / 1000 = 3 seconds.
			recordSeconds = (int) ((maxDuration - millisUntilFinished) / 1000);
		}
	};

	/**
	 * Arguments are an empty bundle; nothing is read from them.
	 */
	public static TakeSightFrag newInstance() {
		Bundle args = new Bundle();
		TakeSightFrag fragment = new TakeSightFrag();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	/**
	 * Scans rootDir/save on a new thread. If the directory is absent nothing is posted, so the
	 * thumbnail keeps its current visibility.
	 */
	private void loadSavedVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(StorageUtils.rootDir + "/save");
					if (file.exists()) {
						// Runs off the main thread. The list is updated and the thumbnail loaded
						// on the handler's thread.
						final ArrayList<VideoBean> found = new ArrayList<VideoBean>();
						found.addAll(videoLoader.scanVideos(file));
						handler.post(new Runnable() {
							@Override
							public void run() {
								// addAll appends, so callers clear both videos and the scanner
								// before rescanning, as the take button's idle-release branch
								// does.
								videos.addAll(found);
								if (videos.size() > 0) {
									logoImage.setVisibility(View.VISIBLE);
									// Show the newest saved video as the thumbnail
									Glide.with((Activity) mActivity)
											.load(Uri.fromFile(new File(videos.get(videos.size() - 1).getPath())))
											.error(R.drawable.default_image_load).into(logoImage);
								} else {
									logoImage.setVisibility(View.GONE);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Wall-clock time of the take button's down event; subtracting it at release gives the held
	 * duration.
	 */
	long pressStartTime = 0;
	/**
	 * Accumulated zoom index, kept within 0..getMaxZoom() by zoom().
	 */
	int zoomLevel = 0;

	/**
	 * Needs the views, cameraHelper and videoLoader that initView sets up before calling it.
	 */
	private void initListeners() {
		takeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				// Once a clip is kept, every touch event, down, move or up, returns its path with
				// type 2 and finishes the activity.
				if (hasRecorded) {
					Intent intent = new Intent();
					intent.putExtra("type", 2);
					intent.putExtra("back_with_sight", getVideoPath());
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				} else {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pressStartTime = System.currentTimeMillis();

						// If starting fails, the timer is cancelled and the normal stop path runs
						// before the error toast is shown.
						if (startRecording()) {
							timer.start();
							progressView.clear();
							progressView.setCurrentState(ProgressView.State.START);
						} else {
							timer.cancel();
							finishRecording();
							Toast.makeText(getActivity(), "Some error in Camera !!",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Reached with recording false when no recorder started on the down event.
						// If the 15 s timer already stopped and registered the clip, hasRecorded
						// is true, and this release goes to the branch above instead.
						if (recording) {
							timer.cancel();
							finishRecording();
							progressView.setCurrentState(ProgressView.State.PAUSE);
							// Example: a 4200 ms hold is over 3000, so the clip is kept and the
							// progress bar shows 4200 of 15000; a 2500 ms hold is deleted.
							int duration = (int) (System.currentTimeMillis() - pressStartTime);
							if (duration > minDuration) {
								progressView.setProgress(duration);
								backButton.setVisibility(View.VISIBLE);
								logoImage.setVisibility(View.GONE);
								playButton.setVisibility(View.VISIBLE);
								takeButton.setBackgroundDrawable(mActivity.getResources()
										.getDrawable(R.drawable.btn_take_photo2_done));
							} else {
								deleteTooShortVideo();
							}
						} else {
							backButton.setVisibility(View.INVISIBLE);
							videoLoader.clear();
							videos.clear();
							loadSavedVideos();
							playButton.setVisibility(View.INVISIBLE);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Only move events are consumed here; down and up return false.
						handled = true;
						break;
					default:
						break;
					}
				}
				return handled;
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果摄像机被关闭了，重新打开
				openCameraIfNeeded();
				// Clearing the flag makes the next press record again; the previously kept file
				// stays on disk.
				hasRecorded = false;
				progressView.clear();
				takeButton.setBackgroundDrawable(mActivity.getResources().getDrawable(
						R.drawable.btn_take_photo2));

				backButton.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.INVISIBLE);
				logoImage.setVisibility(View.VISIBLE);

			}
		});

		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videos.size() != 0) {
					// Request code 1001 is matched in onActivityResult, which forwards the chosen
					// video.
					ActivityNavigator.startVideoList(mActivity, 1001);
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playRecordedVideo();
			}
		});
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateFlashMode(camera);
			}
		});

		boolean hasBackCamera = false;
		try {
			// True only when both a front and a back camera exist. Any exception from the helper
			// leaves it false and hides the switch button.
			hasBackCamera = cameraHelper.hasFrontCamera() && cameraHelper.hasBackCamera();
		} catch (Exception e) {
		}
		if (!hasBackCamera) {
			changeButton.setVisibility(View.GONE);
		} else {
			changeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchCamera();
				}
			});
		}

		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for
				// any finger.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();
					touchMode = 1;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					lastFingerSpacing = getFingerSpacing(event);
					if (getFingerSpacing(event) > 10f) {
						touchMode = 2;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger leaves pinch mode, so the remaining finger does not zoom.
					touchMode = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 2) {
						double fingerSpacing = getFingerSpacing(event);
						if (fingerSpacing > 10f) {
							// Relative change from the pinch's start spacing, truncated to int.
							// Example: baseline 200, now 500 gives 1.5, so zoom(1). Now 150 gives
							// -0.25, times 10 is -2.5, so zoom(-2). The baseline is not updated,
							// so each further move event adds the same step again.
							double scale = (fingerSpacing - lastFingerSpacing) / lastFingerSpacing;
							if (scale < 0) {
								scale *= 10;
							}
							zoom((int) scale);
						}
					}
					// Move is always consumed. Other actions return false, so a plain tap still
					// reaches the click listener below with touchX/touchY set.
					return true;
				}
				return false;
			}
		});

		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// focusAt throws when no camera is open; the indicator is shown anyway.
					focusAt((int) touchX, (int) touchY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						focusIndex.getLayoutParams());
				// Places the indicator's top-left 60 px up and left of the touch point.
				layoutParams.setMargins((int) touchX - 60, (int) touchY - 60, 0, 0);
				focusIndex.setLayoutParams(layoutParams);
				focusIndex.setVisibility(View.VISIBLE);
				// Shrinks from 3x to 1x about the indicator's centre over 800 ms. The view is
				// hidden after the same 800 ms.
				ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(800);
				focusIndex.startAnimation(sa);
				handler.postDelayed(new Runnable() {
					public void run() {
						focusIndex.setVisibility(View.INVISIBLE);
					}
				}, 800);
			}
		});

		// An attached click listener makes the panel clickable, so it consumes its own touches
		// even though the handler does nothing.
		panelTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

	}

	/**
	 * Euclidean distance between pointers 0 and 1; needs a second pointer, which its callers only
	 * ask for during pinch events. Example: dx 30 and dy 40 give 50.
	 */
	private double getFingerSpacing(MotionEvent event) {
		if (event == null) {
			return 0.0f;
		}
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Adds value to zoomLevel and clamps it. Example: max 30, level 29, value 5 gives 30. Any
	 * exception, including no open camera, is only printed.
	 */
	private void zoom(int value) {
		try {

			Camera.Parameters params = camera.getParameters();
			Log.d("Camera", "Is support Zoom " + params.isZoomSupported());
			if (params.isZoomSupported()) {
				zoomLevel += value;
				if (zoomLevel < 0) {
					zoomLevel = 0;
				} else if (zoomLevel > params.getMaxZoom()) {
					zoomLevel = params.getMaxZoom();
				}

				// Smooth zoom animates to the target level; otherwise the level is written through
				// the parameters at once.
				if (params.isSmoothZoomSupported()) {
					camera.startSmoothZoom(zoomLevel);
				} else {
					params.setZoom(zoomLevel);
					camera.setParameters(params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_take_sight;
	}

	/**
	 * Order matters here: views are found first, then sized; the helper and scanner are created
	 * before initListeners uses them; the first scan runs last.
	 */
	@Override
	protected void initView(View view) {
		this.maskingGrid = (CameraGrid) findView(R.id.masking);
		this.panelTakePhoto = findView(R.id.panel_take_photo);
		this.takeButton = (Button) findView(R.id.takepicture);
		this.flashButton = (ImageView) findView(R.id.flashBtn);
		this.changeButton = (ImageView) findView(R.id.change);
		this.backButton = (ImageView) findView(R.id.back);
		this.logoImage = (CircularImage) findView(R.id.logoImg);
		this.playButton = (ImageView) findView(R.id.play);
		this.focusIndex = findView(R.id.focus_index);
		this.surfaceView = (SurfaceView) findView(R.id.surfaceView);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setKeepScreenOn(true);
		surfaceView.setFocusable(true);
		// The callback only releases the camera; opening is driven by setUserVisibleHint and the
		// back button, not by surface creation.
		holder.addCallback(new SurfaceCallback());

		// The grid is made square (height equals screen width). The bottom panel gets the rest: on
		// a 1080x1920 screen with a 75 px status bar, 1920 - 1080 - 75 = 765 px.
		maskingGrid.getLayoutParams().height = AndroidSysUtil.getScreenWidth(mActivity);
		panelTakePhoto.getLayoutParams().height = AndroidSysUtil.getScreenHeight(mActivity)
				- AndroidSysUtil.getScreenWidth(mActivity)
				- AndroidSysUtil.getStatusBarHeight(mActivity);

		saveDir = StorageUtils.rootDir + "/save/";
		progressView = (ProgressView) findView(R.id.progress_view);
		progressView.setTotalTime(maxDuration);

		cameraHelper = new CameraCompat(mActivity);
		videoLoader = VideoScanner.getInstance(mActivity);

		initListeners();
		loadSavedVideos();
	}

	private void switchCamera() {
		// Example: with two cameras, id 0 becomes 1 and 1 becomes 0.
		cameraId = (cameraId + 1) % cameraHelper.getCameraCount();
		releaseCamera();
		Log.d("DDDD", "DDDD----mCurrentCameraId" + cameraId);
		switchCameraTo(cameraId);
	}

	/**
	 * The null check runs at once, before the release posted by switchCamera has run. The reopen
	 * is posted 100 ms later, so it runs after that release.
	 */
	public void switchCameraTo(final int id) {
		if (camera == null) {
			showToast("切换失败，请重试！");
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// openCamera returns null on failure, in which case nothing further happens.
					camera = openCamera(id);
					if (camera != null) {
						try {
							camera.setPreviewDisplay(surfaceView.getHolder());
							applyCameraParameters();
							camera.startPreview();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}, 100);
		}
	}

	/**
	 * Waits 100 ms on a background thread, then starts autofocus; on success the parameters are
	 * reapplied, which restarts preview and cancels autofocus.
	 */
	private void startAutoFocus() {
		new Thread() {
			public void run() {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (camera != null) {
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success) {
								applyCameraParameters();
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Wraps the helper and returns null instead of throwing.
	 */
	private Camera openCamera(int id) {
		Camera camera = null;
		try {
			camera = cameraHelper.openCamera(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return camera;
	}

	/**
	 * Chosen sizes are cached per opened camera; releaseCamera resets both so the next camera
	 * recomputes them.
	 */
	private Camera.Size pictureSize = null;
	private Camera.Size previewSize = null;

	/**
	 * Requires a non-null camera. It loads the parameters, fills the cached sizes, selects
	 * continuous-picture focus on API 14 and later, sets 90° rotation, and applies the parameters,
	 * logging any failure. It then starts preview and cancels autofocus.
	 */
	private void applyCameraParameters() {
		parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);

		initPictureSize(parameters);
		initPreviewSize(parameters);

		if (this.pictureSize != null) {
			parameters
					.setPictureSize(this.pictureSize.width, this.pictureSize.height);
		}
		if (this.previewSize != null) {
			parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		setCameraRotation(parameters, camera);

		try {
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera.startPreview();
		camera.cancelAutoFocus();
	}

	/**
	 * Candidates are sorted by pixel count, largest first. Sizes under 320*480 = 153,600 px or off
	 * the screen's width/height ratio by more than 0.15 are dropped. An exact screen-size match
	 * returns at once; otherwise the largest survivor is used, or the camera's current size if
	 * none survive.
	 */
	private Camera.Size chooseBestPreviewSize() {
		final Camera.Parameters defaultParams = camera.getParameters();
		Camera.Size defaultPreviewResolution = defaultParams.getPreviewSize();

		List<Camera.Size> rawSupportedSizes = defaultParams
				.getSupportedPreviewSizes();
		if (rawSupportedSizes == null) {
			return defaultPreviewResolution;
		}

		// 按照分辨率从大到小排序
		List<Camera.Size> supportedPreviewResolutions = new ArrayList<Camera.Size>(
				rawSupportedSizes);
		Collections.sort(supportedPreviewResolutions,
				new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size a, Camera.Size b) {
						int aPixels = a.height * a.width;
						int bPixels = b.height * b.width;
						if (bPixels < aPixels) {
							return -1;
						}
						if (bPixels > aPixels) {
							return 1;
						}
						return 0;
					}
				});

		Camera.Size bestPreviewResolution = defaultPreviewResolution;

		double screenAspectRatio = (double) AndroidSysUtil
				.getScreenWidth(mActivity)
				/ (double) AndroidSysUtil.getScreenHeight(mActivity);

		Iterator<Camera.Size> it = supportedPreviewResolutions.iterator();
		while (it.hasNext()) {
			Camera.Size supportedPreviewResolution = it.next();
			int width = supportedPreviewResolution.width;
			int height = supportedPreviewResolution.height;

			if (width * height < 320 * 480) {
				it.remove();
				continue;
			}

			// Example on a 1080x1920 screen (ratio 0.5625): 1920x1080 becomes 1080x1920 with ratio
			// 0.5625, distortion 0, and matches the screen exactly, so it is returned. 640x480
			// becomes 480/640 = 0.75, distortion 0.1875, so it is removed.
			boolean isCandidatePortrait = width > height;
			int maybePreviewWidth = isCandidatePortrait ? height : width;
			int maybePreviewHeight = isCandidatePortrait ? width : height;
			double aspectRatio = (double) maybePreviewWidth
					/ (double) maybePreviewHeight;
			double distortion = Math.abs(aspectRatio - screenAspectRatio);
			if (distortion > 0.15) {
				it.remove();
				continue;
			}

			if (maybePreviewWidth == AndroidSysUtil.getScreenWidth(mActivity) &&
					maybePreviewHeight == AndroidSysUtil.getScreenHeight(mActivity)) {
				bestPreviewResolution = supportedPreviewResolution;
				return bestPreviewResolution;
			}
		}

		if (!supportedPreviewResolutions.isEmpty()) {
			bestPreviewResolution = supportedPreviewResolutions.get(0);
		}
		return bestPreviewResolution;
	}

	/**
	 * Same ratio filter and largest-first choice as the preview size, without the minimum-pixel
	 * rule or the early exact-match return.
	 */
	private Camera.Size chooseBestPictureSize() {
		final Camera.Parameters defaultParam = camera.getParameters();
		List<Camera.Size> rawSupportedSizes = defaultParam
				.getSupportedPictureSizes();
		Camera.Size defaultPictureResolution = defaultParam.getPictureSize();
		Log.d(LOG_TAG, "default picture resolution " + defaultPictureResolution.width
				+ "x" + defaultPictureResolution.height);

		// 按照分辨率从大到小排序
		List<Camera.Size> supportedPictureResolutions = new ArrayList<Camera.Size>(
				rawSupportedSizes);
		Collections.sort(supportedPictureResolutions,
				new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size a, Camera.Size b) {
						int aPixels = a.height * a.width;
						int bPixels = b.height * b.width;
						if (bPixels < aPixels) {
							return -1;
						}
						if (bPixels > aPixels) {
							return 1;
						}
						return 0;
					}
				});

		Camera.Size bestPictureResolution = defaultPictureResolution;

		double screenAspectRatio = (double) AndroidSysUtil
				.getScreenWidth(mActivity)
				/ (double) AndroidSysUtil.getScreenHeight(mActivity);
		// 移除不符合条件的分辨率
		Iterator<Camera.Size> it = supportedPictureResolutions.iterator();
		while (it.hasNext()) {
			Camera.Size supportedPreviewResolution = it.next();
			int width = supportedPreviewResolution.width;
			int height = supportedPreviewResolution.height;

			boolean isCandidatePortrait = width > height;
			int maybePreviewWidth = isCandidatePortrait ? height : width;
			int maybePreviewHeight = isCandidatePortrait ? width : height;
			double aspectRatio = (double) maybePreviewWidth
					/ (double) maybePreviewHeight;
			double distortion = Math.abs(aspectRatio - screenAspectRatio);
			// 最大允许的尺寸失真
			if (distortion > 0.15) {
				it.remove();
				continue;
			}
		}

		// 没有找到合适的，就算了，该比率的分辨率
		if (!supportedPictureResolutions.isEmpty()) {
			bestPictureResolution = supportedPictureResolutions.get(0);
		}

		// 如果没有符合条件的分辨率，返回默认分辨率
		return bestPictureResolution;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			if (resultCode != Activity.RESULT_OK || data == null) {
				break;
			}
			String sight = data.getStringExtra("back_with_sight");
			Intent intent = new Intent();
			intent.putExtra("type", 2);
			intent.putExtra("back_with_sight", sight);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Computes the size only when the cache is empty; the argument is not read.
	 */
	private void initPictureSize(Camera.Parameters parameters) {
		if (this.pictureSize == null) {
			this.pictureSize = chooseBestPictureSize();
		}
	}

	private void initPreviewSize(Camera.Parameters parameters) {

		if (this.previewSize == null) {
			this.previewSize = chooseBestPreviewSize();
		}
	}

	/**
	 * From API 8 the preview display is rotated 90° through reflection; older versions only set
	 * the rotation parameter.
	 */
	private void setCameraRotation(Camera.Parameters params, Camera camera) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			this.setDisplayOrientation(camera, 90);
		} else {
			params.setRotation(90);
		}
	}

	/**
	 * Cycles off to on, on to auto, and auto to off, each step only when the target mode is
	 * supported. From on, it goes straight to off if auto is unsupported. Any other current mode
	 * is left unchanged.
	 */
	private void updateFlashMode(Camera camera) {
		if (camera == null || camera.getParameters() == null
				|| camera.getParameters().getSupportedFlashModes() == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String flashMode = camera.getParameters().getFlashMode();
		List<String> supportedModes = camera.getParameters().getSupportedFlashModes();
		if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)
				&& supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			camera.setParameters(parameters);
			flashButton.setImageResource(R.drawable.camera_flash_on);
		} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
			if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				flashButton.setImageResource(R.drawable.camera_flash_auto);
				camera.setParameters(parameters);
			} else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashButton.setImageResource(R.drawable.camera_flash_off);
				camera.setParameters(parameters);
			}
		} else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)
				&& supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			flashButton.setImageResource(R.drawable.camera_flash_off);
		}
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases immediately instead of posting, and nulls the field so later posted opens
			// see no camera. Exceptions are ignored.
			try {
					if (camera != null) {
	
						camera.stopPreview();
						camera.release();
						camera = null;
					}
				} catch (Exception e) {
					
				}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The release is posted, so it runs on the handler after onDestroy returns.
		releaseCamera();
	}

	public void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Null until a recording has set fileName. Otherwise the first character of the full path is
	 * dropped: rootDir "/x" with "temp5.mp4" gives "x/save/temp5.mp4".
	 */
	public String getVideoPath() {
		return StringUtil.isEmpty(fileName) ? null : (StorageUtils.rootDir + "/save/" + fileName)
				.substring(1);
	}

	/**
	 * The method is looked up by reflection; if lookup or the call fails, an error is logged and
	 * the orientation is left as it was.
	 */
	private void setDisplayOrientation(Camera camera, int angle) {
		Method downPolymorphic;
		try {
			downPolymorphic = camera.getClass().getMethod("setDisplayOrientation",
					new Class[] { int.class });
			if (downPolymorphic != null) {
				downPolymorphic.invoke(camera, new Object[] { angle });
			}
		} catch (Exception e) {
			Log.e("Came_e", "图像出错");
		}
	}

	/**
	 * Requires an open camera. It cancels running autofocus and reloads the parameters into the
	 * shared field, adds the metering area on API 14 and later, applies the parameters, then
	 * triggers the delayed autofocus.
	 */
	private void focusAt(int x, int y) {
		camera.cancelAutoFocus();
		parameters = camera.getParameters();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setFocusArea(x, y);
		}
		camera.setParameters(parameters);
		startAutoFocus();
	}

	/**
	 * Releases the camera, then plays 200 ms later on the same surface. The release is posted
	 * earlier, so it has run by then. The player is started right away and again when prepared,
	 * and is released on completion.
	 */
	private void playRecordedVideo() {
		releaseCamera();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (getVideoPath() != null) {
						player = MediaPlayer.create(getActivity(), Uri.parse(getVideoPath()),
								surfaceView.getHolder());
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mediaPlayer) {
								player.start();
							}
						});
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								releasePlayer();
							}
						});
						player.start();
				}
			}
		}, 200);
	}

	/**
	 * Maps the touch into the camera's -1000..1000 space with a 200-unit box of weight 800.
	 * Example on 1080x1920, touch (540, 480): realX = 0, realY = -500, giving left -600, top -100,
	 * right -400, bottom 100. Within 100 of an edge, that side is pinned to ±1000.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setFocusArea(int x, int y) {
		if (parameters.getMaxNumMeteringAreas() > 0) {
			List<Camera.Area> areas = new ArrayList<Camera.Area>();

			int realX = -x * 2000 / AndroidSysUtil.getScreenWidth(mActivity)
					+ 1000;
			int realY = y * 2000 / AndroidSysUtil.getScreenHeight(mActivity)
					- 1000;

			// The sensor is rotated by 90 degrees, so screen axes are swapped
			int left = realY < -900 ? -1000 : realY - 100;
			int top = realX < -900 ? -1000 : realX - 100;
			int right = realY > 900 ? 1000 : realY + 100;
			int bottom = realX > 900 ? 1000 : realX + 100;
			Rect areaRect = new Rect(left, top, right, bottom);
			areas.add(new Camera.Area(areaRect, 800));

			parameters.setMeteringAreas(areas);
		}
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	}

	/**
	 * Pager visibility drives the camera: it is opened when shown and released when hidden.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			openCameraIfNeeded();
		} else {
			releaseCamera();
		}
	}

	/**
	 * The null check happens at call time; the open runs on the handler. Camera.open() opens the
	 * first back-facing camera, and lock() precedes applying the parameters.
	 */
	public void openCameraIfNeeded() {
		if (camera == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						camera = Camera.open();
						camera.setPreviewDisplay(surfaceView
								.getHolder());
						camera.lock();
						applyCameraParameters();
						camera.startPreview();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Posting keeps the release ordered after any open posted earlier; the size caches are cleared
	 * with it.
	 */
	public void releaseCamera() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (camera != null) {
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				pictureSize = null;
				previewSize = null;
			}
		});
	}

	/**
	 * Stops and registers the clip, then asks the system to rescan the whole external storage
	 * root: through MediaScannerConnection from API 19, or through a media-mounted broadcast below
	 * that.
	 */
	private void finishRecording() {
		addVideoToMediaStore();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String[] paths = new String[] { Environment.getExternalStorageDirectory().toString() };
				MediaScannerConnection.scanFile(mActivity, paths, null,
						null);
			} else {
				mActivity.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteTooShortVideo() {
		// addVideoToMediaStore has already set the flag; clearing it keeps the take button in
		// record mode.
		hasRecorded = false;
		LogToast.showToast(mActivity, "录制时间太短!");
		File video = new File(getVideoPath());
		if (video.exists() && video.isFile()) {
			video.delete();
		}
	}

	/**
	 * Order matters for MediaRecorder. The camera is attached and then unlocked; sources are set
	 * before the output format, and encoders after it. Output file and preview surface come before
	 * prepare() and start(). fileName is set first, so getVideoPath yields the new file.
	 */
	@SuppressLint("InlinedApi")
	private boolean startRecording() {
		if (camera == null) {
			Toast.makeText(getActivity(), "相机当前不可用，可能权限被禁用，请检查权限设置",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		camera.stopPreview();
		try {
			recorder = new MediaRecorder();
			// Timestamp in milliseconds, so presses in different milliseconds get distinct names.
			fileName = "temp" + System.currentTimeMillis() + ".mp4";
			recorder.setCamera(camera);
			camera.unlock();
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOrientationHint(90);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setMaxDuration(maxDuration);
			recorder.setMaxFileSize(maxFileSize);
			recorder.setVideoEncodingBitRate(1024 * 1024);
			videoFile = new File(getVideoPath());
			// Parent directories are created only when the file does not exist yet.
			if (!videoFile.exists()) {
				videoFile.getParentFile().mkdirs();
			}
			recorder.setOutputFile(videoFile.getPath());
			recorder.setPreviewDisplay(surfaceView.getHolder()
					.getSurface());
			recorder.prepare();
			recorder.start();
			recording = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * reset() and release() stop the recorder; the clip is then registered with its name,
	 * timestamps, mp4 type, lower-cased parent folder as bucket, size and absolute path. Any
	 * exception skips the rest, leaving hasRecorded unchanged.
	 */
	private void addVideoToMediaStore() {
		try {
			recorder.reset();
			recorder.release();
			recording = false;
			Date curDate = new Date();
			ContentValues values = new ContentValues(10);
			values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
			values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
			values.put(MediaStore.Video.Media.DATE_TAKEN, curDate.getTime());
			values.put(MediaStore.Video.Media.DATE_ADDED, curDate.getTime());
			values.put(MediaStore.Video.Media.DATE_MODIFIED, curDate.getTime());
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.getParentFile()
					.toString().toLowerCase(Locale.getDefault()));
			values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile
					.getParentFile().getName().toLowerCase(Locale.getDefault()));
			values.put(MediaStore.Video.Media.SIZE, videoFile.length());
			values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
			Uri videoUri = getActivity().getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			LogToast.logInfo("Camera", videoUri.toString());
			// Set only after the insert returned and its URI was logged.
			hasRecorded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
