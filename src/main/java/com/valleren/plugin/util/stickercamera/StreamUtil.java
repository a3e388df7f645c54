package com.valleren.plugin.util.stickercamera;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the sticker camera.
 */
final class StreamUtil {

    private StreamUtil() {
    }

    /** Closes the stream, ignoring null and any error while closing. */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more can be done with a stream that fails to close
        }
    }
}
