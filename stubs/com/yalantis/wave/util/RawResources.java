/* Small replacement for the wave visualizer's RawResources: reads a raw resource (a shader source) as text. */
package com.yalantis.wave.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RawResources {

    public static String readTextFile(Context context, int resId) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(resId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read raw resource " + resId, e);
        }
        return text.toString();
    }
}
