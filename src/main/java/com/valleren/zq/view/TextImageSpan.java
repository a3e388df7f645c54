package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ImageSpan;

/**
 * An @-mention drawn as one image in the input box, so it is deleted as a whole. It remembers the
 * account id of the mentioned person.
 */
public class TextImageSpan extends ImageSpan {

    private long id;

    public TextImageSpan(Context context, Bitmap bitmap, long id) {
        super(context, bitmap);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Draws the text into a bitmap sized to it, in the given colour resource, at the size of
     * normal input text.
     */
    public static Bitmap createTextBitmap(Context context, String text, int colorRes) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(context.getResources().getColor(colorRes));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int width = (int) Math.ceil(paint.measureText(text)) + 1;
        int height = fm.descent - fm.ascent;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }
}
