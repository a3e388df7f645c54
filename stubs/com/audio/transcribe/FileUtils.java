/* Small replacement for the audio module's FileUtils: only deleteFile, the call this app makes. */
package com.audio.transcribe;

import java.io.File;

public class FileUtils {

    /** Deletes the file at path; an empty path or a missing file is left alone. */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
