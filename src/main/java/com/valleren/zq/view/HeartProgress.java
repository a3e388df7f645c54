/*
 * Draws a heart that fills from the bottom up. onMeasure scales an empty heart image and a full
 * heart image to the padded view size. onDraw paints the empty image, then paints the full one
 * clipped to its lower part. setProgress stores the unfilled share rather than the filled one, and
 * onDraw turns that share into the clip's top edge. onDraw relies on onMeasure having already
 * built both bitmaps.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valleren.zq.R;

public class HeartProgress extends View{

	/**
	 * Holds maxProgress minus the value given to setProgress, so it counts what is still empty
	 * rather than what is filled.
	 */
	private long progress = 0;
	private int maxProgress = 100;
	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	private Bitmap emptyBitmap;
	private Bitmap fullBitmap;
	private Context context;
	public HeartProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context,attrs);
		
	}

	public HeartProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
		
	}

	public HeartProgress(Context context) {
		super(context);
		init(context,null);
	}
	
	private void initBitmaps(){
		Bitmap empty = BitmapFactory.decodeResource(getResources(), R.drawable.icon_heart_beat_feeling_empty);
		Bitmap full = BitmapFactory.decodeResource(getResources(), R.drawable.icon_heart_beat_feeling_full);
		int oldWidth = empty.getWidth();
		int oldHeight = empty.getHeight();
		int newWidth = viewWidth;
		int newHeight = viewHeight;
		Matrix matrix = new Matrix();
		// Both images are scaled by the factor that maps the empty image onto the view, so the
		// full image is expected to share the empty image's size.
		matrix.postScale(newWidth/(float)oldWidth, newHeight/(float)oldHeight);
		emptyBitmap = Bitmap.createBitmap(empty, 0, 0, oldWidth, oldHeight, matrix, true);
		fullBitmap = Bitmap.createBitmap(full, 0, 0, oldWidth, oldHeight, matrix, true);
	}
	
	public void setProgress(long progress){
		// With maxProgress 100, setProgress(30) stores 70. An input above 100 would go negative
		// and is clamped to 0, which leaves the heart fully filled.
		this.progress = maxProgress - progress;
		if(this.progress < 0){
			this.progress = 0;
		}
		this.postInvalidate();
	}
	public void init(Context context , AttributeSet attrs){
		this.context = context;
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = emptyBitmap.getWidth();
		int height = emptyBitmap.getHeight();

		canvas.save();
		canvas.clipRect(0, 0, width, height);
		canvas.drawBitmap(emptyBitmap, 0, 0, paint);
		canvas.restore();

		// The rate is capped at 1, so a stored value above maxProgress (from a negative input)
		// clips the full image away completely.
		double progressRate = (double)this.progress/(double)maxProgress > 1 ? 1 : (double)this.progress/(double)maxProgress;
		int newHeight = (int) (progressRate*maxProgress);
		
		canvas.save();
		// This uses integer math. With stored progress 70 and a 200 px bitmap, newHeight is 70 and
		// the clip starts at 70*200/100 = 140, so the bottom 60 px show the full heart.
		canvas.clipRect(0, newHeight*height/maxProgress, width,height);
		canvas.drawBitmap(fullBitmap, 0, 0, paint);
		
		canvas.restore();
		
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		viewHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
		// The bitmaps are rebuilt on every measure pass, so they follow the current size minus
		// padding.
		initBitmaps();
	}
}
