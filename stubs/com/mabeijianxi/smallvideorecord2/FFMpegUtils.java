/* Stand-in for the small-video-record library's FFMpegUtils (com.mabeijianxi.smallvideorecord2): not a copy.
   There is no FFmpeg: captureCopy does not cut the clip, it copies the whole input file to the output path
   ("file:" prefixes are dropped) and returns whether that succeeded. */
package com.mabeijianxi.smallvideorecord2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FFMpegUtils {
    public static boolean captureCopy(String inputPath, String outputPath, int startSeconds, int durationSeconds) {
        File in = new File(localPath(inputPath));
        File out = new File(localPath(outputPath));
        if (!in.isFile()) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String localPath(String path) {
        if (path.startsWith("file:")) {
            path = path.substring("file:".length());
            while (path.startsWith("//")) {
                path = path.substring(1);
            }
        }
        return path;
    }
}
