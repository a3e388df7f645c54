/* Small replacement for the wave visualizer's ColorConverter: an Android colour as OpenGL RGBA floats. */
package com.yalantis.wave.util;

import android.graphics.Color;

public class ColorConverter {

    public static float[] toGlColor(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f};
    }
}
