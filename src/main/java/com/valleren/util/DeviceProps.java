/*
 * Loads the key-value pairs of build.prop under the system root directory into a Properties object
 * and answers lookups from it. getInstance reads the file again on every call. A missing file
 * gives an empty set, while read errors reach the caller as IOException.
 */
package com.valleren.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统属性文件 /system/build.prop 的内容，用于识别厂商ROM
 */
public class DeviceProps {
	private final Properties properties = new Properties();

	private DeviceProps() throws IOException {
		File file = new File(Environment.getRootDirectory(), "build.prop");
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				// Closed in finally so the stream is released even when load throws.
				in.close();
			}
		}
	}

	public static DeviceProps getInstance() throws IOException {
		return new DeviceProps();
	}

	public boolean containsKey(Object key) {
		return properties.containsKey(key);
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
