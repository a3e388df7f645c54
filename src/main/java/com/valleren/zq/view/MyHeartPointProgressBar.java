/*
 * Wraps a MyGradientBar and a label frame inflated from a layout. setProgress records a value and
 * shows or hides these views; reset passes the recorded value to the bar as its percent.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valleren.zq.R;

public class MyHeartPointProgressBar extends FrameLayout{

	private TextView percentText;
	private MyGradientBar bar;
	private int progress;
	private int baseProgress;
	private View percentFrame;

	public MyHeartPointProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public MyHeartPointProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MyHeartPointProgressBar(Context context) {
		super(context);
		initViews();
	}

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_my_heart_point_progress_bar, this);
		bar = (MyGradientBar) findViewById(R.id.main_bar);
		percentText = (TextView) findViewById(R.id.percent_0_txt);
		percentFrame = findViewById(R.id.percent_0_frame);
	}

	public void reset(){
		baseProgress = 0;
		bar.setPercent(progress);
	}

	/**
	 * 0 hides the bar and shows the label frame, 1 to 19 (and negative values) show both, and 20
	 * or more shows the bar while leaving the frame as it was. The value is only stored here, not
	 * passed to the bar.
	 */
	public void setProgress(int progress) {
		if (progress == 0) {
			bar.setVisibility(INVISIBLE);
			percentFrame.setVisibility(VISIBLE);
		}else if (progress < 20) {
			bar.setVisibility(VISIBLE);
			percentFrame.setVisibility(VISIBLE);
		}else {
			bar.setVisibility(VISIBLE);
		}
		this.progress = progress;
	}
}
