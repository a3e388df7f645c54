/*
 * Animates one drawable that rises from a start point, drifts sideways on a sine path and fades
 * out, redrawing itself every frame. The constructor stores the start point and resource id and
 * builds the particle. start() sets the running flag and requests a draw. Each onDraw then
 * advances and draws the particle and invalidates again, until the alpha reaches zero and stop()
 * clears the flag.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valleren.util.DensityUtil;

import java.util.Random;

public class AnimateView extends View {

	private Particle particle = new Particle();
	private boolean running = false;
	private Context context;
	private int resId;
	
	float x;
	float y;
	
	public AnimateView(Context context,float x,float y,int imageId) {
		super(context);
		this.context = context;
		this.resId = imageId;
		this.x = x;
		this.y = y;
		Log.d("AnimateView", "x ="+x+", y= "+y);
		init(context);
	}

	/**
	 * 初始化View资源
	 */
	private void init(Context context) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		initParticle();
	}

	/**
	 * 图片移动并渐隐的动画逻辑
	 */
	private void drawParticle(Canvas canvas) {
		// Each frame moves the particle vertically by the value stored through setSpeedX.
		// initParticle makes that value -3 to -5, so centerY shrinks and the image rises.
		Drawable drawable = particle.getDrawable();
		float speed = this.particle.getSpeedX();
		float centerY = particle.getY();
		centerY += speed;
		particle.setY(centerY);
		
		float centerX = particle.getX();
		// The sideways step is 3*sin(rise/60): after rising 60 px from the start y, the step is
		// about 3*0.84 = 2.5 px.
		centerX += 3.0f * (float) Math.sin((this.y - centerY) / 60.0f);
		particle.setX(centerX);
		
		// The fade per frame grows as the particle nears the top: at centerY 300 it is 255/300*1.5
		// ≈ 1.3, and at centerY 30 it is about 12.75.
		int alpha = (int) (particle.getAlpha() - 255 / centerY *1.5);
		if (alpha <= 0) {
				alpha = 0;
		}
		
		particle.setAlpha(alpha);
		drawable.setAlpha(particle.getAlpha());
		if(alpha==0)
			stop();
		drawable.setBounds((int) (centerX), (int) (centerY), 
				(int) (centerX) + DensityUtil.dpToPx(context, 25),
				(int) (centerY) + DensityUtil.dpToPx(context, 25));
		drawable.draw(canvas);
	}

	/**
	 * 初始化移动属性
	 */
	private void initParticle() {
		Random rand = new Random();
		particle = new Particle();
		float speedx = -(rand.nextFloat() * 2 + 3);
		float speedy = -rand.nextFloat() + 0.3f;

		particle.setSpeedX(speedx);
		particle.setSpeedY(speedy);
		particle.setAlpha(255);
		particle.setY(this.y);
		particle.setX(this.x);
		// The drawable is resolved here, once, from the resId held at construction time.
		Drawable drawable = context.getResources().getDrawable((resId));
		particle.setDrawable(drawable);

	}

	public void start() {
		running = true; 
		postInvalidate();
	}

	public void stop() {
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Once stop() has cleared the flag, nothing is drawn and no further invalidate is queued,
		// which ends the frame loop.
		if(running){
			super.onDraw(canvas);
			drawParticle(canvas);
			invalidate();
		}
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
	
	
}
