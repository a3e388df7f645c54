/* Stand-in for the SoundTouch Android wrapper (net.surina.soundtouch.SoundTouch): not a copy. There is no
   native SoundTouch library: processFile copies the input file to the output unchanged (pitch and tempo are
   only kept) and returns 0, or -1 with getErrorString set when the copy fails. */
package net.surina.soundtouch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SoundTouch {
    private static String lastError = "";

    private float pitchSemiTones;
    private float tempo = 1.0f;

    public void setPitchSemiTones(float pitch) {
        pitchSemiTones = pitch;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public int processFile(String inputFile, String outputFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(inputFile));
            out = new FileOutputStream(new File(outputFile));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            lastError = "";
            return 0;
        } catch (IOException e) {
            lastError = String.valueOf(e.getMessage());
            return -1;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String getErrorString() {
        return lastError;
    }
}
