package com.valleren.core.record;

import android.media.MediaRecorder;

import com.valleren.core.log.LogToast;

import java.io.IOException;

/**
 * The one voice recorder of the app: records the microphone to an AMR-NB file.
 */
public class RecordEngine {
	private static final String TAG = RecordEngine.class.getSimpleName();
	private static RecordEngine instance;

	private MediaRecorder recorder;
	private String outputFile;

	public static synchronized RecordEngine getInstance() {
		if (instance == null) {
			instance = new RecordEngine();
		}
		return instance;
	}

	public synchronized void setOutputFile(String path) {
		this.outputFile = path;
	}

	/** Stops a recording still running, then starts one into the output file. */
	public synchronized void start() throws IOException {
		stop();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputFile);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			release();
			throw e;
		} catch (RuntimeException e) {
			release();
			throw new IOException("recorder could not start: " + e.getMessage());
		}
	}

	public synchronized void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop right after start, with no data recorded, throws; the file is then unusable.
			LogToast.logError(TAG, "stop failed: " + e.getMessage());
		}
		release();
	}

	/** Highest amplitude since the last call, 0 when not recording. */
	public synchronized double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
