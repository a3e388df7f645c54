package com.valleren.core.widget.view;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scroller-like helper. Mode 0 (startScroll) eases with splineValue or the given interpolator.
 * Mode 1 (fling) follows the sampled SPLINE_POSITION curve.
 */
public class FlingHelper {
	/**
	 * ln(0.75)/ln(0.9) is about 2.73, so decelMinusOne in fling is about 1.73.
	 */
	private static float DECELERATION = (float) (Math.log(0.75) / Math.log(0.9));
	private static float mFlingFriction = 800.0f;
	private static float mStartTension = 0.4f;
	/**
	 * 0.6, so the two tensions sum to 1.
	 */
	private static float mEndTension = 1.0f - mStartTension;
	private static final int SPLINE_TIME = 0;
	private static final int CUBIC_TIME = 1;
	private static final int NB_SAMPLES = 100;
	/**
	 * 101 entries, so index + 1 stays valid for an index of up to 99.
	 */
	private static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];


	private static float mSplineMultiplier = 8.0f;
	private static float mSplineNormalize = 1.0f;

	static {
		// Kept across samples. As alpha rises the matching x does not fall, so each search starts
		// from the previous root.
		float x_min = 0.0f;
		for (int i = 0; i <= NB_SAMPLES; i++) {
			final float alpha = (float) i / NB_SAMPLES;

			float x_max = 1.0f;
			float x, tx, coef;
			// bisection search for the curve parameter matching alpha
			while (true) {
				x = x_min + (x_max - x_min) / 2.0f;
				coef = 3.0f * x * (1.0f - x);
				tx = coef * ((1.0f - x) * mStartTension + x * mEndTension) + x * x * x;
				// Stops once the time curve is within 1e-5 of alpha.
				if (Math.abs(tx - alpha) < 1E-5)
					break;
				if (tx > alpha)
					x_max = x;
				else
					x_min = x;
			}
			// The distance curve uses inner control values 1 and 1, giving an ease-out from 0 to
			// 1.
			SPLINE_POSITION[i] = x * x * x + coef;

		}
		// Forces the last entry to exactly 1 so a fling ends on its target.
		SPLINE_POSITION[NB_SAMPLES] = 1.0f;

		mSplineMultiplier = 8.0f;
		mSplineNormalize = 1.0f;
		// normalize so that splineValue(1.0f) == 1.0f
		mSplineNormalize = 1.0f / splineValue(1.0f);

	}

	
	/**
	 * Below x = 1 this is x - (1 - e^-x). Above it, the curve rises from 1/e toward 1. Both
	 * branches give 1/e at x = 1. Example: t = 0.0625 gives x = 0.5 and about 0.1065 before
	 * normalizing.
	 */
	static float splineValue(float t) {
		float x = mSplineMultiplier * t;
		if (x < 1.0f) {
			x -= (1.0f - (float) Math.exp(-x));
		} else {
			float start = 0.36787945f; // 1/e
			x = 1.0f - (float) Math.exp(1.0f - x);
			x = start + x * (1.0f - start);
		}
		return x * mSplineNormalize;
	}

	private long startTime; // set when a scroll or fling starts
	private int currX;
	private int currY;
	private int startX;
	private int startY;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private float deltaX;
	private float deltaY;
	private int finalX;
	private int finalY;
	private boolean finished;
	private final float physicalCoeff; // pixels per inch
	private float deceleration;
	private boolean flywheel;
	private int duration;
	private Interpolator interpolator;
	private int mode;
	private float durationReciprocal;
	private float currVelocity;

	public FlingHelper(Context context, Interpolator interpolator) {
		this(context, interpolator, true);
	}

	/**
	 * Create a Scroller with the specified interpolator. If the interpolator is
	 * null, the default (viscous) interpolator will be used. Specify whether or
	 * not to support progressive "flywheel" behavior in flinging.
	 */
	public FlingHelper(Context context, Interpolator interpolator, boolean flywheel) {
		this.finished = true;
		this.interpolator = interpolator;
		// Pixels per inch, e.g. density 2 gives 320.
		physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
		this.deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
		this.flywheel = flywheel;
	}

	/**
	 * Gravity in inches/s² times pixels per inch times friction gives pixels/s².
	 */
	private float computeDeceleration(float friction) {
		// gravity (m/s^2) * inches per meter
		return 386.0878f * physicalCoeff * friction;

	}

	/**
	 * 
	 * Start scrolling by providing a starting point and the distance to travel.
	 * 
	 * @param startX
	 *            Starting horizontal scroll offset in pixels. Positive numbers
	 *            will scroll the content to the left.
	 * @param startY
	 *            Starting vertical scroll offset in pixels. Positive numbers
	 *            will scroll the content up.
	 * @param dx
	 *            Horizontal distance to travel. Positive numbers will scroll the
	 *            content to the left.
	 * @param dy
	 *            Vertical distance to travel. Positive numbers will scroll the
	 *            content up.
	 * @param duration
	 *            Duration of the scroll in milliseconds.
	 */
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		this.mode = 0;
		this.finished = false;
		this.duration = duration;
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;
		this.finalX = startX + dx;
		this.finalY = startY + dy;
		this.deltaX = dx;
		this.deltaY = dy;
		// With a duration of 0, the first computeScrollOffset jumps straight to the end, so the
		// infinite reciprocal is never used.
		this.durationReciprocal = 1.0f / this.duration;
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {

		// Continue a scroll or fling in progress
		if (this.flywheel && !this.finished) {
			final float oldVel = getCurrentVelocity();

			final float dx = (float) (this.finalX - this.startX);
			final float dy = (float) (this.finalY - this.startY);
			final float hyp = (float) Math.sqrt(dx * dx + dy * dy);

			final float ndx = dx / hyp;
			final float ndy = dy / hyp;

			final float oldVelocityX = ndx * oldVel;
			final float oldVelocityY = ndy * oldVel;
			// Old velocity is added only when both axes keep their sign.
			if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
				velocityX += oldVelocityX;
				velocityY += oldVelocityY;
			}
		}
		this.mode = 1;
		this.finished = false;

		final float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
		currVelocity = velocity;
		// Example: velocity 2000 gives l = ln(1) = 0, so duration is 1000 ms and distance is 800
		// px. Velocity 0 gives l = -infinity, so both duration and distance become 0.
		final double l = Math.log(mStartTension * velocity / mFlingFriction);
		final double decelMinusOne = DECELERATION - 1.0;

		duration = (int) (1000.0 * Math.exp(l / decelMinusOne));

		startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;

		// Avoids dividing by zero when velocity is 0. The distance is 0 then anyway.
		final float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
		final float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

		final double totalDistance = mFlingFriction * Math.exp(DECELERATION / decelMinusOne * l);

		final int distance = (int) totalDistance;

		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;

		// The target is clamped into [minX, maxX] and [minY, maxY].
		finalX = Math.round(coeffX * distance) + startX;
		finalX = Math.min(finalX, this.maxX);
		finalX = Math.max(finalX, this.minX);

		finalY = Math.round(coeffY * distance) + startY;
		finalY = Math.min(finalY, this.maxY);
		finalY = Math.max(finalY, this.minY);
	}

	/**
	 * Force the finished field to a particular value.
	 * 
	 * @param finished
	 *            The new finished value.
	 */
	public final void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Returns whether the scroller has finished scrolling.
	 * 
	 * @return True if the scroller is finished, false otherwise.
	 */
	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Returns the current Y offset in the scroll.
	 * 
	 * @return The new Y offset as an absolute distance from the origin.
	 */
	public final int getCurrY() {
		return this.currY;
	}

	/**
	 * Returns the current velocity.
	 * 
	 * @return The original velocity less the deceleration. Result may be
	 *         negative.
	 * @see #computeScrollOffset()
	 */
	public float getCurrentVelocity() {
		// Falls linearly from the fling velocity, and can go negative.
		return currVelocity - deceleration * timePassed() / 2000.0f;
	}

	/**
	 * Returns the start Y offset in pixels. (Distance from the top edge of the
	 * screen to the starting Y position in the movement).
	 * 
	 * @return The starting Y offset in pixels.
	 */
	public final int getStartY() {
		return this.startY;
	}

	/**
	 * Returns the final Y offset in pixels.
	 * 
	 * @return The final Y offset in pixels.
	 */
	public final int getFinalY() {
		return this.finalY;
	}

	/**
	 * Call this when you want to know the new location. If it returns true, the
	 * animation is not yet finished. The current position will be updated.
	 */
	public boolean computeScrollOffset() {
		// Returns false only after a previous call has finished. The call that reaches the end
		// still returns true.
		if (finished) {
			return false;
		}

		int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

		if (timePassed < duration) {
			switch (mode) {
			case SPLINE_TIME:
				final float sc;
				final float timePassedRatio = timePassed * durationReciprocal;
				if (interpolator == null)
					sc = splineValue(timePassedRatio);
				else
					sc = interpolator.getInterpolation(timePassedRatio);
				currX = startX + Math.round(deltaX * sc);
				currY = startY + Math.round(deltaY * sc);
				break;
			case CUBIC_TIME:
				final float t = (float) timePassed / duration;
				// t < 1 in this branch, so the index is at most 99.
				final int index = (int) (NB_SAMPLES * t);
				final float t_inf = (float) index / NB_SAMPLES;
				final float t_sup = (float) (index + 1) / NB_SAMPLES;
				final float d_inf = SPLINE_POSITION[index];
				final float d_sup = SPLINE_POSITION[index + 1];
				// Linear interpolation between samples. For example, t = 0.255 uses entries 25 and
				// 26, halfway.
				final float distanceCoef = (t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf) + d_inf;
				currX = startX + Math.round(distanceCoef * (finalX - startX));
				// Pin to mMinX <= mCurrX <= mMaxX
				currX = Math.min(currX, maxX);
				currX = Math.max(currX, minX);

				currY = startY + Math.round(distanceCoef * (finalY - startY));
				// Pin to mMinY <= mCurrY <= mMaxY
				currY = Math.min(currY, maxY);
				currY = Math.max(currY, minY);
				// Can end before duration when clamping pins both axes at the target.
				if (currX == finalX && currY == finalY) {
					this.finished = true;
				}
				break;
			}
		} else {
			// Time is up, so the position snaps to the final position.
			currX = finalX;
			currY = finalY;
			this.finished = true;
		}
		return true;
	}

	/**
	 * Counts from the last start, and keeps growing after finishing.
	 */
	public int timePassed() {
		return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
	}
}
