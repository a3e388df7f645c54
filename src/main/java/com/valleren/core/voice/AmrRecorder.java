/*
 * Wraps the shared RecordEngine singleton around one output file. prepare checks free space,
 * creates the parent directory, then points the engine at the path and starts it; stop and
 * getAmplitude forward to that same engine.
 */
package com.valleren.core.voice;

import com.valleren.core.record.RecordEngine;
import com.valleren.util.SdCardUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音的封装类
 * */
public class AmrRecorder {
	final String filePath;

	public AmrRecorder(String pathName) {
		filePath = pathName;
	}

	public void prepare() throws IOException {
		if (!SdCardUtil.hasMinimumFreeSpace()) {

			throw new IOException("SD Card is not mounted or full");
		}

		File directory = new File(filePath).getParentFile();
		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				throw new IOException("Path to file could not be created");
			}
		}
		RecordEngine.getInstance().setOutputFile(filePath);
		RecordEngine.getInstance().start();
	}

	public void stop() {
		RecordEngine.getInstance().stop();
	}

	public double getAmplitude() {
		return RecordEngine.getInstance().getAmplitude();
	}

}
