/*
 * Paints a bitmap through a shader onto a rounded rectangle or an oval, with an optional stroked
 * border on the same outline. Bounds, scale type and border width feed updateShaderMatrix, which
 * fits the bitmap into the bounds and sets the rectangles that draw uses; corner radius and oval
 * are read only at draw time. fromDrawable turns other drawables into this one by rasterising them
 * first. The setters return the drawable, so calls can be chained.
 */
package com.valleren.core.widget.view.image;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * Draws a bitmap with rounded corners (or as an oval) and an optional border, placed in its
 * bounds by the ImageView scale type. Used by RoundedImageView.
 */
public class RoundedDrawable extends Drawable implements BitmapProvider {
	private final Bitmap bitmap;
	private final Paint bitmapPaint;
	private final Paint borderPaint;
	private final BitmapShader shader;
	private final Matrix shaderMatrix = new Matrix();
	private final RectF bitmapRect;
	private final RectF drawRect = new RectF();
	private final RectF borderRect = new RectF();

	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private float cornerRadius;
	private float borderWidth;
	private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
	private boolean oval;

	public RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// CLAMP repeats the edge pixels wherever the shape reaches past the mapped bitmap.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setShader(shader);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new RoundedDrawable(bitmap);
	}

	/**
	 * Wraps the drawable (each layer of a LayerDrawable); a drawable without a size is returned
	 * as it is.
	 */
	public static Drawable fromDrawable(Drawable drawable) {
		// A null passes through, and an instance of this class is not wrapped twice.
		if (drawable == null || drawable instanceof RoundedDrawable) {
			return drawable;
		}
		if (drawable instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) drawable;
			for (int i = 0; i < ld.getNumberOfLayers(); i++) {
				// setDrawableByLayerId changes the layer holding the given id, so layer i gets a
				// spare id for the swap and its own id back afterwards; nested layer lists are
				// handled by the recursion.
				int id = ld.getId(i);
				ld.setId(i, Integer.MIN_VALUE);
				ld.setDrawableByLayerId(Integer.MIN_VALUE, fromDrawable(ld.getDrawable(i)));
				ld.setId(i, id);
			}
			return ld;
		}
		Bitmap bm = toBitmap(drawable);
		return bm == null ? drawable : new RoundedDrawable(bm);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size give 0 or a negative value here, get null, and are left
		// unwrapped by fromDrawable.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		try {
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			// This sets the bounds of the caller's drawable to its intrinsic size.
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bm;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public RoundedDrawable setScaleType(ImageView.ScaleType scaleType) {
		if (scaleType != null && this.scaleType != scaleType) {
			this.scaleType = scaleType;
			updateShaderMatrix();
		}
		return this;
	}

	public RoundedDrawable setCornerRadius(float radius) {
		this.cornerRadius = radius;
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setBorderWidth(float width) {
		this.borderWidth = width;
		// The border width changes the inset area, so the matrix is rebuilt as well as the paint.
		invalidateBorder();
		updateShaderMatrix();
		return this;
	}

	public RoundedDrawable setBorderColors(ColorStateList colors) {
		this.borderColors = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
		invalidateBorder();
		return this;
	}

	public RoundedDrawable setOval(boolean oval) {
		this.oval = oval;
		invalidateSelf();
		return this;
	}

	/** Takes the border colour for the current state and redraws. */
	public void invalidateBorder() {
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColors.getColorForState(getState(), borderColors.getDefaultColor()));
		invalidateSelf();
	}

	@Override
	public boolean isStateful() {
		return borderColors.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// Unlike invalidateBorder, a state with no entry here yields 0, a transparent border;
		// returning true makes the framework redraw.
		int color = borderColors.getColorForState(state, 0);
		if (borderPaint.getColor() != color) {
			borderPaint.setColor(color);
			return true;
		}
		return false;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
	}

	private void updateShaderMatrix() {
		Rect bounds = getBounds();
		RectF area = new RectF(bounds);
		// Insetting by half the stroke keeps the outer half of the border, which is centred on
		// borderRect's edge, inside the bounds.
		area.inset(borderWidth / 2, borderWidth / 2);
		shaderMatrix.reset();
		// Empty bounds return here, leaving drawRect and borderRect as the last call set them.
		if (area.width() <= 0 || area.height() <= 0) {
			return;
		}
		if (scaleType == ImageView.ScaleType.CENTER_CROP) {
			// Example: a 200x100 bitmap in 100x100 bounds with no border gives scale max(0.5, 1) =
			// 1, dx = (100 - 200) / 2 = -50, dy = 0, so the middle 100x100 shows.
			float scale = Math.max(area.width() / bitmapRect.width(), area.height() / bitmapRect.height());
			float dx = area.left + (area.width() - bitmapRect.width() * scale) / 2;
			float dy = area.top + (area.height() - bitmapRect.height() * scale) / 2;
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(dx, dy);
			drawRect.set(area);
		} else if (scaleType == ImageView.ScaleType.FIT_XY) {
			shaderMatrix.setRectToRect(bitmapRect, area, Matrix.ScaleToFit.FILL);
			drawRect.set(area);
		} else {
			shaderMatrix.setRectToRect(bitmapRect, area, Matrix.ScaleToFit.CENTER);
			shaderMatrix.mapRect(drawRect, bitmapRect);
		}
		shader.setLocalMatrix(shaderMatrix);
		borderRect.set(drawRect);
	}

	@Override
	public void draw(Canvas canvas) {
		if (oval) {
			canvas.drawOval(drawRect, bitmapPaint);
			if (borderWidth > 0) {
				canvas.drawOval(borderRect, borderPaint);
			}
		} else {
			canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);
			if (borderWidth > 0) {
				canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}

	@Override
	public Bitmap toBitmap(int width, int height) {
		if (width <= 0 || height <= 0) {
			// Non-positive sizes return the source bitmap itself, not a rendered copy.
			return bitmap;
		}
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// getBounds returns the drawable's live rectangle, so it is copied before setBounds
		// overwrites it; each setBounds also rebuilds the shader matrix.
		Rect old = new Rect(getBounds());
		setBounds(0, 0, width, height);
		draw(new Canvas(out));
		setBounds(old);
		return out;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and colour filter reach only the bitmap paint; the border keeps its own colour.
		bitmapPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		bitmapPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Corners and oval edges leave transparent pixels, so TRANSLUCENT is returned for every
		// bitmap.
		return PixelFormat.TRANSLUCENT;
	}
}
