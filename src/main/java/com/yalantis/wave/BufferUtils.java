/*
 * Copies vertex floats into a direct FloatBuffer in native byte order for OpenGL, rewound to
 * position 0.
 */
package com.yalantis.wave;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils {

    public static FloatBuffer createVertexBuffer(float[] vertices, int pointCount)
    {
        // Capacity is vertices.length floats, and the loop copies pointCount*3 of them; with
        // pointCount 256 that is 768.
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        
        int offset = 0;
        for (int w = 0; w < pointCount; w++) {
            for (int i = 0; i < 3; i++) {
                buffer.put(vertices, offset, 1);
                offset++;
            }
        }
        
        buffer.position(0);
        
        return buffer;
    }
}
