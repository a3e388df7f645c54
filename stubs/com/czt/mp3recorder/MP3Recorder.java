/* Stand-in for the MP3Recorder library's MP3Recorder (com.czt.mp3recorder): not a copy. There is no LAME
   encoder: it records 44.1 kHz mono 16-bit PCM with AudioRecord into a WAV file at the given path, feeds each
   buffer to the visualizer, and can pause and resume. A recording error is sent to the error handler as
   message ERROR_TYPE. */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.yalantis.wave.RecordingVisualizer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {
    public static final int ERROR_TYPE = 22;
    private static final int SAMPLE_RATE = 44100;

    private final File file;
    private Handler errorHandler;
    private volatile boolean recording;
    private volatile boolean pause;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setErrorHandler(Handler handler) {
        errorHandler = handler;
    }

    public void start(final RecordingVisualizer visualizer) throws IOException {
        if (recording) {
            return;
        }
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(min, 4096);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[44]); // WAV header, written when recording ends
        recording = true;
        pause = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long dataLength = 0;
                try {
                    audioRecord.startRecording();
                    while (recording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            throw new IOException("AudioRecord read error " + n);
                        }
                        if (n > 0 && !pause) {
                            out.write(buffer, 0, n);
                            dataLength += n;
                            if (visualizer != null) {
                                visualizer.updateView(buffer, n);
                            }
                        } else if (n == 0) {
                            Thread.sleep(20);
                        }
                    }
                    writeWavHeader(out, dataLength);
                } catch (Exception e) {
                    recording = false;
                    if (errorHandler != null) {
                        errorHandler.sendEmptyMessage(ERROR_TYPE);
                    }
                } finally {
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "MP3Recorder").start();
    }

    /**
     * The 44 bytes reserved by start() are filled only after the read loop ends normally, so after
     * a read error the file keeps a zeroed header. The library writes MP3 data and has no such
     * header at all.
     */
    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putLE(h, 4, (int) (36 + dataLength), 4);
        putAscii(h, 8, "WAVEfmt ");
        putLE(h, 16, 16, 4);
        putLE(h, 20, 1, 2);            // PCM
        putLE(h, 22, 1, 2);            // mono
        putLE(h, 24, SAMPLE_RATE, 4);
        putLE(h, 28, byteRate, 4);
        putLE(h, 32, 2, 2);            // block align
        putLE(h, 34, 16, 2);           // bits per sample
        putAscii(h, 36, "data");
        putLE(h, 40, (int) dataLength, 4);
        out.seek(0);
        out.write(h);
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putLE(byte[] b, int off, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }

    public void stop() {
        recording = false;
        pause = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }
}
