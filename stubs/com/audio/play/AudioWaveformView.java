/* Small replacement for the audio module's AudioWaveformView: only the members this app calls.
   Draws the loudness of a decoded SoundFile across the view, with the played part and the playback
   position marked; converts between milliseconds and x positions. */
package com.audio.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.audio.crop.soundfile.SoundFile;

import java.nio.ShortBuffer;

public class AudioWaveformView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SoundFile soundFile;
    /** Peak level (0..1) of each column block, computed for the current width. */
    private float[] peaks;
    private int lineOffset;
    private float density = 1f;
    private int playbackPos = -1;
    private boolean playFinished = true;

    public AudioWaveformView(Context context) {
        this(context, null);
    }

    public AudioWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#c8c8c8"));
        playedPaint.setColor(Color.parseColor("#24c6d1"));
        cursorPaint.setColor(Color.parseColor("#ef8324"));
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        peaks = null;
        invalidate();
    }

    /** Left and right margin, in dp, kept free of waveform. */
    public void setLine_offset(int lineOffset) {
        this.lineOffset = lineOffset;
    }

    public void applyDensity(float density) {
        this.density = density;
        linePaint.setStrokeWidth(density);
        playedPaint.setStrokeWidth(density);
        cursorPaint.setStrokeWidth(2 * density);
        peaks = null;
        invalidate();
    }

    /** 1 marks playback as finished (nothing highlighted), 0 as running. */
    public void setPlayFinish(int finished) {
        this.playFinished = finished == 1;
    }

    /** x position of the playback cursor, or -1 for none. */
    public void setPlayback(int pos) {
        this.playbackPos = pos;
    }

    private int margin() {
        return (int) (lineOffset * density);
    }

    private int drawWidth() {
        return Math.max(1, getWidth() - 2 * margin());
    }

    public int getMaxMillisecs() {
        if (soundFile == null || soundFile.getSampleRate() == 0) {
            return 0;
        }
        return (int) (soundFile.getNumFrames() * 1000L / soundFile.getSampleRate());
    }

    public int millisecsToPixels(int msecs) {
        int max = getMaxMillisecs();
        if (max == 0) {
            return margin();
        }
        return margin() + (int) ((long) msecs * drawWidth() / max);
    }

    public int pixelsToMillisecs(int pixels) {
        int x = Math.min(Math.max(pixels - margin(), 0), drawWidth());
        return (int) ((long) x * getMaxMillisecs() / drawWidth());
    }

    private void computePeaks(int columns) {
        peaks = new float[columns];
        ShortBuffer samples = soundFile.getSamples();
        int total = samples.limit();
        int perColumn = Math.max(1, total / columns);
        float highest = 1;
        for (int c = 0; c < columns; c++) {
            int start = c * perColumn;
            int end = Math.min(total, start + perColumn);
            int peak = 0;
            for (int i = start; i < end; i++) {
                peak = Math.max(peak, Math.abs((int) samples.get(i)));
            }
            peaks[c] = peak;
            highest = Math.max(highest, peak);
        }
        for (int c = 0; c < columns; c++) {
            peaks[c] /= highest;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null || getWidth() == 0) {
            return;
        }
        int columns = drawWidth();
        if (peaks == null || peaks.length != columns) {
            computePeaks(columns);
        }
        float center = getHeight() / 2f;
        int left = margin();
        for (int c = 0; c < columns; c++) {
            float half = Math.max(density, peaks[c] * center);
            int x = left + c;
            Paint paint = !playFinished && playbackPos >= 0 && x < playbackPos ? playedPaint : linePaint;
            canvas.drawLine(x, center - half, x, center + half, paint);
        }
        if (!playFinished && playbackPos >= 0) {
            canvas.drawLine(playbackPos, 0, playbackPos, getHeight(), cursorPaint);
        }
    }
}
