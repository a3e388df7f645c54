/* Small replacement for the upload-progress library's body wrappers: an okhttp RequestBody or ResponseBody
   that reports the bytes passing through it to an UploadProgressListener. */
package io.upload.progress.core;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Wraps okhttp bodies so that each chunk written to or read from them feeds a Counter. On its
 * first bytes the Counter records the start time and calls onStart, then reports the running
 * total, the fraction done and bytes per second. finish calls onFinish once per Counter, after the
 * request body is flushed or when the response source reaches end of stream.
 */
public final class ProgressBodies {

    private ProgressBodies() {
    }

    public static RequestBody wrap(final RequestBody body, final UploadProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final Counter counter = new Counter(contentLength(), listener);
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        counter.add(byteCount);
                    }
                });
                body.writeTo(counting);
                counting.flush();
                counter.finish();
            }
        };
    }

    public static ResponseBody wrap(final ResponseBody body, final UploadProgressListener listener) {
        final Counter counter = new Counter(body.contentLength(), listener);
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read == -1) {
                    counter.finish();
                } else {
                    counter.add(read);
                }
                return read;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }

    private static final class Counter {
        private final long total;
        private final UploadProgressListener listener;
        private long done;
        private long startTime = -1;
        private boolean finished;

        Counter(long total, UploadProgressListener listener) {
            this.total = total;
            this.listener = listener;
        }

        void add(long bytes) {
            if (startTime < 0) {
                startTime = SystemClock.elapsedRealtime();
                listener.onStart(total);
            }
            done += bytes;
            long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
            float percent = total > 0 ? (float) done / total : 0f;
            listener.onProgress(done, total, percent, done * 1000f / elapsed);
        }

        void finish() {
            if (!finished) {
                finished = true;
                listener.onFinish();
            }
        }
    }
}
