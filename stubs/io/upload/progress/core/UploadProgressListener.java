/* Small replacement for the upload-progress library's listener: told when a transfer starts, how far it
   got (percent as a fraction 0..1, speed in bytes per second) and when it is done. */
package io.upload.progress.core;

public abstract class UploadProgressListener {

    public void onStart(long contentLength) {
    }

    public abstract void onProgress(long currentBytes, long contentLength, float percent, float speed);

    public void onFinish() {
    }
}
