/*
 * Drives voice capture and playback around AmrRecorder, a level-meter dialog and a RecordListener.
 * Callers queue work through postWhenIdle and postAfterStop; the main handler turns message 0 into
 * startRecording, 1 into stopRecording and 2 into dismissing the dialog. startRecording launches a
 * thread running recordTask, which prepares the recorder, then polls every 200 ms to advance
 * duration and read amplitude, posting results to progressHandler for the UI work. The busy,
 * pendingStop and sendRequested flags let a stop or send asked for during preparation be applied
 * once preparation ends. state, duration, amplitude and playing are static, so every instance
 * shares them.
 */
package com.valleren.core.voice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.R;
import com.valleren.util.SdCardUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

	private String currentPath;
	private AmrRecorder recorder;
	private MediaPlayer player;
	/**
	 * Recordings whose duration is below this many seconds are treated as too short in
	 * stopRecording.
	 */
	private static int MIN_SECONDS = 1;

	private Dialog dialog;
	private ImageView dialogImage;
	private ProgressBar progressBar;
	private View soundView;
	private ImageView cancelImage;
	private TextView timeText;
	private TextView dialogText;
	private Drawable defaultBackground;
	/**
	 * Cap in seconds checked by the record loop; 0 disables it.
	 */
	private int maxDuration = 60;
	/**
	 * Ends with a separator so "voice.amr" can be appended directly.
	 */
	private final String recordDir = StorageUtils.getBasePath() + File.separator + "record"
			+ File.separator + "tmp" + File.separator;
	/* 指定录音保存文件，为空时使用默认文件 */
	private String filePath = "";
	private boolean showDialog = true;
	private boolean sendEnabled = true;
	private boolean timerEnabled = true;
	/**
	 * True while the record thread is preparing or stopping the recorder; postWhenIdle ignores
	 * calls while set, and postAfterStop defers its stop through pendingStop.
	 */
	private boolean busy = false;
	private boolean pendingStop = false;
	/**
	 * Set by requestSend and checked once, right after preparation.
	 */
	private boolean sendRequested = false;
	private RecordListener listener;
	private Thread recordThread;

	private static int STATE_IDLE = 0;
	private static int STATE_RECORDING = 1;
	private static int STATE_STOPPING = 2;

	/**
	 * Seconds recorded, advanced by 0.2 per poll of the record loop.
	 */
	private static float duration;
	private static double amplitude = 0;

	private static int state = STATE_IDLE;
	
	/**
	 * Values accepted by play to pick the audio stream; any other value leaves the player's
	 * default stream.
	 */
	public static int STREAM_MUSIC = 1;
	public static int STREAM_VOICE_CALL = 2;
	/**
	 * Message 1 stops with forceCancel set to !sendEnabled, so a release after prepareCancel
	 * discards the recording.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startRecording();
				break;
			case 1:
				stopRecording(!sendEnabled);
				break;
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	public RecordListener getListener() {
		return listener;
	}

	private Context context;

	public VoiceRecorder(Context context) {
		this.context = context;
		prepareDir();
	}

	/**
	 * Creates the directory only when space is available; otherwise it just logs, and
	 * AmrRecorder.prepare later fails with an IOException.
	 */
	private void prepareDir() {
		if (!SdCardUtil.hasMinimumFreeSpace()) {
			SdCardUtil.logNoSpaceWarning();
		} else {
			File recordFile = new File(recordDir);
			// 目录不存在
			if (!recordFile.exists()) {
				recordFile.mkdirs();
			}
		}
	}

	private Runnable recordTask = new Runnable() {

		@Override
		public void run() {
			try {
				busy = true;
				recorder.prepare();
				busy = false;
			} catch (Exception e) {
				e.printStackTrace();
				busy = false;
				// A failed prepare leaves state at STOPPING and reports through message 3;
				// startRecording still accepts this state because it only rejects RECORDING.
				state = STATE_STOPPING;
				progressHandler.sendEmptyMessage(3);

				return;
			}
			if (pendingStop) {// 录音线程还没启动，但是要求停止录音
				pendingStop = false;
				busy = true;
				try {
					// Runs on this background thread with forceCancel true, so the listener gets
					// onCancel.
					stopRecording(true);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					busy = false;
				}

				return;
			}
			// Reset after prepare so preparation time is not counted.
			duration = 0;
			if (sendRequested) {
				sendRequested = false;
				progressHandler.obtainMessage(5).sendToTarget();
			} else {
				if (state == STATE_RECORDING) {
					progressHandler.sendEmptyMessage(4);
				}
				// With maxDuration 60, duration reaches the cap after about 300 sleeps; message 0
				// is then sent until the handler moves state off RECORDING, which ends the loop.
				while (state == STATE_RECORDING) {
					if (duration >= maxDuration && maxDuration != 0) {
						progressHandler.sendEmptyMessage(0);
					} else {
						try {
							Thread.sleep(200);
							duration += 0.2;
							progressHandler.sendEmptyMessage(2);
							// Rechecked because the handler may have stopped the recorder during
							// the sleep.
							if (state == STATE_RECORDING) {
								amplitude = recorder.getAmplitude();
								progressHandler.sendEmptyMessage(1);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			}

		}

		// Message codes: 0 cap reached, 1 volume icon, 2 timer text, 3 prepare failed, 4 recording
		// began, 5 send requested.
		@SuppressLint("HandlerLeak")
		Handler progressHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (state == STATE_RECORDING) {
						state = STATE_STOPPING;
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							recorder.stop();
							amplitude = 0;
						} catch (Exception e) {
							e.printStackTrace();
							resetRecorder();
						}
						// Unlike stopRecording, this path keeps state at STOPPING after onFinish
						// and leaves duration as is.
						if (duration < 1) {
							showHint(null);
							if (listener != null) {
								listener.onCancel();
							}
							state = STATE_IDLE;
						} else {
							if (listener != null) {
								listener.onFinish((int) duration,
										getFilePath());
							}
						}
					}
					break;
				case 1:
					try {
						if (showDialog) {
							updateVolumeIcon();
						}
					} catch (Exception e) {
						// 忽略更新音量图标时的异常
					}

					break;
				case 2:
					// 录音时长
					if (timerEnabled) {
						// Example: duration 75.4 gives second 75, then minute 1 and second 15,
						// shown as "1 : 15"; 7.0 shows "0 : 07".
						int second = (int) duration;
						int minute = 0;
						if (second < 0) {
							minute = 0;
							second = 0;
						} else {
							if (second >= 60) {
								minute = second / 60;
								second -= minute * 60;
							}
						}
						if (timeText != null) {
							timeText.setVisibility(View.VISIBLE);
							timeText.setText(minute + " : " + (second < 10 ? ("0" + second) : second));
						}
					}
					break;
				case 3:
					showHint("录音失败，录音权限可能被禁止");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (listener != null) {
						listener.onError();
					}
					break;
				case 4:
					if (showDialog) {
						resetDialogView();
					}
					if (listener != null) {
						listener.onStart();
					}
					break;
				// Forced cancel, so a requested send ends in onCancel rather than onFinish.
				case 5 :
					stopRecording(true);
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Message 2 dismisses the dialog immediately.
	 */
	private void startTimer() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Replaces any pending dismiss with one 1000 ms later, so the too-short hint stays visible for
	 * a second.
	 */
	private void restartTimer() {
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		handler.sendEmptyMessageDelayed(2, 1000);
	}

	/**
	 * Cancels a pending dismiss so it cannot close the dialog of a new recording.
	 */
	private void stopTimer() {
		handler.removeMessages(2);
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	/**
	 * 录音线程空闲时提交操作，并在200毫秒后开始录音
	 * */
	public void postWhenIdle(Runnable r) {
		// While busy, both r and the start are dropped; the 200 ms delay leaves postAfterStop a
		// window to remove message 0 before recording begins.
		if (!busy) {
			handler.post(r);
			handler.sendEmptyMessageDelayed(0, 200);
		}
	}

	/**
	 * An empty or null hint shows the too-short image and text in the existing dialog and
	 * schedules its dismissal; any other text is shown in a custom centered toast instead.
	 */
	void showHint(String hint) {
		if (TextUtils.isEmpty(hint)) {
			restartTimer();
			if (dialog != null) {
				dialogImage.setVisibility(View.VISIBLE);
				dialogImage
						.setImageResource(R.drawable.img_audio_to_short);
				cancelImage.setVisibility(View.GONE);
				if (TextUtils.isEmpty(hint)) {
					hint = "时间太短   录音失败";
				}
				dialogText.setText(hint);
			}
		} else {
			Toast toast = new Toast(context);
			LinearLayout l = new LinearLayout(context);
			l.setOrientation(LinearLayout.VERTICAL);
			l.setPadding(20, 20, 20, 20);
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.img_audio_to_short);
			TextView text = new TextView(context);
			String hintStr = TextUtils.isEmpty(hint) ? "时间太短   录音失败" : hint;
			text.setText(hintStr);
			text.setTextSize(14);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.WHITE);
			l.addView(img);
			l.addView(text);
			l.setGravity(Gravity.CENTER);
			l.setBackgroundResource(R.drawable.img_audio_record_bg);
			toast.setView(l);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Toggles: when not playing it starts a fresh player on filePath, else it stops the current
	 * playback and reports onPlayStop.
	 */
	public void play(String filePath, int streamType) {
		if (!playing) {
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			if (streamType == STREAM_MUSIC) {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else if (streamType == STREAM_VOICE_CALL) {
				player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			// An empty path falls back to the configured file, then to recordDir + "voice.amr".
			if (!StringUtil.isNotEmpty(filePath)) {
				filePath = StringUtil.isNotEmpty(this.filePath) ? this.filePath : (recordDir
						+ "voice.amr");
			}
			try {
				currentPath = filePath;
				File f = new File(currentPath);
				// A missing file reports onPlayError and leaves playing false.
				if (!f.exists()) {// 文件不存在
					if (listener != null) {
						listener.onPlayError();
					}
				} else {
					player.setDataSource(filePath);
					player.prepare();
					player.start();
					if (listener != null) {
						listener.onPlayStart();
					}
					// Set only after start succeeds; the completion listener clears it and reports
					// onPlayComplete.
					playing = true;
					player.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playing) {

								playing = false;
								if (listener != null) {
									listener.onPlayComplete();
								}
							}
						}
					});
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onPlayError();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onPlayError();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onPlayError();
				}
			} catch (Exception e) {
				e.printStackTrace();
				resetRecorder();
			}
		} else {
			if (player == null) {

				if (listener != null) {
					listener.onPlayStop();
				}
				playing = false;
			} else {
				if (player.isPlaying()) {
					player.stop();
					playing = false;
				} else {
					playing = false;
				}
				if (listener != null) {
					listener.onPlayStop();
				}
			}
		}
	}

	/**
	 * onStopping is reported on every call, even when nothing is recording.
	 */
	public void stopRecording(boolean forceCancel) {

		if (listener != null) {
			listener.onStopping();
		}

		if (state == STATE_RECORDING) {
			state = STATE_STOPPING;
			try {
				if (recorder != null) {
					recorder.stop();
				}
				amplitude = 0;
			} catch (Exception e) {
				resetRecorder();
				e.printStackTrace();
				if (listener != null) {
					listener.onError();
				}
			}
			// Example: duration 0.6 without forceCancel shows the hint and cancels; 3.4 with
			// sendEnabled true dismisses and calls onFinish(3, path), and with sendEnabled false
			// calls onCancelState.
			if (duration < MIN_SECONDS || forceCancel) {
				if (!forceCancel) {// 录音时间太短
					showHint(null);
				} else {
					startTimer();
				}
				if (listener != null) {
					listener.onCancel();
				}
				// Only the cancel branch returns to IDLE; the finish branch leaves STOPPING.
				state = STATE_IDLE;
			} else {
				startTimer();
				if (listener != null && sendEnabled) {
					listener.onFinish((int) duration, getFilePath());
				} else if (listener != null) {
					listener.onCancelState();
				}
			}
			duration = 0;
		} else if (state == STATE_STOPPING) {// 已在停止中，直接关闭对话框
			startTimer();
		}
	}

	private static boolean playing = false;

	/**
	 * Unlike play's stop branch, this also releases the player and clears it, so the next play
	 * builds a new one.
	 */
	public void stopPlaying() {
		if (player != null && player.isPlaying()) {
			player.stop();
			playing = false;
		} else {
			playing = false;
		}
		if (player != null) {
			player.release();
			player = null;
		}

		if (listener != null) {
			listener.onPlayStop();
		}
	}

	/**
	 * 提交操作并停止录音。若开始录音尚未执行，则取消开始；若录音线程仍在初始化，则在初始化完成后停止。
	 * */
	public void postAfterStop(Runnable r) {

		// A queued start is cancelled before recording begins, so no stop is sent.
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
			handler.post(r);
		} else {
			handler.post(r);
			if (busy) {
				// The record thread performs the stop once prepare returns.
				pendingStop = true;
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	public boolean isRecording() {
		return state == STATE_RECORDING;
	}

	/**
	 * 开始录音，会显示录音对话框，需在UI线程调用
	 * */
	public void startRecording() {
		// stopTimer runs first so a pending dismiss cannot close the new dialog; deleteFile
		// removes the previous output and resetRecorder builds a recorder for the current path.
		if (state != STATE_RECORDING) {
			stopTimer();
			deleteFile();
			resetRecorder();
			state = STATE_RECORDING;
			if (showDialog) {
				showRecordDialog();
			}
			try {
				if (listener != null) {
					listener.onStart();
				}
				// Failures inside prepare are handled on the thread through message 3, not here.
				startRecordThread();

			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onError();
				}
			}

		}
	}

	/**
	 * Not forced, so the outcome depends on duration and sendEnabled.
	 */
	public void finishRecording() {
		stopRecording(false);
	}

	/**
	 * Resolves the same path as getFilePath and resetRecorder: filePath if non-empty, else
	 * recordDir + "voice.amr".
	 */
	void deleteFile() {
		File file = new File(StringUtil.isNotEmpty(this.filePath) ? this.filePath : recordDir
				+ "voice.amr");
		if (file.exists()) {
			file.delete();
		}
	}

	private String getFilePath() {
		return (new File(StringUtil.isNotEmpty(this.filePath) ? this.filePath : recordDir
				+ "voice.amr")).getAbsolutePath();
	}

	private void resetRecorder() {
		recorder = new AmrRecorder(StringUtil.isNotEmpty(this.filePath) ? this.filePath : recordDir
				+ "voice.amr");
	}

	/**
	 * Builds a new dialog on each call and resets sendEnabled; the first dialog text's background
	 * is cached so prepareCancel can restore it.
	 */
	public void showRecordDialog() {
		sendEnabled = true;
		dialog = new Dialog(context, R.style.VoiceDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.audio_dialog);
		dialogImage = (ImageView) dialog
				.findViewById(R.id.dialog_img);
		dialogImage.setVisibility(View.GONE);
		dialogText = (TextView) dialog
				.findViewById(R.id.dialog_text);
		dialogText.setVisibility(View.GONE);
		if (defaultBackground == null) {
			defaultBackground = dialogText.getBackground();
		}
		timeText = (TextView) dialog.findViewById(R.id.time_text);
		progressBar = (ProgressBar) dialog
				.findViewById(R.id.record_pb);
		progressBar.setVisibility(View.VISIBLE);
		soundView = dialog.findViewById(R.id.record_sound);
		cancelImage = (ImageView) dialog
				.findViewById(R.id.cancel_img);
		dialog.show();
	}

	public void resumeSending() {
		// Acts only after prepareCancel has cleared sendEnabled.
		if (dialog != null && !sendEnabled) {
			dialogText.setText("手指上滑，取消发送");
			cancelImage.setVisibility(View.GONE);
			dialogImage.setVisibility(View.VISIBLE);
			dialogImage
					.setImageResource(R.drawable.img_audio_sound);
			dialogText.setBackgroundResource(0);
			sendEnabled = true;
		}
	}


	public void prepareCancel() {
		if (dialog != null) {
			dialogText.setText("松开手指，取消发送");
			cancelImage.setVisibility(View.VISIBLE);
			dialogImage.setVisibility(View.GONE);
			dialogText.setBackgroundDrawable(defaultBackground);
			// A later release that posts message 1 then discards the recording.
			sendEnabled = false;
		}
	}
	
	/**
	 * Requires showRecordDialog to have run, since it dereferences the dialog's views; hides the
	 * progress bar shown during preparation.
	 */
	public void resetDialogView(){
		timeText.setVisibility(View.GONE);
		dialogImage.setVisibility(View.VISIBLE);
		dialogImage
				.setImageResource(R.drawable.img_audio_sound);
		cancelImage.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		dialogText.setVisibility(View.VISIBLE);
		dialogText.setBackgroundResource(0);
	}

	void startRecordThread() {

		// A new thread per recording; recordTask and its handler are shared across them.
		recordThread = new Thread(recordTask);
		recordThread.start();
	}

	void updateVolumeIcon() {
		// Example: amplitude 29.9 shows the first icon, 30 or 45 the second, 60 and above the
		// third.
		if (amplitude < 30) {
			dialogImage
					.setImageResource(R.drawable.img_audio_sound);
		} else if (amplitude >= 30 && amplitude < 60) {
			dialogImage
					.setImageResource(R.drawable.img_audio_sound_2);
		} else {
			dialogImage
					.setImageResource(R.drawable.img_audio_sound_3);
		}
	}

	/**
	 * Callbacks come from the handler, except those from a pending stop, which run on the record
	 * thread.
	 */
	public static interface RecordListener {

		public void onStart();

		public void onCancel();

		public void onStopping();

		public void onCancelState();

		public void onFinish(int duration, String path);

		public void onError();

		public void onPlayStop();

		public void onPlayError();

		public void onPlayStart();

		public void onPlayComplete();

	}

	public void requestSend() {
		// If set after preparation it stays set and is consumed by the next recording.
		sendRequested = true;
	}

}
