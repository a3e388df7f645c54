/*
 * Signs codes in for one event in one of three ways: by scanning a QR code with the camera, by
 * decoding an image whose path is returned to onActivityResult, or by typing the code. Every path
 * ends in signInByCode, which sends the event id and the code to the server. It follows the
 * capture flow of its CaptureActivity base: the camera opens once a preview surface exists, a
 * CaptureActivityHandler drives decoding, and decoded results come back through
 * handleDecodeResult. onResume and onPause open and close the camera and handler as a pair, and
 * hasSurface records whether surfaceCreated has already run.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.plugin.qrcode.CameraManager;
import com.valleren.plugin.qrcode.CaptureActivity;
import com.valleren.plugin.qrcode.CaptureActivityHandler;
import com.valleren.plugin.qrcode.InactivityTimer;
import com.valleren.plugin.qrcode.QrCodeDecoder;
import com.valleren.plugin.qrcode.ViewfinderView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 活动凭证-签到
 */

public class EventSignAct extends CaptureActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private Topbar topbar;

	private RelativeLayout firstLayout;
	private ViewfinderView viewfinderView;
	private TextView numberSignText;
	private LinearLayout secondLayout;
	private EditText numberEdit;
	private TextView qrSignText;
	private TextView sureText;

	/**
	 * Created in startCamera only when null, and quit and cleared in onPause. getHandler exposes
	 * it to the capture base class.
	 */
	private CaptureActivityHandler handler;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between
	 * starting the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume, so the handler is always built with the decoder's default
	 * formats and character set.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	private final String imageDir = StorageUtils.getRootDir() + File.separator + "image" + File.separator;

	/**
	 * Held so onDestroy can recycle the last bitmap built on this instance.
	 */
	private Bitmap qrBitmap;

	private long eventId;

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_event_sign;
	}

	@Override
	protected void initViews(View root) {
		// Without enough storage the activity finishes before any view or camera setup, and the
		// return stops initViews there.
		if (!AndroidSysUtil.hasEnoughStorage()) {
			AndroidSysUtil.showSdCardUnavailable();
			this.finish();
			return;
		}
		findViews();
		initData();
	}

	/**
	 * Handles an image returned for request 17012. The first path in images_strlist is decoded
	 * from file; a hit goes through handleDecodeResult like a camera scan, with a null bitmap, and
	 * a miss shows a dialog. A missing intent or an empty list shows a toast. Every result is
	 * still passed to the base class afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 扫描二维码
		if (resultCode == RESULT_OK && requestCode == 17012) {
			if (data != null) {
				ArrayList<String> picturePathList = data.getStringArrayListExtra("images_strlist");
				if (picturePathList != null && !picturePathList.isEmpty()) {
					String imgPath = picturePathList.get(0);
					Result qrResult = QrCodeDecoder.getInstance().decodeFile(imgPath);
					if (qrResult != null) {
						handleDecodeResult(qrResult, null);
					} else {
						// Both dialog buttons do nothing, so the user stays on the scanner screen.
						LXDialog_Deprecated dialog = new LXDialog_Deprecated(activity, "", "无法识别二维码。", LXDialog_Deprecated.MODE.SINGLE_OK);
						dialog.setListener(new LXDialog_Deprecated.DialogListener() {
							@Override
							public void onNegative() {
							}

							@Override
							public void onPositive() {
							}
						});
						dialog.show();
					}
				} else {
					LogToast.showToast(activity, "");
				}
			} else {
				LogToast.showToast(activity, "");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews() {
		topbar = (Topbar) findView(R.id.topbar);
		firstLayout = (RelativeLayout) findView(R.id.rl_first);
		viewfinderView = (ViewfinderView) findView(R.id.viewfinder_view);
		numberSignText = (TextView) findView(R.id.tv_number_sign);
		secondLayout = (LinearLayout) findView(R.id.ll_second);
		numberEdit = (EditText) findView(R.id.et_number);
		qrSignText = (TextView) findView(R.id.tv_qr_sign);
		sureText = (TextView) findView(R.id.tv_sure);
	}

	private void initData() {
		eventId = getIntent().getLongExtra("eventId", 0L);
		topbar.setTitle("");
		topbar.setSectionsVisible(true, false, false);
		// If the camera cannot be opened, the dialog finishes the activity on either button, but
		// the setup below still runs first.
		checkCamera();
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// Builds a QR bitmap for the value 1 and keeps it in qrBitmap; this activity does not
		// display it.
		buildQrBitmap(1L);
		numberSignText.setOnClickListener(this);
		qrSignText.setOnClickListener(this);
		sureText.setOnClickListener(this);
	}

	private void checkCamera() {
		if (!canOpenCamera()) {
			LXDialog_Deprecated dia = new LXDialog_Deprecated(activity, "", "无法打开摄像头，请检查是否已经打开摄像头权限。", LXDialog_Deprecated.MODE.SINGLE_OK);
			dia.setListener(new LXDialog_Deprecated.DialogListener() {
				@Override
				public void onNegative() {
					finish();
				}

				@Override
				public void onPositive() {
					finish();
				}
			});
			dia.show();
		}
	}

	/**
	 * Delegates to the base class generator with a size argument of 300 and caches the result in
	 * qrBitmap. It returns null when generation fails.
	 */
	public Bitmap buildQrBitmap(long eventId) {
		qrBitmap = generateQrBitmap(eventId, 300, true);
		if (qrBitmap != null) {
			return qrBitmap;
		}
		return null;
	}

	private void initBeep() {
		// Builds the player at most once per instance and only when beeps are allowed. On an
		// IOException the player is set to null, so playBeepAndVibrate skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Routes the hardware volume keys to the music stream that the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// Sets both channels to 0.10 of the stream volume.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms; vibrate is set back to true on every resume.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void handleDecodeResult(Result rawResult, Bitmap barcode) {
		// Resets the inactivity timer, signals success with a beep and vibration, passes the
		// result to the shared decoder handler, and then signs in with the decoded text if it is
		// not empty.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		QrCodeDecoder.getInstance().handleResult(activity, rawResult, false);
		if (StringUtil.isNotEmpty(rawResult.getText().toString())) {
			signInByCode(rawResult.getText().toString());
		}
	}

	private void startCamera(SurfaceHolder surfaceHolder) {
		try {
			// An IOException or RuntimeException while opening the driver returns early and leaves
			// handler unset, so no decoding starts.
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Keeps one handler per resume. onPause clears it, so the next start builds a new one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	private void signInByCode(String code) {
		// Both callbacks dismiss the waiting dialog. Success also clears the manual code field so
		// the next code can be typed.
		showWaiting();
		GroupApi.qiandao(eventId, code, new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject jo) {
				dismissLoadingDialog();
				showToast("");
				numberEdit.setText("");
			}

			@Override
			public void onFailure(Object tag, String error) {
				dismissLoadingDialog();
				showToast("签到失败,请重新签到");
			}
		});
	}

	/**
	 * Probes the camera by opening it and releasing it at once. Any exception from Camera.open,
	 * such as a denied permission or a camera in use, counts as unavailable.
	 */
	public static boolean canOpenCamera() {
		Camera camera = null;
		boolean canOpenCamera = true;
		try {
			camera = Camera.open();
		} catch (Exception e) {
			canOpenCamera = false;
		}
		if (canOpenCamera) {
			if (camera != null) {
				camera.release();
			}
		}
		return canOpenCamera;
	}

	@Override
	protected void onPause() {
		// Stops the decode handler first and then closes the camera; the next onResume reopens
		// both.
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.getInstance().closeDriver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			startCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Preview surfaces need this type on older platform versions, and newer ones ignore
			// it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal (silent or vibrate) turns the beep off until the next
		// resume, while vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeep();
		vibrate = true;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The two layouts swap between scan mode and manual entry with INVISIBLE, so each keeps
		// its space. The confirm button trims the typed code and shows a toast instead of sending
		// when it is empty.
		switch (v.getId()) {
		case R.id.tv_number_sign:
			firstLayout.setVisibility(View.INVISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_qr_sign:
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_sure:
			String number = numberEdit.getText().toString().trim();
			if (StringUtil.isEmpty(number)) {
				showToast("");
				return;
			}
			signInByCode(number);
			break;
		}
	}

	@Override
	public void refreshViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard ignores repeated creation callbacks, so the camera opens once per surface.
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surface instead of reusing the destroyed
		// one.
		hasSurface = false;
	}

	@Override
	protected void onDestroy() {
		// Cleanup exceptions are printed and swallowed, so super.onDestroy always runs.
		try {
			if (inactivityTimer != null) {
				inactivityTimer.shutdown();
			}
			if (qrBitmap != null && !qrBitmap.isRecycled()) {
				qrBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
