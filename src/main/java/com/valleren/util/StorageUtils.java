package com.valleren.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.valleren.core.widget.session.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 存储目录与文件读写：媒体文件放在应用外部文件目录(不可用时为内部files目录)，
 * 按用户/群保存的对象放在内部files目录下以id命名的子目录
 */
public class StorageUtils {
	/**
	 * Resolved once, at class load. If the class loads before BaseApplication.getInstance()
	 * returns an app, the root stays in the temp folder for the rest of the process.
	 */
	public static final String rootPath = resolveRootPath();
	/**
	 * These aliases and the getters below all return the same rootPath string.
	 */
	public static final String rootDir = rootPath;
	public static final String baseDir = rootPath;
	public static final String ROOT_PATH = rootPath;

	private static String resolveRootPath() {
		BaseApplication app = BaseApplication.getInstance();
		File dir = null;
		if (app != null) {
			dir = app.getExternalFilesDir(null);
			if (dir == null) {
				dir = app.getFilesDir();
			}
		}
		if (dir == null) {
			// Final fallback when no application is available: a valleren folder under the JVM
			// temp directory.
			dir = new File(System.getProperty("java.io.tmpdir"), "valleren");
		}
		if (!dir.exists()) {
			// The path is returned even if the directory could not be created.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getRootPath() {
		return rootPath;
	}

	public static String getRootDir() {
		return rootPath;
	}

	public static String getStorageRoot() {
		return rootPath;
	}

	public static String getBasePath() {
		return rootPath;
	}

	public static String getAppDir() {
		return rootPath;
	}

	// 调用方把返回值当根目录拼接路径
	public static String getInstance() {
		return rootPath;
	}

	// 聊天媒体文件根目录：根目录/当前账号id/media
	public static String getMediaRootDir() {
		// With no application the id is 0, giving root/0/media. Account 42 gives root/42/media.
		// This method does not create the directory.
		long accountId = BaseApplication.getInstance() == null ? 0 : BaseApplication.getInstance().getAccountId();
		return rootPath + File.separator + accountId + File.separator + "media";
	}

	/**
	 * 按id(账号、群、场景)划分的数据目录：files/id/，以分隔符结尾，目录不存在时创建
	 */
	public static String getUserDir(Context context, long id) {
		// Built from context.getFilesDir(), not rootPath, so these directories are internal even
		// when rootPath is external.
		File dir = new File(context.getFilesDir(), String.valueOf(id));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly, as readObject(Context,
		// String, long) does.
		return dir.getPath() + File.separator;
	}

	public static String getUserPath(Context context, long id) {
		return getUserDir(context, id);
	}

	public static String getAccountDir(Context context, long id) {
		return getUserDir(context, id);
	}

	public static String getUserCachePath(Context context, long id) {
		return getUserDir(context, id);
	}

	public static String getUserCacheKey(Context context, long id) {
		return getUserDir(context, id);
	}

	public static String getCacheKeyPrefix(Context context, long id) {
		return getUserDir(context, id);
	}

	public static String getGroupCachePath(Context context, long id) {
		return getUserDir(context, id);
	}

	public static Object readObject(String path) {
		File file = new File(path);
		// A missing file returns null without a log. Read and class errors also return null, so
		// null does not tell absent from corrupt.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static Object readObject(Context context, String name, long id) {
		return readObject(getUserDir(context, id) + name);
	}

	public static boolean writeObject(String dir, String name, Object object) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			// Overwrites any file of that name. A non-serializable object throws
			// NotSerializableException, an IOException, so it also returns false after the file
			// has been created.
			out = new ObjectOutputStream(new FileOutputStream(new File(folder, name)));
			out.writeObject(object);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	public static boolean writeObject(Context context, String name, long id, Object object) {
		return writeObject(getUserDir(context, id), name, object);
	}

	public static boolean saveObject(String dir, String name, Object object) {
		return writeObject(dir, name, object);
	}

	public static boolean saveObject(Context context, String name, long id, Object object) {
		return writeObject(getUserDir(context, id), name, object);
	}

	public static boolean saveUserObject(Context context, String name, long id, Object object) {
		return writeObject(getUserDir(context, id), name, object);
	}

	public static byte[] readBytes(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Presized from the file length, so a typical file fills the buffer without regrowth.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			copyStream(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static byte[] readFileBytes(String path) {
		return readBytes(path);
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		File file = new File(path);
		// False for a missing file or a failed delete, as well as for the null path above.
		return file.exists() && file.delete();
	}

	/**
	 * 创建目录dir；clearOld为true时删除其中已有的同名文件。返回目录路径
	 */
	public static String createFileDir(String dir, String fileName, boolean clearOld) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Only the named file inside dir is removed; other files in the directory stay.
		if (clearOld && fileName != null) {
			File old = new File(folder, fileName);
			if (old.exists()) {
				old.delete();
			}
		}
		// Returns the directory without a trailing separator, unlike getUserDir.
		return folder.getPath();
	}

	/**
	 * 复制文件；目标已存在且overwrite为false时不复制
	 */
	public static boolean copyFile(File src, File dest, Boolean overwrite) {
		if (src == null || dest == null || !src.isFile()) {
			return false;
		}
		// A null overwrite counts as false, so an existing dest is kept and false is returned.
		if (dest.exists() && (overwrite == null || !overwrite.booleanValue())) {
			return false;
		}
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			copyStream(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			// Both streams are closed even if the copy threw partway.
			closeQuietly(out);
		}
	}

	/**
	 * 把本地文件或http(s)地址的内容保存到destPath，返回写入的字节数，失败返回-1
	 */
	public static int copyFile(String srcPath, String destPath) {
		if (srcPath == null || destPath == null) {
			return -1;
		}
		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection connection = null;
		try {
			// Only http and https are fetched; anything else is opened as a local path. Timeouts
			// are 15 s to connect and 30 s to read. Any status other than 200 returns -1 before
			// dest is opened, so an existing dest is left untouched.
			if (srcPath.startsWith("http://") || srcPath.startsWith("https://")) {
				connection = (HttpURLConnection) new URL(srcPath).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return -1;
				}
				in = connection.getInputStream();
			} else {
				if (srcPath.startsWith("file://")) {
					srcPath = srcPath.substring("file://".length());
				}
				in = new FileInputStream(srcPath);
			}
			File dest = new File(destPath);
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(dest);
			// Returns the copied byte count, so an empty source gives 0, distinct from the -1
			// failure value.
			return copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 是否为GIF动图；outSize不为空时填入图片宽高
	 */
	public static boolean isAnimatedImage(String path, int[] outSize) {
		// The result checks only whether the first four bytes are GIF8; the frame count is never
		// examined.
		if (path == null) {
			return false;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		// Filled before and apart from the GIF check, so any format BitmapFactory can read reports
		// a size. An unreadable file reports 0 by 0, because the bounds come back negative and max
		// clamps them.
		if (outSize != null && outSize.length >= 2) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			outSize[0] = Math.max(options.outWidth, 0);
			outSize[1] = Math.max(options.outHeight, 0);
		}
		// Reads six bytes but compares four, so any file shorter than six bytes is reported as
		// false.
		byte[] header = new byte[6];
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			if (in.read(header) < header.length) {
				return false;
			}
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
		}
		return header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
	}

	public static boolean isAnimatedFile(String path, int[] outSize) {
		return isAnimatedImage(path, outSize);
	}

	public static boolean matchesType(String path, int[] outSize) {
		return isAnimatedImage(path, outSize);
	}

	/**
	 * Returns the GIF check, not whether a size was found; read outSize for the dimensions.
	 */
	public static boolean getImageSize(String path, int[] outSize) {
		return isAnimatedImage(path, outSize);
	}

	// 文件后缀，含"."，如 ".jpg"；没有后缀返回""
	public static String getSuffix(String path) {
		if (path == null) {
			return "";
		}
		// Example: "/a/b.jpg?x=1" gives ".jpg". "/a.b/c" gives "" because the last dot comes
		// before the last slash.
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot <= slash) {
			return "";
		}
		String suffix = path.substring(dot);
		int query = suffix.indexOf('?');
		return query >= 0 ? suffix.substring(0, query) : suffix;
	}

	public static String getFileSuffix(String path) {
		return getSuffix(path);
	}

	/**
	 * Flushes but does not close either stream; the callers close them in their finally blocks.
	 */
	private static int copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int total = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			total += len;
		}
		out.flush();
		return total;
	}

	/**
	 * Close errors are printed, not thrown, so they cannot replace a result a finally block is
	 * already returning.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
