/*
 * Records a time-limited MP4 clip from the default camera and hands its path back to the calling
 * activity. The SurfaceHolder callbacks own the camera: surfaceCreated opens it and picks a size,
 * surfaceChanged starts the preview, and surfaceDestroyed releases it. Checking the record toggle
 * unlocks the camera into a MediaRecorder and starts a countdown. Unchecking the toggle, the
 * countdown ending, or onPause all go through showRecordedPreview, which finalizes the file, adds
 * it to MediaStore and swaps the live preview for a thumbnail. The OK button then returns the file
 * path, elapsed seconds and file name with RESULT_OK, while Cancel finishes without setting a
 * result.
 */
package com.valleren.core.widget.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valleren.core.AppResources;
import com.valleren.core.log.LogToast;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.SdCardUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：录像
 * 
 */
public class VideoRecordAct extends AbsBaseFragmentActivity implements
		Camera.AutoFocusCallback, SurfaceHolder.Callback {
	/**
	 * Defaults only: onCreate replaces both with the "cMaxRecordDurationInMs" and
	 * "cMaxFileSizeInBytes" extras, and startRecording passes both to MediaRecorder.
	 */
	private int maxDurationMs = 10000;
	private long maxFileSize = 1024 * 1024;
	private int previewWidth = 720;
	private int previewHeight = 480;
	private SurfaceView surfaceView;
	private ImageView thumbnailView;
	private ImageView recIcon;
	private Context mContext;
	private SurfaceHolder surfaceHolder;
	private int displayOrientation = 0;
	private TextView timeText;
	private Button okButton;
	private Button cancelButton;
	private MediaRecorder mediaRecorder;

	private String saveDir;
	private String fileName;
	private Camera.Size previewSize;
	private Camera camera;
	/**
	 * True only between a successful MediaRecorder.start and stopRecording; onPause and
	 * surfaceDestroyed check it to decide whether a file must be finalized.
	 */
	private boolean isRecording;
	private File recordedfile;
	private File cacheDir;
	/**
	 * Whole seconds recorded, returned to the caller as "videoTime".
	 */
	private int elapsedSeconds;
	private ImageView viewButton;

	private ToggleButton recordToggle;


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap bitmap = (Bitmap) msg.obj;
				thumbnailView.setImageBitmap(bitmap);
				surfaceView.setVisibility(View.GONE);
				thumbnailView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the countdown only when startRecording returned true; an uncheck stops only while
	 * isRecording, so it does nothing after a failed start.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
			      boolean isChecked) {
			if (isChecked) {
				if(startRecording()){
					timer.start();
				}else{
					Toast.makeText(VideoRecordAct.this, "Some error in Camera !!", Toast.LENGTH_SHORT).show();
				}
			} else if (isRecording) {
				timer.cancel();
				showRecordedPreview();
			}
		}
	};

	/**
	 * Built in onCreate after maxDurationMs is read, so the countdown uses the requested limit.
	 */
	private CountDownTimer timer;

	/**
	 * Ticks once a second over maxDurationMs, showing the time left, blinking the record icon by
	 * flipping its selected state, and deriving elapsed seconds: with 10000 ms and 7000 ms left,
	 * (10000 - 7000) / 1000 = 3. On finish the count is pinned to the full limit.
	 */
	private CountDownTimer newTimer() {
		return new CountDownTimer(maxDurationMs, 1000) {

			public void onTick(long millisUntilFinished) {
				timeText.setText(formatTime(millisUntilFinished));
				recIcon.setSelected(!recIcon.isSelected());
				elapsedSeconds = (int) ((maxDurationMs - millisUntilFinished) / 1000);

			}

			public void onFinish() {
				showRecordedPreview();
				elapsedSeconds = maxDurationMs / 1000;
			}
		};
	}

	/**
	 * Returns null instead of throwing when Camera.open fails, so each caller checks for null.
	 */
	public static Camera openCamera() {
		Camera camera = null;
		try{
			camera = Camera.open();
		}catch(Exception e){
			Log.e("im", "camera is lock cant use!!!!");
		}

		return camera;
	}

	/**
	 * Truncates to whole seconds and pads them to two digits: 65000 ms gives 65 s, then 1 min and
	 * 5 s, so "1:05".
	 */
	private String formatTime(long millisUntilFinished) {
		String ftime = new String();
		long sec = millisUntilFinished / 1000;
		long min = sec / 60;
		sec = sec % 60;
		ftime = min + ":";
		if (sec < 10) {
			ftime += "0";
		}
		ftime += sec;
		return ftime;
	}

	/**
	 * Uses a temp folder under StorageUtils.baseDir when SdCardUtil reports enough space, else the
	 * app's internal cache, creating it and its "cacheFile" subfolder.
	 */
	private void initCacheDir() {
		if (SdCardUtil.hasMinimumFreeSpace()) {
			cacheDir = new File(StorageUtils.baseDir, "/save/temp/");
		} else {
			cacheDir = this.getCacheDir();
		}

		if (cacheDir.exists() == false) {
			cacheDir.mkdirs();
		}
		File videoCache = new File(cacheDir, "cacheFile");
		if (videoCache.exists() == false) {
			videoCache.mkdirs();
		}
	}

	/**
	 * The focus mode only takes effect once setParameters applies it; any failure, such as an
	 * unsupported mode, is logged and the preview goes on without it.
	 */
	private void setAutoFocus() {
		try {
			Camera.Parameters parameters = camera.getParameters();
			if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){ 
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.autoFocus(this);
			}else{
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}	
			camera.setParameters(parameters);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	private boolean startRecording() {
		if (camera == null) {
			Toast.makeText(this,
					"相机当前不可用，可能权限被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}
		camera.stopPreview();
		boolean result = true;
		try {
			// Unlocking lets MediaRecorder.setCamera take the camera; stopRecording and the
			// failure path lock it again.
			camera.unlock();
			mediaRecorder.setCamera(camera);
			// MediaRecorder needs this order: sources, then output format, then encoders, limits
			// and size, then output file, prepare and start; a setter called out of order throws
			// IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setMaxDuration(maxDurationMs);
			mediaRecorder.setMaxFileSize(maxFileSize);
			mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
			mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
			// saveDir ends with "/", so concatenation gives baseDir/save/temp<millis>.mp4.
			recordedfile = new File(saveDir + fileName);
			mediaRecorder.setOutputFile(recordedfile.getPath());
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

			mediaRecorder.prepare();
			mediaRecorder.start();
			isRecording = true;
		} catch (Exception ex) {
			result = false;
			ex.printStackTrace();
			try {
				mediaRecorder.reset();
				camera.lock();
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Finalizes the take and frees the recorder and camera, then inserts the file into
	 * MediaStore's external video table. The inner finally runs that cleanup even when stop
	 * throws, as it does if too little was recorded; the exception then skips the insert and is
	 * only logged.
	 */
	private void stopRecording() {

		try {
			try {
				mediaRecorder.stop();
			} finally {
				mediaRecorder.reset();
				mediaRecorder.release();
				timeText.setText("--:--");
				isRecording = false;
				camera.lock();
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			Date date = new Date();
			ContentValues ContentValues = new ContentValues(10);
			ContentValues
			.put(MediaStore.Audio.AudioColumns.TITLE, recordedfile.getName());
			ContentValues.put(MediaStore.Video.Media.DISPLAY_NAME,
					recordedfile.getName());
			ContentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN,
					date.getTime());
			ContentValues.put(MediaStore.Video.VideoColumns.DATE_ADDED,
					date.getTime());
			ContentValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED,
					date.getTime());
			ContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			ContentValues.put(MediaStore.Video.VideoColumns.BUCKET_ID, recordedfile
					.getParentFile().toString().toLowerCase(Locale.getDefault()));
			ContentValues.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
					recordedfile.getParentFile().getName()
					.toLowerCase(Locale.getDefault()));
			ContentValues.put(MediaStore.Video.Media.SIZE, recordedfile.length());
			ContentValues.put(MediaStore.Files.FileColumns.DATA,
					recordedfile.getAbsolutePath());
			Uri uri = getApplicationContext().getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues);
			LogToast.logInfo("Camera", uri.toString());

		} catch (Exception ex) {
			ex.printStackTrace();
		}


	}

	/**
	 * Common end of every take, whether from the toggle, the countdown or onPause. Stops
	 * recording, broadcasts ACTION_MEDIA_MOUNTED for the storage root so the file gets scanned,
	 * and logs any failure of that broadcast. Then shows a frame thumbnail instead of the live
	 * preview and swaps the record toggle for the play, OK and Cancel buttons.
	 */
	private void showRecordedPreview() {
		stopRecording();
		try {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(recordedfile.getAbsolutePath(), 1);

		thumbnailView.setImageBitmap(bitmap);
		surfaceView.setVisibility(View.GONE);
		thumbnailView.setVisibility(View.VISIBLE);
		recordToggle.setVisibility(View.GONE);
		viewButton.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);

	}

	/**
	 * "fileTime" is the time label parsed as an integer, falling back to 0 when the label is empty
	 * or not a plain integer, such as "--:--".
	 */
	private void returnResult(){
		Intent intent = new Intent();
		intent.putExtra("videoPath", recordedfile.getAbsolutePath());
		intent.putExtra("videoTime", elapsedSeconds);
		intent.putExtra("fileName", fileName);
		String time = timeText.getText().toString();
		if(StringUtil.isEmpty(time)) {
			intent.putExtra("fileTime", 0);
		} else {
			try {
				intent.putExtra("fileTime", Integer.parseInt(time));
			} catch(NumberFormatException e) {
				intent.putExtra("fileTime", 0);
			}
		}
		setResult(Activity.RESULT_OK,intent);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return AppResources.Layout.act_video_record;
	}

	@Override
	protected void initViews(View rootView) {

	}

	@Override
	protected void initParams(Bundle params) {

	}

	@Override
	protected void onAfterCreate(boolean sdCardExist) {

	}
	
	/**
	 * Finishes before looking up any view when storage is short. The countdown is built only after
	 * maxDurationMs is read, and registering this activity as the surface callback is what later
	 * opens the camera.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SdCardUtil.hasMinimumFreeSpace() == false) {
			SdCardUtil.logNoSpaceWarning();
			finish();
			return;
		}
		mContext = this;
		maxDurationMs = getIntent().getExtras().getInt("cMaxRecordDurationInMs", 10000);
		maxFileSize = getIntent().getExtras().getLong("cMaxFileSizeInBytes", 1024*1024*5);
		timer = newTimer();

		initCacheDir();
		isRecording = false;
		saveDir = StorageUtils.baseDir + "/save/";
		fileName = "temp" + System.currentTimeMillis() + ".mp4";
		DisplayMetrics metric = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int screenWidth = metric.widthPixels;  // 屏幕宽度（像素）  
		int screenHeight = metric.heightPixels;
		int width = previewHeight/screenHeight * screenWidth;
		surfaceView = (SurfaceView) findViewById(AppResources.Id.surfaceView1);
		surfaceView.measure(width, screenHeight);
		thumbnailView = (ImageView) findViewById(AppResources.Id.img);
		timeText = (TextView) findViewById(AppResources.Id.timeElapsed);
		recordToggle = (ToggleButton) findViewById(AppResources.Id.recordtogglebutton);
		viewButton = (ImageView) findViewById(AppResources.Id.view_btn);
		cancelButton = (Button) findViewById(AppResources.Id.cancel_btn);
		okButton = (Button) findViewById(AppResources.Id.ok_btn);
		// Visible only after showRecordedPreview; opens the clip in whatever app handles
		// video/mp4.
		viewButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(recordedfile), "video/mp4");
				startActivity(intent);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		
		recIcon = (ImageView) findViewById(AppResources.Id.rec);
		recIcon.setSelected(true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mediaRecorder = new MediaRecorder();
		recordToggle.setOnCheckedChangeListener(checkedListener);
	}

	@Override
	protected void onDestroy() {
		if (surfaceView != null) {
			surfaceView = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (surfaceHolder != null) {
			surfaceHolder = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaving the foreground mid-take ends it, so the file is finalized and the camera freed.
		if (isRecording == true) {
			timer.cancel();
			showRecordedPreview();
		}
		super.onPause();
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {

	}

	/**
	 * Follows surfaceCreated; if the camera is null or any preview step throws, the activity shows
	 * the permission toast and finishes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			camera.setDisplayOrientation(displayOrientation);
			setAutoFocus();
			camera.setPreviewDisplay(holder);
			camera.startPreview();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "相机当前不可用，可能权限被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
			this.finish(); 
		}
	}


	/**
	 * Opens the camera once the surface exists and picks the recording size from the 720x480
	 * target; without a camera the activity finishes.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = openCamera();
		if (camera == null) {
			Toast.makeText(this, "相机当前不可用，可能权限被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			previewSize = AndroidSysUtil.getBestPictureSize(camera, previewWidth, previewHeight);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Finalizes the file or releases an idle camera; unlike onPause, it does not switch to the
		// preview screen.
		if (isRecording) {
			stopRecording();
		} else if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
