/*
 * Draws a circular progress ring: a full ring in firstColor, a secondColor arc of curAngle degrees
 * from startAngle with a round cap at its leading end, and bold text centered inside. Attributes
 * are read once in the constructor. Setters change a field and call invalidate, and onDraw
 * recomputes the geometry each frame. The middle is covered by a white disc, so the inside of the
 * ring is white, not transparent. One Paint is shared by all drawing steps.
 */
package com.valleren.plugin.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valleren.plugin.AppResources;

public class MemberScaleView extends View {

	private final String TAG = MemberScaleView.class.getSimpleName();
	// 画笔对象
	private Paint paint;
	// 半径，圆心坐标
	private int radius, centerX, centerY;
	// 默认宽度和高度
	private int defaultWidth = 300, defaultHeight = 300;
	// 圆弧
	private RectF outer,inner;
	// 背景颜色,绘制的颜色,宽度,开始角度,结束角度,中心字符串颜色
	private int firstColor, secondColor, circleWidth, startAngle, endAngle, centerStrColor;
	// 中心文字
	private String centerStr = "";
	// 中心文字尺寸
	private float centerStrSize = 40f;
	// 当前角度
	private float curAngle = 0;
	// 图片的宽度和高度
	private int bitmapWidth = 100, bitmapHeight = 100;
	// 当前要设置的bitmap
	private Bitmap bitmap;

	public MemberScaleView(Context context) {
		this(context, null);
	}

	public MemberScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MemberScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Only attributes actually set in XML appear in this index loop. Unset ones keep their
		// field initializers or zero, and the fallback values passed to the getters are never
		// applied to them.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.valleren.plugin.AppResources.StyleableIds.MemberScaleView, defStyleAttr, 0);
		int n = typedArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = typedArray.getIndex(i);
			if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_firstColor) {
				firstColor = typedArray.getColor(attr, Color.GRAY);// 默认为灰色
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_secondColor) {
				secondColor = typedArray.getColor(attr, Color.RED);
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_circleWidth) {
				circleWidth = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_startAngle) {
				startAngle = typedArray.getInteger(attr, 0);
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_endAngle) {
				endAngle = typedArray.getInteger(attr, 360);
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_centerStr) {
				centerStr = typedArray.getString(attr);
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_centerStrSize) {
				centerStrSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_centerStrColor) {
				centerStrColor = typedArray.getColor(attr, Color.BLUE);
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_viewBitmap) {
				bitmap = toBitmap(typedArray.getDrawable(attr));
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_viewBitmapWidht) {
				bitmapWidth = typedArray.getInteger(attr, 100);
			} else if (attr == com.valleren.plugin.AppResources.StyleableIds.MemberScaleView_viewBitmapHight) {
				bitmapHeight = typedArray.getInteger(attr, 100);
			}
		}
		typedArray.recycle();

		paint = new Paint();
	}

	/**
	 * Returns a BitmapDrawable's own bitmap, renders a nine-patch into a new bitmap at its
	 * intrinsic size, and returns null for any other drawable, including a BitmapDrawable without
	 * a bitmap.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}
		if (drawable instanceof NinePatchDrawable) {
			// A non-opaque nine-patch needs an alpha channel, so it gets ARGB_8888. An opaque one
			// uses the smaller RGB_565 format.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		} else {
			return null;
		}
	}

	/*
	 * 初始化一些画笔
	 */
	private void initPaint() {
		// Runs at the start of each frame to undo the previous frame's changes from
		// drawCenterText, which sets stroke width 3 and the text color on the shared paint.
		paint.setAntiAlias(true);// 消除锯齿
		paint.setStrokeWidth(circleWidth);// 设置画笔宽度

		paint.setStrokeCap(Paint.Cap.ROUND);// 设置笔触边缘样式
		paint.setStyle(Paint.Style.FILL);// 设置为填充
		paint.setColor(firstColor);// 设定画笔颜色

	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
		initPaint();
		// Fills the outer disc, then a white disc inset by circleWidth, leaving a ring circleWidth
		// wide. A 300-pixel view with circleWidth 20 gives radius 150 and an inner radius of 130.
		// outer and inner are kept in fields for drawProgress.
		outer = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		inner = new RectF(centerX - radius + circleWidth, centerY - radius + circleWidth, centerX + radius - circleWidth, centerY + radius - circleWidth);
		// 画弧
		canvas.drawArc(outer, startAngle, 360f, true, paint);

		paint.setColor(Color.WHITE);// 设定画笔颜色
		canvas.drawArc(inner, startAngle, 360f, false, paint);
		
	}
	
	/**
	 * 绘制进度
	 * @param canvas
	 * @param curDeg
	 */
	private void drawProgress(Canvas canvas, float curDeg) {
		paint.setColor(secondColor);// 设定画笔颜色
		// 画园
		canvas.drawArc(outer, startAngle, curDeg, true, paint);
		//圆形
		canvas.drawCircle(
				(float)(centerX + (radius - circleWidth/2) * Math.cos((startAngle+curDeg) * 3.141592653589793 / 180.0)), 
				(float)(centerY + (radius - circleWidth/2) * Math.sin((startAngle+curDeg) * 3.141592653589793 / 180.0)), 
				circleWidth/2,
				paint);
		//空白色区域
		paint.setColor(Color.WHITE);// 设定画笔颜色
		// The white disc must come after the wedge and the cap. Drawn earlier, they would cover
		// the inside of the ring.
		canvas.drawArc(inner, startAngle, 360f, false, paint); 
	}

	/**
	 * 绘制文字
	 * 
	 * @param canvas
	 */
	private void drawCenterText(Canvas canvas) {
		paint.setStrokeWidth(3);// 设置画笔宽度
		paint.setTextSize(centerStrSize);// 设定文字大小
		paint.setColor(centerStrColor);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		Rect rect2 = new Rect();
		paint.getTextBounds(centerStr, 0, centerStr.length(), rect2);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// 让文字在垂直方向居中的基线
		int baseline = getMeasuredHeight() / 2 + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
		// With left alignment, starting half the measured bounds width left of center puts the
		// text's ink in the middle horizontally.
		canvas.drawText(centerStr, getMeasuredWidth() / 2 - rect2.width() / 2, baseline, paint);
	}

	/**
	 * 获取设置的图片
	 * 
	 * @return bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 获取设置的文字
	 * 
	 * @return text
	 */
	public String getCenterStr() {
		return centerStr;
	}

	/**
	 * 获取设置的进度
	 */
	public float getCurAngle() {
		return curAngle;
	}

	/**
	 * 获取进度条的颜色
	 */
	public int getSecondColor() {
		return secondColor;
	}

	/**
	 * 获取中心文字的大小
	 */
	public float getTextSize() {
		return centerStrSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Radius follows the smaller of width and height, so the ring fits. Geometry is recomputed
		// on every draw, so size changes apply.
		radius = (int) (Math.min(getWidth(), getHeight()) * 0.5); // 圆环的半径
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		// drawBackground must come first, because it resets the paint and creates outer and inner,
		// which drawProgress reads.
		drawBackground(canvas);
		drawProgress(canvas, curAngle);
		drawCenterText(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// wrap_content arrives as AT_MOST and is replaced by the 300-pixel default in that
		// dimension. EXACTLY and UNSPECIFIED keep what super.onMeasure set. Example: a wrapped
		// width with height fixed at 500 gives 300 by 500. The defaults are raw pixels, not dp.
		if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(defaultWidth, defaultHeight);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(defaultWidth, heightSize);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(widthSize, defaultHeight);
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	/**
	 * 设置文字
	 * 
	 * @param text
	 */
	public void setCenterStr(String text) {
		centerStr = text;
		invalidate();
	}

	/**
	 * 设置进度
	 * 
	 * @param angle
	 */
	public void setCurAngle(float angle) {
		// The angle is a sweep in degrees added to startAngle, and 360 closes the ring.
		curAngle = angle;
		invalidate();
	}

	/**
	 * 设置进度条的颜色
	 * 
	 * @param secondColor
	 */
	public void setSecondColor(int secondColor) {
		this.secondColor = secondColor;
		invalidate();
	}

	/**
	 * 设置中心文字的大小
	 * 
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		centerStrSize = textSize;
		invalidate();
	}
}
