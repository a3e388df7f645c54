package com.valleren.core.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into a file, making the folder when needed; the input stream is closed.
 */
public class StreamToFile {

	public File saveStream(InputStream in, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			in.close();
			throw new IOException("folder could not be made: " + dir);
		}
		File file = new File(folder, fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
