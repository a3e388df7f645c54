package com.valleren.core.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valleren.core.AppResources;
import com.valleren.util.AndroidSysUtil;

/**
 * An ImageView that plays a GIF through Movie, looping on elapsed time.
 */
public class GifMovieView extends ImageView {
	/**
	 * Static, so it is shared by all instances and overwritten with the screen size by each init.
	 */
	private static int maxWidth = 720;
	private static int maxHeight = 1280;
	private Movie movie;
	private int movieResId;
	private long movieStart;
	private int movieTime = 0;
	private float scale = 1f;
	private float offsetX;
	private float offsetY;
	private int realWidth;
	private int realHeight;
	private int scaledWidth;
	private int scaledHeight;
	private volatile boolean paused = false;
	private boolean visible = true;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context to init view from
	 */
	public GifMovieView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context to init view from
	 * @param attrs
	 *            Attributes to init view from
	 */
	public GifMovieView(Context context, AttributeSet attrs) {

		this(context, attrs, AppResources.Styleables.CustomTheme_gifMoviewViewStyle);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context to init view from
	 * @param attrs
	 *            Attributes
	 * @param defStyle
	 *            default style
	 */
	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	private void invalidateMovie() {
		if (!visible)
			return;

		// From API 16, the redraw is tied to the next animation frame.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			postInvalidateOnAnimation();
		else
			invalidate();

	}

	@SuppressLint("NewApi")
	private void init(Context c, AttributeSet attrs, int defStyle) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Layer types exist from API 11; the movie is drawn on a software layer.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		TypedArray a = c.obtainStyledAttributes(attrs, AppResources.Styleables.GifMoviewView, defStyle, AppResources.Styles.Widget_GifMoviewView);

		movieResId = a.getResourceId(AppResources.Styleables.GifMoviewView_gif, -1);

		paused =  a.getBoolean(AppResources.Styleables.GifMoviewView_paused, false);

		a.recycle();

		// -1 means no gif attribute, so movie stays null until a setter runs.
		if (movieResId != -1) 
			movie = Movie.decodeStream(getResources().openRawResource(movieResId));
		
		maxWidth = AndroidSysUtil.getScreenWidth(c);
		maxHeight = AndroidSysUtil.getScreenHeight(c);	
	}

	private void drawMovie(Canvas canvas) {
		movie.setTime(movieTime);

		// Drawing at offset/scale after scaling places the offset in unscaled pixels: offset 100
		// at scale 2 draws at 50 and lands at 100.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		movie.draw(canvas, offsetX/scale, offsetY/scale);
		canvas.restore();
	}

	private void updateMovieTime() {
		long now = android.os.SystemClock.uptimeMillis();

		// The first frame fixes the start time.
		if (movieStart == 0)
			movieStart = now;

		int dur = movie.duration();

		// Zero duration is treated as 1000 ms, so the modulo never divides by zero.
		if (dur == 0)
			dur = 1000;

		// Example: start 10000, now 12500, duration 1000 gives movieTime 500.
		movieTime = (int) ((now - movieStart) % dur);
	}

	/**
	 * Returns the movie for the view
	 * 
	 * @return The movie being played by the view
	 */
	public Movie getMovie() {
		return movie;
	}

	public int getRealMovieHeight() {
		return realHeight;
	}

	public int getRealMovieWidth() {
		return realWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateMovieTime();
				drawMovie(canvas);
				invalidateMovie();				
			} else
				drawMovie(canvas);
	
		} else 
			postInvalidateDelayed(50);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// center the picture
		offsetX = (getWidth() - scaledWidth) / 2f;
		offsetY = (getHeight() - scaledHeight) / 2f;
		// set visibility
		visible = (getVisibility() == VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;

		if (movie != null) {
			w = movie.width();
			h = movie.height();
		} else {
			w = realWidth;
			h = realHeight;
		}

		if (!(w == 0 || h == 0)) {

			// Ratio of available size to intrinsic size; an UNSPECIFIED spec gives 1.
			float scaleW = (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) ? ((float) MeasureSpec.getSize(widthMeasureSpec) / w) : (1f);
			float scaleH = (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) ? ((float) MeasureSpec.getSize(heightMeasureSpec) / h) : (1f);

			ScaleType displayType = getScaleType();

			switch (displayType) {
			case FIT_CENTER:

				scale = Math.min(scaleH, scaleW);

				break;
			case CENTER_CROP:

				scaleW = (scaleW < 1f) ? (1f) : (scaleW);
				scaleH = (scaleH < 1f) ? (1f) : (scaleH);

				scale = Math.max(scaleH, scaleW);

				break;
			case CENTER:

				scale = 1f;

				break;
			default:

				scaleW = (scaleW > 1f) ? (1f) : (scaleW);
				scaleH = (scaleH > 1f) ? (1f) : (scaleH);
				scale = Math.min(scaleH, scaleW);

				break;
			}

			// The switch's result is replaced here. Above half the screen in either dimension, the
			// smaller spec ratio is used; otherwise the scale is a fixed 1.8. Example: 200x200 on
			// 720x1280 gives 1.8, so 360x360.
			scale=1;
			float xWidth=w/(float)maxWidth;
			float yHeigh=h/(float)maxHeight;
			if(xWidth>0.5f || yHeigh>0.5f)
			{
				scale=Math.min(scaleH, scaleW);
			}
			else
			{
				scale=1.8f;
			}
	

			scaledWidth = (int) (w * scale);
			scaledHeight = (int) (h * scale);

			// The measured size never exceeds the screen size.
			if (scaledWidth > maxWidth)
				scaledWidth = maxWidth;

			if (scaledHeight > maxHeight)
				scaledHeight = maxHeight;

			setMeasuredDimension(scaledWidth, scaledHeight);
		} else
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
	}

	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = (screenState == SCREEN_STATE_ON);
		invalidateMovie();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View v, int visibility) {
		super.onVisibilityChanged(v, visibility);
		visible = (visibility == VISIBLE);
		invalidateMovie();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
	    super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
	    invalidateMovie();
	}

	/**
	 * Set the View's movie
	 * 
	 * @param movie
	 *            The movie the view should display
	 */
	public void setMovie(Movie movie) {
		this.movie = movie;
		requestLayout();
	}

	/**
	 * Sets a movie from a byte array containing a gif
	 * 
	 * @param bytes
	 *            The bytes of a gif image
	 */
	public void setMovieByteArray(byte[] bytes) {
		movie = Movie.decodeByteArray(bytes, 0, bytes.length);
		requestLayout();
	}

	/**
	 * Set's the view's movie as a resource.
	 * 
	 * @param movieResourceId
	 *            Resource Id of the movie
	 */
	public void setMovieResource(int movieResourceId) {
		this.movieResId = movieResourceId;
		movie = Movie.decodeStream(getResources().openRawResource(
				movieResId));
		requestLayout();
	}

	/**
	 * Set the progress in the movie. Only valid if there is a movie.
	 * 
	 * @param time
	 *            Position in the movie (ms)
	 */
	public void setMovieTime(int time) {
		movieTime = time;
		invalidate();
	}

	/**
	 * Sets whether the movie is paused or not
	 * 
	 * @param paused <code>true</code> to pause the movie, <code>false</code> to resume it from the given state.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;

		if (!this.paused) {
			// Shifts the start back by movieTime, so playback resumes at the current frame: now
			// 5000, movieTime 300 gives a start of 4700.
			movieStart = android.os.SystemClock.uptimeMillis() - movieTime;
		}
		
		invalidate();
	}

	/**
	 * Sets the height used for measuring when no movie is set
	 * @param height height in pixels 
	 */
	public void setRealMovieHeight(int height) {
		this.realHeight = height;
	}

	/**
	 * Sets the width used for measuring when no movie is set
	 * @param width width in pixels 
	 */
	public void setRealMovieWidth(int width) {
		this.realWidth = width;
	}
}
