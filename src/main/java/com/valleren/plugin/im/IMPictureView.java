/*
 * Draws a chat picture clipped to a rounded rectangle with one square top corner. The drawable is
 * turned into a bitmap and drawn into an offscreen layer. A mask bitmap is then applied with
 * DST_IN; it holds a rounded rectangle plus a 50-pixel square in the top-left corner for direction
 * 0, or the top-right corner for any other value. The direction comes from a styled attribute,
 * defaulting to 1, and can be changed with setTypeCorner.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.valleren.core.widget.view.image.BitmapProvider;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.AppResources;

public class IMPictureView extends RoundRectImage {

	public IMPictureView(Context context) {
		super(context);
	}

	public IMPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Paint paint;
	/**
	 * 0 squares the top-left corner and any other value the top-right one.
	 */
	private int cornerDirection = 1;

	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);

		// The inherited radius is zeroed because the rounding comes from the mask drawn in onDraw.
		cornerRadius = 0;

		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.IMPictureView);
		cornerDirection = a.getInt(AppResources.Styleable.IMPictureView_cornerDirection, cornerDirection);
		a.recycle();

		/* Prepare paint for rectangle */
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// Only the paint's alpha matters for the mask under DST_IN; the colour itself is not
		// visible.
		paint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (imageDrawable == null) {
			return;
		}

		Bitmap mainImg = null;
		if (imageDrawable instanceof BitmapProvider) {
			mainImg = ((BitmapProvider) imageDrawable).toBitmap(getWidth(), getHeight());
		} else if (imageDrawable instanceof BitmapDrawable) {
			mainImg = ((BitmapDrawable) imageDrawable).getBitmap();
		} else {
			// Drawables that are neither BitmapProvider nor BitmapDrawable are not drawn at all.
			return;
		}

		/* get mask bitmap */
		Bitmap maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), mainImg.getConfig());
		Canvas maskCanvas = new Canvas(maskBitmap);
		// Example: on a 200x100 view with direction 1, the 20-pixel rounded rectangle is filled,
		// then the square spanning x 150 to 200 and y 0 to 50 squares off the top-right corner.
		maskCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 20, 20, paint);
		if (cornerDirection == 0) {
			maskCanvas.drawRect(new RectF(0, 0, 50, 50), paint);
		} else {
			maskCanvas.drawRect(new RectF(getWidth() - 50, 0, getWidth(), 50), paint);
		}

		/* store/save previous settings */
		final int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		/* Draw bitmap */
		canvas.drawBitmap(mainImg, 0, 0, paint);

		// DST_IN keeps the image only where the mask is opaque, so the image is drawn first and
		// the mask second, both inside the saved layer.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawBitmap(maskBitmap, 0, 0, paint);

		// Cleared so the next image draw does not use the mask mode.
		paint.setXfermode(null);

		/* restore last setting */
		canvas.restoreToCount(sc);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Only stores the value; it is used at the next onDraw.
	 */
	public void setTypeCorner(int corner) {
		cornerDirection = corner;
	}
}
