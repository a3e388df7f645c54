/* Stand-in for the small-video-record library's FileUtils (com.mabeijianxi.smallvideorecord2): not a copy;
   deletes a file. */
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
