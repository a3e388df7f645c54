/*
 * A TextView that, once setTipText gets a string, draws that string over its normal content,
 * centered in the view and shaded with a horizontal two-color gradient across the measured width.
 */
package com.valleren.zq.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class StarTextView extends TextView {
	private Paint paint;
	private LinearGradient lg;
	private int textWidth = 0;
	private String tipText;
	private Rect textBounds = new Rect();

	public StarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipText == null) {
			return;
		}
		// The shader goes on the TextView's own paint, so it stays on for later draws of the
		// regular text too. Centering uses integer halves: width 200 and text bounds 80 wide put
		// the text at x = 100 − 40 = 60.
		textWidth = this.getMeasuredWidth();
		paint = this.getPaint();
		paint.getTextBounds(tipText, 0, tipText.length(), textBounds);
		lg = new LinearGradient(0, 0, textWidth, 0,
				new int[] { 0xffe7394e, 0xff24c8cf } , null, Shader.TileMode.REPEAT);
		paint.setShader(lg);
		canvas.drawText(tipText, this.getMeasuredWidth() / 2 - textBounds.width() / 2 , 
				this.getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
	}
	
	public void setTipText(String text){
		this.tipText = text;
		this.invalidate();
	}
	
}
