/*
 * One piece of a wave: two 4-float parameter sets, a colour, and a GL array buffer uploaded from
 * shared vertex data when the segment is built. draw sets the colour and both parameter uniforms
 * through handles held by the renderer. It points a_TData at the buffer as one float per vertex
 * and draws pointCount*3 vertices as triangles. The constructor and release make GL calls, so they
 * need a current context on the GL thread.
 */
package com.yalantis.wave;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class WaveSegment {
    private final WaveRenderer renderer;
    private float[] startParams;
    private float[] endParams;
    private final float[] color;
    private final int bufferId;

    public WaveSegment(WaveRenderer renderer, FloatBuffer waveBuffer,
                       float posX, float posY, float z, float height,
                       float x1, float y1, float z1, float h1, float[] color) {

        this.renderer = renderer;
        this.startParams = new float[] { posX, posY, z, height };
        this.endParams = new float[] { x1, y1, z1, h1 };
        this.color = color;

        final int[] b = new int[1];

        GLES20.glGenBuffers(b.length, b, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, b[0]);
        // Uploads the whole buffer, capacity × 4 bytes, starting from its position; BufferUtils
        // leaves it at 0.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, waveBuffer.capacity() * 4, waveBuffer, GLES20.GL_STATIC_DRAW);
        // Unbinding keeps this upload from affecting later buffer calls.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        bufferId = b[0];
    }

    public void release() {
        final int[] b = { bufferId };
        // Deletes the GL buffer; the segment must not be drawn afterwards.
        GLES20.glDeleteBuffers(b.length, b, 0);
    }
    
    public void draw(boolean reverse) {
        // reverse negates the second and fourth value of both parameter sets.
        float rev = (reverse) ? -1f : 1f;
        GLES20.glUniform4f(renderer.colorHandle, color[0],
                color[1], color[2], color[3]);
        
        GLES20.glUniform4f(renderer.bzDataHandle,
                startParams[0], startParams[1] * rev,
                startParams[2], startParams[3] * rev);
        
        GLES20.glUniform4f(renderer.bzDataCtrlHandle,
                endParams[0], endParams[1] * rev,
                endParams[2], endParams[3] * rev);
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glEnableVertexAttribArray(renderer.tDataHandle);

        // Size 1 with a 4-byte stride makes every float its own vertex, so each triple (t1, t2,
        // -1) from WaveLoader becomes three consecutive vertices.
        GLES20.glVertexAttribPointer(renderer.tDataHandle, 1,
                GLES20.GL_FLOAT, false, 4, 0);

        // The attribute keeps the buffer bound at the glVertexAttribPointer call, so unbinding
        // here does not detach it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // With pointCount 256 this draws 768 vertices, that is 256 triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, renderer.pointCount * 3);

    }

}
