/* Small replacement for the wave visualizer's recording view driver (the caller's obfuscated
   com.yalantis.a.b.b): runs WaveRenderer on a GLSurfaceView and turns recorded PCM loudness into wave heights. */
package com.yalantis.wave;

import android.opengl.GLSurfaceView;

public class RecordingVisualizer {

    private static final float MIN_AMPLITUDE = 0.05f;
    private static final float MAX_AMPLITUDE = 1.0f;

    private final WaveRenderer renderer;
    private final int bitsPerSample;
    private float maxVolumeDb = 120;

    public RecordingVisualizer(GLSurfaceView view, int bgColor, int sampleRate, int channels, int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
        renderer = new WaveRenderer(view, bgColor);
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /** Loudness (in dB) that draws the waves at full height. */
    public void setMaxVolumeDb(int maxVolumeDb) {
        this.maxVolumeDb = maxVolumeDb;
    }

    /** Takes one buffer of little-endian PCM (8 or 16 bits a sample) from the recorder. */
    public void updateView(byte[] pcm, int length) {
        int bytesPerSample = bitsPerSample == 8 ? 1 : 2;
        int samples = length / bytesPerSample;
        if (samples == 0) {
            return;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            double value;
            if (bytesPerSample == 1) {
                value = ((pcm[i] & 0xff) - 128) * 256;
            } else {
                value = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            }
            sum += value * value;
        }
        double rms = Math.sqrt(sum / samples);
        // 20*log10 of the RMS sample value: 0 for silence, about 90 dB for a full-scale 16-bit signal.
        double db = rms > 1 ? 20 * Math.log10(rms) : 0;
        float level = (float) Math.min(1.0, db / maxVolumeDb * 1.3);
        float amplitude = MIN_AMPLITUDE + (MAX_AMPLITUDE - MIN_AMPLITUDE) * level * level;
        float[] amplitudes = new float[5];
        for (int i = 0; i < amplitudes.length; i++) {
            // The middle pair of waves is the tallest, the outer pairs follow at lower heights.
            float weight = 1f - Math.abs(i - 2) * 0.2f;
            amplitudes[i] = Math.max(MIN_AMPLITUDE, amplitude * weight);
        }
        renderer.setAmplitudes(amplitudes);
    }
}
