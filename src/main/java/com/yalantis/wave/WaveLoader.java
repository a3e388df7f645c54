/*
 * Builds the wave geometry, then installs it on the GL thread. run computes a per-vertex parameter
 * array on the calling thread. It then queues a task on the surface view's GL thread. That task
 * releases any existing segments, wraps the array in a direct buffer, creates ten WaveSegments
 * (two per colour) sharing that buffer, and publishes them to renderer.waves. WaveSegment creates
 * GL buffers in its constructor, so that part goes through queueEvent.
 */
package com.yalantis.wave;

import android.graphics.Color;

import com.yalantis.wave.util.ColorConverter;

import java.nio.FloatBuffer;

public class WaveLoader implements Runnable {
    /**
     * Each colour is built with alpha 0 before conversion to GL floats.
     */
    public static final float[] colorYellow = ColorConverter.toGlColor(Color.argb(0, 248, 230, 28));
    public static final float[] colorPink = ColorConverter.toGlColor(Color.argb(0, 255, 100, 155));
    public static final float[] colorPurple = ColorConverter.toGlColor(Color.argb(0, 163, 104, 255));
    public static final float[] colorGreen = ColorConverter.toGlColor(Color.argb(0, 171, 248, 189));
    public static final float[] colorBlue = ColorConverter.toGlColor(Color.argb(0, 108, 206, 255));

    private final WaveRenderer renderer;

    public WaveLoader(WaveRenderer renderer) {
        this.renderer = renderer;
    }

    private float[] buildVertices()
    {
        float factor = (1f / (renderer.pointCount * 3)) * 2f;

        // Holds pointCount*3 floats. Each triple stores the parameter t at this step, t at the
        // next step, and -1. For pointCount 256 the length is 768: w=3 gives 3/768≈0.0039 and
        // 6/768≈0.0078, and the last triple (w=765) ends at t2=1.0, so t spans 0 to 1.
        float[] buffer = new float[renderer.pointCount * 3];
        
        for (int w = 0; w < buffer.length; w+= 3) {

            float t1 = w / (float)buffer.length;
            float t2 = (w + 3) / (float) buffer.length;

            buffer[w] = t1;
            buffer[w + 1] = t2;
            buffer[w + 2] = -1;
        }

        return buffer;
    }

    @Override
    public void run() {
        // Runs before queueEvent, so the array is computed on the executor thread, not the GL
        // thread.
        final float[] vertices = buildVertices();

        renderer.surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Old segments are released first so their GL buffers are deleted; this happens on
                // every reload, one per surface change.
                if(renderer.waves != null)
                {
                    for (WaveSegment item : renderer.waves) {
                        item.release();
                    }
                    renderer.waves = null;
                }

                // One client-side buffer serves all ten segments; each segment uploads its own GL
                // copy in its constructor.
                FloatBuffer vertexBuffer = BufferUtils.createVertexBuffer(vertices, renderer.pointCount);

                // For each segment, the first four numbers go to u_BzData and the next four to
                // u_BzDataCtrl. The pairs are ordered by colour because the renderer picks each
                // amplitude by index/2, so segments 0–1 use amplitudes[0], and so on up to
                // segments 8–9.
                WaveSegment[] segments = new WaveSegment[] {
                        new WaveSegment(renderer, vertexBuffer, -1f, 0.000f, -0.61f, 0.244f, -0.8f, 0f, -0.75f, 0.244f, colorPurple),
                        new WaveSegment(renderer, vertexBuffer, -0.61f, 0.244f, 1f, 0.000f, -0.4f, 0.244f, -0.35f, 0f, colorPurple),

                        new WaveSegment(renderer, vertexBuffer, -1f, 0.000f, -0.305f, 0.36f, -0.65f, 0f, -0.4f, 0.36f, colorPink),
                        new WaveSegment(renderer, vertexBuffer, -0.305f, 0.36f, 1f, 0.000f, -0.2f, 0.36f, -0.05f, 0f, colorPink),

                        new WaveSegment(renderer, vertexBuffer, -1f, 0.000f, 0f, 0.488f, -0.3f, 0f, -0.3f, 0.488f, colorYellow),
                        new WaveSegment(renderer, vertexBuffer, 1f, 0f, 0f, 0.488f, 0.3f, 0f, 0.3f, 0.488f, colorYellow),

                        new WaveSegment(renderer, vertexBuffer, 1f, 0f, 0.305f, 0.36f, 0.65f, 0f, 0.4f, 0.36f, colorGreen),
                        new WaveSegment(renderer, vertexBuffer, 0.305f, 0.36f, -1f, 0f, 0.2f, 0.36f, 0.05f, 0f, colorGreen),

                        new WaveSegment(renderer, vertexBuffer, 1f, 0.000f, 0.61f, 0.244f, 0.8f, 0f, 0.75f, 0.244f, colorBlue),
                        new WaveSegment(renderer, vertexBuffer, 0.61f, 0.244f, -1f, 0.000f, 0.4f, 0.244f, 0.35f, 0f, colorBlue),
                };

                // Published last, so drawWaves, which runs on the same GL thread, sees either null
                // or the full array.
                renderer.waves = segments;
            }
        });
    }
}
