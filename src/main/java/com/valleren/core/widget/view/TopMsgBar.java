/*
 * A message bar shown at the top of the screen with four states held in an int: single line,
 * expanded, collapsed to an icon, and gone. setMsg puts the text into both TextViews and shows the
 * single-line state. Click listeners move between states through changeState. Between single line
 * and expanded, changeState animates multiLineText's height from the single line's height to
 * fullHeight, which onLayout measures. progress is shared across animations, so reversing one
 * mid-way continues from the current height instead of jumping.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;

/**
 * 显示于顶部信息条
 */

public class TopMsgBar extends RelativeLayout {
	private Context context;

	private View singleLineFrame;
	private View multiLineFrame;
	private TextView singleLineText;
	private TextView multiLineText;
	private View hideIcon;
	private View btnHide;
	private View btnNotDisplay;

	/**
	 * Set by setMsg so the next layout re-measures fullHeight for the new text.
	 */
	private boolean heightPending = true;
	private int fullHeight = 0;
	private int state = 3; // 00单行，01完整行，10收起，11消失
	/**
	 * Fraction of the last height animation that completed; 1 when no animation is partway.
	 */
	private float progress = 1;

	private String message = "";

	public TopMsgBar(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public TopMsgBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public TopMsgBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	/**
	 * State 3 hides only the bar itself and leaves the children's visibility as it was.
	 */
	private synchronized void updateVisibility() {
		if (state == 0) {
			setVisibility(View.VISIBLE);
			hideIcon.setVisibility(View.GONE);
			multiLineFrame.setVisibility(View.INVISIBLE);
			singleLineFrame.setVisibility(View.VISIBLE);
		}
		if (state == 1) {
			setVisibility(View.VISIBLE);
			hideIcon.setVisibility(View.GONE);
			singleLineFrame.setVisibility(View.INVISIBLE);
			multiLineFrame.setVisibility(View.VISIBLE);
		}
		if (state == 2) {
			setVisibility(View.VISIBLE);
			hideIcon.setVisibility(View.VISIBLE);
			singleLineFrame.setVisibility(View.INVISIBLE);
			multiLineFrame.setVisibility(View.INVISIBLE);
		}
		if (state == 3) {
			setVisibility(View.GONE);
		}
	}

	private void changeState(int oldState, int newState) {
		state = newState;
		// Stops any running height animation; progress keeps the point where it stopped.
		multiLineText.clearAnimation();
		if (oldState == 0 && newState == 1) {
			updateVisibility();
			int start = singleLineText.getHeight();
			int d = fullHeight - start;
			// With single 40, full 120 and progress 1, end is 40 and delta is 80, so the text
			// grows from 40 to 120 over 300 ms.
			final int end = (int) ((float) start + (float) d * (1 - progress));
			final int delta = (int) ((float) d * progress);
			multiLineText.setHeight(start);
			// Changes of 10 px or less skip the animation, jump to the final height and reset
			// progress.
			if (Math.abs(delta) > 10) {
				Animation anim = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						progress = interpolatedTime;
						multiLineText.setHeight((int) ((float) end + (float) delta * progress));
					}
				};
				// Duration scales with the distance still left, so a half-finished animation
				// reverses in half the time.
				anim.setDuration((long) (300 * progress));
				multiLineText.startAnimation(anim);
			} else {
				progress = 1;
				multiLineText.setHeight(end + delta);
			}
		} else if (oldState == 1 && newState == 0) {
			int start = fullHeight;
			int d = singleLineText.getHeight() - fullHeight;
			// Reversing at progress 0.25 (height 60): d is -80, end is 120 - 80 * 0.75 = 60 and
			// delta is -20, so it animates 75 ms from 60 down to 40.
			final int end = (int) ((float) start + (float) d * (1 - progress));
			final int delta = (int) ((float) d * progress);
			if (Math.abs(delta) > 10) {
				Animation anim = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						progress = interpolatedTime;
						multiLineText.setHeight((int) ((float) end + (float) delta * progress));
					}
				};
				anim.setDuration((long) (300 * progress));
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// Visibility switches to the single line only after shrinking ends, so the
						// multi-line frame stays shown while it collapses.
						updateVisibility();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				multiLineText.startAnimation(anim);
			} else {
				updateVisibility();
				progress = 1;
				multiLineText.setHeight(end + delta);
			}
		} else {
			// Transitions to or from the collapsed and gone states only change visibility, without
			// animation.
			updateVisibility();
		}
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(AppResources.Layout.layout_top_msg_bar, this);
		singleLineFrame = findViewById(AppResources.Id.single_line_frame);
		multiLineFrame = findViewById(AppResources.Id.multi_line_frame);
		singleLineText = ((TextView) findViewById(AppResources.Id.single_line_text));
		multiLineText = (TextView) findViewById(AppResources.Id.multi_line_text);
		hideIcon = findViewById(AppResources.Id.hide_icon);
		btnHide = findViewById(AppResources.Id.btn_hide);
		btnNotDisplay = findViewById(AppResources.Id.btn_not_display);

		singleLineFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 0) {
					changeState(state, 1);
				}
			}
		});
		multiLineText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 1) {
					changeState(state, 0);
				}
			}
		});
		hideIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 2) {
					changeState(state, 0);
				}
			}
		});
		btnHide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsing to the icon is allowed from any state.
				changeState(state, 2);
			}
		});
		btnNotDisplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeState(state, 3);
			}
		});

		// state starts at 3, so the bar is GONE until setMsg is called.
		updateVisibility();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// fullHeight is captured at the first layout after setMsg, or on any layout while it is
		// still 0.
		if (heightPending || fullHeight == 0) {
			fullHeight = multiLineText.getHeight();
			heightPending = false;
		}
	}

	public void setMsg(String msg) {
		this.message = msg;
		setVisibility(View.VISIBLE);
		heightPending = true;
		singleLineText.setText(msg);
		multiLineText.setText(msg);
		multiLineText.clearAnimation();
		singleLineText.clearAnimation();
		// TextView.setHeight fixes both min and max height, so the limits are cleared here to let
		// the next layout measure the new text at its natural height.
		multiLineText.setMaxHeight(Integer.MAX_VALUE);
		multiLineText.setMinHeight(0);
		// Set directly rather than through changeState, so showing a new message never animates.
		state = 0;
		updateVisibility();
		requestLayout();
	}
}
