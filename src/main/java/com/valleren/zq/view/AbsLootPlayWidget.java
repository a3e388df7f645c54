/*
 * Shows a row of keys, one per child view, and animates each new key passed to showKey into it.
 * Child i sits i slot-widths left of the right padding, and one extra hidden spare sits at index
 * max. A new key enters through the spare while the other views move one slot right and slot 0
 * fades out and is recycled as the next spare. When shouldSwap() is true, a key already shown
 * swaps places with the newest slot instead. Keys that arrive while an animation runs are queued
 * and replayed one at a time.
 */
package com.valleren.zq.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 横向播放 from right to left animation.
 */
public abstract class AbsLootPlayWidget extends FrameLayout {
	protected Context context;
	protected final String emptyKey = "[NULL]";
	protected final int[] colors = new int[] { -13627648, -15793936, -15732736, -16773361, -16715536, -16715761,
			-16715536 };
	/**
	 * Views in slot order; the last entry is the spare used by the next slide-in.
	 */
	protected ArrayList<View> childViews = new ArrayList<View>();
	/**
	 * Keys on screen, oldest first, filled to max entries at start, so entry i belongs to
	 * childViews[i] and the last entry is the newest key.
	 */
	protected ArrayList<String> shownKeys = new ArrayList<String>();
	/**
	 * Keys that arrive while busy; also the lock shared by showKey and the scheduled runnable.
	 */
	protected final ArrayList<String> pendingKeys = new ArrayList<String>();
	protected boolean ready = true;
	protected boolean disableAnim = false;
	protected String highLightKey;

	public AbsLootPlayWidget(Context context) {
		super(context);
		initViews(context);
	}

	public AbsLootPlayWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AbsLootPlayWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * The runnable runs on the UI thread after the delay. It clears the busy flag and replays at
	 * most one queued key, and that key schedules the next one, so a queue plays one animation per
	 * delay.
	 */
	private void scheduleNext(long delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (pendingKeys) {
					ready = true;
					// touch the pending.
					if (!pendingKeys.isEmpty()) {
						showKey(pendingKeys.remove(0));
					}
				}
			}
		}, delay);
	}

	/**
	 * Creates max+1 children, the visible ones plus the spare, and fills shownKeys with emptyKey
	 * so keys and slots line up before the first showKey.
	 */
	private void initViews(Context context) {
		this.context = context;
		setClipToPadding(false);
		setPadding(getWidgetLeftPadding(), 0, getWidgetRightPadding(), 0);
		int childCnt = getWidgetMaxChildCount();
		for (int i = 0; i < childCnt + 1; i++) {
			View v = createChildView(i);
			childViews.add(v);
			layoutChild(i, v);
		}

		for (int i = 0; i < childCnt; i++) {
			shownKeys.add(emptyKey);
		}
		reorderChildren();

		if (!TextUtils.isEmpty(highLightKey)) {
			refreshHighLight(false);
		}
	}

	/**
	 * Re-adding each child in list order makes the drawing order follow childViews, with later
	 * entries drawn on top; it must run after every change to childViews.
	 */
	private void reorderChildren() {
		for (int i = 0; i < childViews.size(); i++) {
			View v = childViews.get(i);
			removeView(v);
			addView(v);
		}
	}

	protected abstract View createChildView(int index);

	/**
	 * With a distance of 60, slot 2 ends at translationX -120; only the spare at index max starts
	 * invisible.
	 */
	protected void layoutChild(int index, View v) {
		v.setTranslationX(-index * getEachChildDistance());
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		if (layoutParams instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		}
		v.setLayoutParams(layoutParams);
		if (index == getWidgetMaxChildCount()) { // placeholder
			v.setAlpha(0);
		}
	}

	/**
	 * Runs when the fading slot-0 view finishes. The view jumps to the spare position and moves to
	 * the end of childViews, so old slot 1 becomes slot 0 again.
	 */
	protected void recycleChild(View v) {
		v.setTranslationX(-getEachChildDistance() * getWidgetMaxChildCount());
		View t = childViews.remove(0);
		childViews.add(t);
		reorderChildren();
	}

	/**
	 * Translation adds (from - to) distances, so moving from slot 3 to slot 2 shifts the view one
	 * distance right. A negative af or at skips alpha, and alpha runs for half the duration. from
	 * == to marks the fading view, which is recycled when the animation ends.
	 */
	protected void animateChild(final View v, final int from, final int to, float af, float at) {
		ObjectAnimator alphaAnim = null;
		if (af >= 0 && at >= 0) {
			alphaAnim = ObjectAnimator.ofFloat(v, "alpha", af, at);
			alphaAnim.setDuration(disableAnim ? 0 : getAnimationDuration() / 2);
		}

		ObjectAnimator transAnim = null;
		if (from != to) {
			float tf = v.getTranslationX();
			transAnim = ObjectAnimator.ofFloat(v, "translationX", tf, tf + (from - to) * getEachChildDistance());
			transAnim.setDuration(disableAnim ? 0 : getAnimationDuration());
		}

		AnimatorSet set = new AnimatorSet();
		if (alphaAnim == null) {
			set.playTogether(transAnim);
		} else if (transAnim == null) {
			set.playTogether(alphaAnim);
		} else {
			set.playTogether(transAnim, alphaAnim);
		}

		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (from == to) {
					recycleChild(v);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.start();
	}

	protected abstract int getEachChildDistance();

	protected abstract int getWidgetMaxChildCount();

	protected abstract int getWidgetLeftPadding();

	protected abstract int getWidgetRightPadding();

	protected abstract void bindChildKey(View v, String s);

	protected abstract long getAnimationDuration();

	public void showKey(String key) {
		if (!ready) {
			synchronized (pendingKeys) {
				pendingKeys.add(key);
			}
		} else {
			int shownKeyEnd = shownKeys.size() - 1;

			// if already the lastest, ignore it.
			if (!shownKeys.isEmpty() && shownKeys.contains(key) && shownKeys.get(shownKeyEnd).equals(key)) {
				scheduleNext(0);
				return;
			}

			ready = false;

			// Keys not on screen always slide in. When shouldSwap() is true, a key already shown
			// is moved to the newest slot instead.
			if (!shouldSwap() || !shownKeys.contains(key)) {
				slideInKey(key);
			} else {
				swapKey(key);
			}

			// 2. schedule
			scheduleNext(disableAnim ? 0 : (getAnimationDuration() + 100));

		}
	}

	/**
	 * Key index i maps to child max - size + i. During a slide-in the new key's view is still the
	 * spare, so the index shifts by one and the fading child 0 is not rescaled. Example: max 3,
	 * keys [b,c,d], highlight d gives 3-3+2+1 = 3, the spare just bound to d.
	 */
	protected void refreshHighLight(boolean excludeFirstChild) {
		// 1. reset scale
		for (int i = 0; i < childViews.size(); i++) {
			if (!(excludeFirstChild && i == 0)) {
				resetScale(childViews.get(i));
			}
		}

		// 2. highlight
		for (int i = 0; i < shownKeys.size(); i++) {
			String key = shownKeys.get(i);
			if (key.equals(highLightKey)) {
				int childIndex = getWidgetMaxChildCount() - shownKeys.size() + i;
				if (excludeFirstChild) {
					childIndex++;
				}
				enlargeView(childViews.get(childIndex));
				break;
			}
		}
	}

	protected abstract boolean shouldSwap();

	protected void resetScale(View view) {
		view.setScaleX(1.0f);
		view.setScaleY(1.0f);
	}

	/**
	 * childViews stays unrotated until slot 0's fade ends, but shownKeys updates at once and drops
	 * its oldest entry when it grows past max.
	 */
	protected void slideInKey(String key) {
		// 2. shift the shown children one slot, fading out the first.
		for (int i = getWidgetMaxChildCount() - 1; i >= 0; i--) {
			View v = childViews.get(i);
			if (i != 0) {
				animateChild(v, i, i - 1, -1, -1);
			} else {
				animateChild(v, i, i, 0.5f, 0);
			}
		}

		// 3. slide in the right key.
		View v = childViews.get(childViews.size() - 1);

		bindChildKey(v, key);
		animateChild(v, getWidgetMaxChildCount(), getWidgetMaxChildCount() - 1, 0, 1);

		// 4. update shownKeys.
		shownKeys.add(key);
		if (shownKeys.size() > getWidgetMaxChildCount()) {
			shownKeys.remove(0);
		}

		if (!TextUtils.isEmpty(highLightKey)) {
			refreshHighLight(true);
		}
	}

	protected void enlargeView(View view) {
		view.setScaleX(1.3f);
		view.setScaleY(1.3f);
	}

	/**
	 * Swaps the found key and its view with the newest entry, then animates the two views between
	 * the two slots; an absent key changes nothing.
	 */
	protected void swapKey(String key) {
		// here, we swap the target view to the last.
		int keyIndex = shownKeys.size() - 1;

		for (int i = 0; i < shownKeys.size(); i++) {
			if (!(shownKeys.get(i).equals(key))) {
				continue;
			}

			// 2. swap the target to the last.
			String lastKey = shownKeys.get(keyIndex);
			shownKeys.set(keyIndex, key);
			shownKeys.set(i, lastKey);

			// put the last view to the current placeholder.
			View targetView = childViews.get(keyIndex);
			View lastView = childViews.get(i);
			childViews.set(keyIndex, lastView);
			childViews.set(i, targetView);
			reorderChildren();

			// 3. animate both views into their new slots.
			animateChild(targetView, keyIndex, i, -1, -1);
			animateChild(lastView, i, keyIndex, -1, -1);
			break;
		}
	}

	/**
	 * With this flag set, animators and scheduleNext use a delay of 0, so queued keys play
	 * back-to-back.
	 */
	public void setDisableAnim(boolean disableAnim) {
		this.disableAnim = disableAnim;
	}

	public void setHighLightKey(String highLightKey) {
		this.highLightKey = highLightKey;
		refreshHighLight(false);
	}
}
