/* Small replacement for the audio module's SoundFile: only the members this app calls.
   Decodes an audio file to 16-bit PCM with MediaExtractor/MediaCodec, and writes a time slice of the
   original (still encoded) file. */
package com.audio.crop.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class SoundFile {

    public interface ProgressListener {
        /** Returns false to stop decoding. */
        boolean reportProgress(double fractionComplete);
    }

    private String path;
    private int sampleRate;
    private int channels;
    private int numFrames;
    private ShortBuffer samples;

    private SoundFile() {
    }

    /** Decodes the file; returns null when it holds no audio track. */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        soundFile.path = path;
        if (!soundFile.decode(listener)) {
            return null;
        }
        return soundFile;
    }

    private static int selectAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    private boolean decode(ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int track = selectAudioTrack(extractor);
        if (track < 0) {
            extractor.release();
            return false;
        }
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        ByteBuffer pcm = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        try {
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            if (listener != null && durationUs > 0
                                    && !listener.reportProgress((double) extractor.getSampleTime() / durationUs)) {
                                return false;
                            }
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer out = codec.getOutputBuffer(outIndex);
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        if (pcm.remaining() < info.size) {
                            ByteBuffer bigger = ByteBuffer.allocate(Math.max(pcm.capacity() * 2, pcm.position() + info.size))
                                    .order(ByteOrder.LITTLE_ENDIAN);
                            pcm.flip();
                            bigger.put(pcm);
                            pcm = bigger;
                        }
                        pcm.put(out);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
        } finally {
            codec.stop();
            codec.release();
            extractor.release();
        }
        pcm.flip();
        samples = pcm.asShortBuffer();
        numFrames = samples.limit() / Math.max(1, channels);
        return true;
    }

    public ShortBuffer getSamples() {
        return samples.duplicate();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** Number of sample frames (one sample per channel each). */
    public int getNumFrames() {
        return numFrames;
    }

    /**
     * Writes the part of the original file between startSeconds and endSeconds to out, in the same
     * encoding: MP3 frames are copied as they are, other audio goes into an MPEG-4 container.
     */
    public void writeFile(File out, float startSeconds, float endSeconds) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int track = selectAudioTrack(extractor);
        if (track < 0) {
            extractor.release();
            throw new IOException("no audio track in " + path);
        }
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        long startUs = (long) (startSeconds * 1000000L);
        long endUs = (long) (endSeconds * 1000000L);
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        int maxSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 16;
        ByteBuffer buffer = ByteBuffer.allocate(maxSize);
        boolean mp3 = "audio/mpeg".equals(format.getString(MediaFormat.KEY_MIME));
        try {
            if (mp3) {
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    byte[] bytes = new byte[maxSize];
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() < endUs) {
                        buffer.position(0);
                        buffer.get(bytes, 0, size);
                        stream.write(bytes, 0, size);
                        buffer.clear();
                        extractor.advance();
                    }
                }
            } else {
                MediaMuxer muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int outTrack = muxer.addTrack(format);
                muxer.start();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() < endUs) {
                    info.set(0, size, Math.max(0, extractor.getSampleTime() - startUs), extractor.getSampleFlags());
                    muxer.writeSampleData(outTrack, buffer, info);
                    buffer.clear();
                    extractor.advance();
                }
                muxer.stop();
                muxer.release();
            }
        } finally {
            extractor.release();
        }
    }
}
