/*
 * Runs a QR scanning screen that also displays the current account's own QR code, and offers
 * static helpers that render QR bitmaps for other classes. Camera setup follows the surface
 * lifecycle: onResume opens the camera at once if the surface still exists, or else waits for
 * surfaceCreated. onPause quits the decode handler and closes the driver, so each resume rebuilds
 * them. The handler created in initCamera delivers scans to handleDecodeResult, which beeps,
 * vibrates and passes the result to QrCodeDecoder. An image picked from the gallery through the
 * top-bar menu is decoded in onActivityResult and goes down the same path.
 */
package com.valleren.plugin.qrcode;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.valleren.core.controller.IPermissionEnum.PERMISSION;
import com.valleren.core.log.LogToast;
import com.valleren.core.manager.AppManager;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.TempConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class CaptureActivity extends AbsBaseFragmentActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Created lazily in initCamera and set back to null in onPause; getHandler returns it, so it
	 * is null while the camera is closed or failed to open.
	 */
	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Tells onResume whether the preview surface survived the pause, so it can open the camera
	 * directly instead of waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;

	
	/**
	 * Both are recomputed on every onResume.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private Topbar topBar;
	
	private LinearLayout cardFrame;
	/**
	 * The account's own code shown in qrImageView; recycled in onDestroy.
	 */
	private Bitmap qrBitmap;

	/**
	 * Position 0 is the only entry that handleMenuItem acts on.
	 */
	private static String[] menuItems = {"从相册选取二维码"};

	private ImageView qrImageView;
	private ListDialog menuDialog;
	/**
	 * Read from the "accountId" extra, falling back to the application's account; it is encoded
	 * into the shown code and forwarded to CardDetailActivity.
	 */
	private long accountId;

	/**在其他类中使用展示二维码，请使用此方法传递二维码信息*/
	public static Bitmap generateQrBitmap(long accountId){
		// Encodes at 300 px with needAll false, so the content carries
		// QrCodeDecoder.contentPrefix.
		return generateQrBitmap(accountId, 300,false);
	}

	/**生成群组二维码*/
	public static Bitmap generateGroupQrBitmap(long groupId, int needConfirm, int widthPX){
		Bitmap bmp = null;
		// A non-positive id returns null without encoding, and a WriterException also leaves null
		// after printing its trace. For example, groupId 42 with needConfirm 1 encodes baseUrl +
		// "?joinChatGroupId=42&privacy=1".
		if(groupId > 0) {
			try {
				Bitmap bitmap = encodeQrBitmap(QrCodeDecoder.baseUrl+"?joinChatGroupId="+groupId+"&privacy="+needConfirm, widthPX, widthPX
				);
				if (bitmap != null) {
					bmp = bitmap;
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}

		return bmp;
	}

	/**用于其他业务类使用二维码位图生成*/
	public static Bitmap generateQrBitmap(long accountId, int widthPX, boolean needAll){
		Bitmap bmp = null;
		if(accountId > 0) {
			try {
				// needAll true encodes the bare digits, e.g. 123 becomes "123"; false prepends
				// contentPrefix to them.
				Bitmap bitmap = encodeQrBitmap(needAll ? accountId + "" :  QrCodeDecoder.contentPrefix+ accountId, widthPX, widthPX
				);
				if (bitmap != null) {
					bmp = bitmap;
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}

		return bmp;
	}

	/**对外主要用于生成二维码编码*/
	public static Bitmap encodeQrBitmap(String data, int QR_WIDTH, int QR_HEIGHT) throws WriterException{
		Bitmap bm = null;
		// Empty data or a non-positive size logs the arguments and falls through to return null.
		if (StringUtil.isEmpty(data) || QR_WIDTH <= 0 || QR_HEIGHT <= 0) {
			Log.e("error", "CreateTwoDCode param is null " + data + "" + QR_HEIGHT + "" +  QR_WIDTH );
		} else {
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊,失真
			int widthReal = QR_WIDTH;
			int heightReal = QR_HEIGHT;
			{
				BitMatrix matrix = multiFormatWriter.encode(data,
						BarcodeFormat.QR_CODE, widthReal, heightReal);

				int width = widthReal;
				int height = heightReal;
				// Row-major buffer: pixel (x, y) sits at y * width + x, so in a 300-wide image (5,
				// 2) is index 605.
				int[] pixels = new int[width * height];
				// 下面这里按照二维码的算法，逐个生成二维码的图片，
				// 两个for循环是图片横列扫描的结果
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (matrix.get(x, y)) {
							pixels[y * width + x] = Color.BLACK;
						} else {
							pixels[y * width + x] = Color.WHITE;
						}
					}
				}
				//生成位图
				bm = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				bm.setPixels(pixels, 0, width, 0, 0, width, height);

				// Cuts 15 px off every edge, so a 300 px request yields a 270 x 270 bitmap; widths
				// and heights must therefore exceed 30.
				Bitmap dst = Bitmap.createBitmap(bm, 15, 15, widthReal - 30, heightReal - 30);

				return dst;

			}
		}
		// Reached only for invalid input, so bm is still null here.
		return bm;
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding lets the next start() play the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * If opening the camera throws IOException or RuntimeException, the method returns before
	 * creating a handler, so no decoding starts. An existing handler is reused.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	private ListDialog.ItemClickListener menuItemClickListener = new ListDialog.ItemClickListener() {
		@Override
		public void onItemClick(BaseAdapter adapter, int mPosition) {
			handleMenuItem(mPosition);
		}
	};

	private void showMenu() {
		// A new dialog is built on each call, wired to the same item listener.
		menuDialog = new ListDialog(activity, menuItems);
		menuDialog.setOnItemClickListener(menuItemClickListener);
		menuDialog.show();
	}

	private void pickFromGallery(){
		Intent it = new Intent(activity, PicSelectAct.class);
		//只能从相册选一张
		TempConfig.setMaxThreads(1);
		// 7015 is the request code that onActivityResult matches to read the picked image.
		startActivityForResult(it, 7015);
	}

	private void handleMenuItem(int position) {
		if (position == 0) { //扫描相册二维码
			AppManager.getInstance().onSwitchAccount(activity, "");

			pickFromGallery();
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	private void initBeepSound() {
		// The player is built only once, and only while beeping is allowed. An IOException resets
		// it to null, which makes playBeepAndVibrate skip the sound.
		if (playBeep && mediaPlayer == null) {
			// While this screen is active, the volume keys control the music stream that the beep
			// plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					AppResources.RawIds.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		// Both checks are needed because a failed setup leaves mediaPlayer null even when playBeep
		// is true.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	@Override
	protected void initViews(View view) {
		// Without enough storage the activity finishes before any other field is set, so later
		// callbacks may see them null.
		if (!AndroidSysUtil.hasEnoughStorage()) {
			AndroidSysUtil.showSdCardUnavailable();
			finish();
			return;
		}
		// Request code 2001 is checked in handlePermissionResult, where a refusal closes the
		// screen.
		requestPermissions(2001, new PERMISSION[]{
				PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE});

		accountId = getIntent().getLongExtra("accountId", BaseApplication.getInstance().getAccountId());

		cardFrame = (LinearLayout) view.findViewById(AppResources.Ids.cardFrame);
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		    
		int height = wm.getDefaultDisplay().getHeight();
		// On displays under 640 px tall, the card frame is given a fixed height of 100 px and
		// placed below the top bar.
		if(height < 640){
		    RelativeLayout.LayoutParams para=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
		    para.addRule(RelativeLayout.BELOW, AppResources.Ids.topbar);
		    cardFrame.setLayoutParams(para);  
		}
		// Must run before CameraManager.getInstance() is used by initCamera and onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) view
				.findViewById(AppResources.Ids.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		topBar = (Topbar) view.findViewById(AppResources.Ids.topbar);

		topBar.setTitleFlags("", true, false, false);
		topBar.setupButtons(0,0, AppResources.Drawables.top_point_menu);
		topBar.setTexts("", "", "");
		topBar.getRootLayout().setBackgroundResource(AppResources.Colors.transparent);
		// The left button opens the gallery menu and the right one closes the screen.
		topBar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View leftView) {
				showMenu();
			}

			@Override
			public void onRight2Click(View right2View) {

			}

			@Override
			public void onRightClick(View rightView) {
				finish();
			}
		});

		qrImageView = (ImageView) findViewById(AppResources.Ids.card);
		// Needs qrImageView assigned first, because loadQrBitmap sets its image.
		loadQrBitmap(); //生成二维码位图

		qrImageView.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return AppResources.Layouts.friends_scan;
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 *
	 * @param rawResult The contents of the barcode.
	 * @param barcode The barcode image
	 */
	public void handleDecodeResult(Result rawResult, Bitmap barcode) {
		// Restarts the inactivity timer before giving feedback for the scan.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		QrCodeDecoder.getInstance().handleResult(activity, rawResult, true);
	}

	@Override
	public boolean handlePermissionResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
		// Any other request code, or a refused permission, finishes the activity; the method
		// always returns true.
		if (requestCode != 2001 || !checkPermissions(grantResults)) {
			finish();
		}

		return true;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void refreshViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback and waits for a new surface.
		hasSurface = false;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful 7015 result is handled. Missing data or an empty list shows an empty
		// toast, and an image that yields no Result shows an error dialog.
		if (resultCode == RESULT_OK) {
			if (requestCode == 7015) {
				if (data != null) {
					ArrayList<String> images = data.getStringArrayListExtra("images_strlist");
					if (images != null && !images.isEmpty()) {
						// Only the first path is decoded, matching the one-image limit set before
						// the picker starts.
						String imgPath = images.get(0);
						Result id = QrCodeDecoder.getInstance().decodeFile(imgPath);
						if(id != null){
							// No camera frame exists here, so the barcode bitmap is null.
							handleDecodeResult(id, null);
						}else{
							LXDialog_Deprecated  dlg = new LXDialog_Deprecated(activity, "", "无法识别二维码。",LXDialog_Deprecated.MODE.SINGLE_OK);
							dlg.setListener(new LXDialog_Deprecated.DialogListener() {
								@Override
								public void onPositive() { }
								@Override
								public void onNegative() { }
							});
							dlg.show();
						}
					} else {
						LogToast.showToast(activity, "");
					}
				} else {
					LogToast.showToast(activity, "");
				}
			}
		}

        // super runs for every result, so request codes not handled above still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		// Tapping the displayed code opens the card details for the same accountId.
		if(v.getId() == AppResources.Ids.card){
			Intent intent = new Intent(this, CardDetailActivity.class);
			intent.putExtra("accountId", accountId);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions are caught so that a cleanup failure cannot skip super.onDestroy.
		try {
			if(inactivityTimer != null){
				inactivityTimer.shutdown();
			}
			if(qrBitmap != null && !qrBitmap.isRecycled()){
				qrBitmap.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the driver closes, so the next initCamera
		// builds a new one.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(AppResources.Ids.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, turns the beep off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	private void loadQrBitmap() {
		// 170 dp is converted to pixels and then cropped by 30, e.g. 340 px at density 2.0 gives a
		// 310 px bitmap.
		qrBitmap = generateQrBitmap(accountId, DensityUtil.dp2px(activity, 170), false
		);
		qrImageView.setImageBitmap(qrBitmap);
	}
}
