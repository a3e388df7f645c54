/*
 * Shows a row of circular avatar images that grows by one at a chosen side as users are added,
 * loading each image by URL and dropping one once the row is full. addUser sizes the row with
 * computeLayout, then either inserts an avatar at once or queues the URL while a slide animation
 * runs. When a slide ends, a handler callback 200 ms later marks the bar ready and feeds the next
 * queued URL back through addUser. onMeasure records the bar's size and also drains the queue, so
 * URLs queued before the bar had a size are added once it is measured.
 */
package com.valleren.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.core.AppResources;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;

import java.util.ArrayList;

public class ChatRoomPeopleBar extends LinearLayout {

	protected Context context;

	protected ArrayList<View> avatars = new ArrayList<View>();

	protected int maxVisible = 0;

	/**
	 * Read from the appearenceSide attribute: 0 inserts avatars at the start and slides them in
	 * from the left, while any other value inserts at the end and slides them in from the right.
	 */
	protected int side = 0;

	protected TranslateAnimation slideAnimation;

	/**
	 * False while an avatar is being inserted or sliding; addUser queues animated inserts until
	 * the end callback of a slide sets it back to true.
	 */
	protected boolean ready = true;

	protected String currentName;

	protected ArrayList<String> pendingNames = new ArrayList<String>();

	protected int avatarSize = 0;

	protected int barWidth = 0;

	protected int barHeight = 0;

	public ChatRoomPeopleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(context, attrs);
	}

	public ChatRoomPeopleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(
					attrs,
					AppResources.Styleables.ChatRoomPeopleBar);
			side = a.getInt(
					AppResources.Styleables.ChatRoomPeopleBar_appearenceSide, 0);
			a.recycle();
			AndroidSysUtil.setHardwareLayer(this, true);
		}
	}

	/*
	 * compute layout variables
	 */
	private boolean computeLayout() {
		try {
			// Layout is computed once, because maxVisible stays nonzero afterwards, so later size
			// changes do not resize the avatars.
			if (this.maxVisible == 0) {
				if (barWidth == 0)
					barWidth = this.getHeight();
				if (barHeight == 0)
					barHeight = this.getWidth();

				avatarSize = barHeight - DensityUtil.dpToPx(context, 0.0F);

				float f = barWidth / (float) avatarSize;

				// With barWidth 300, barHeight 60, and 2 dp converting to 2 px, f is 5.0. Since
				// 300/5 = 60 exceeds 60 - 4, the else branch runs and gives 60 - 4 = 56, so
				// maxVisible becomes 300/56 = 5, plus 2 = 7.
				if (Math.round(f) == (int) f
						&& (barWidth / ((int) f)) <= barHeight
								- DensityUtil.dpToPx(context, 2.0F) * 2) {
					avatarSize = barWidth / (int) f
							- DensityUtil.dpToPx(context, 2.0F) * 2;
				} else
					avatarSize = barWidth / Math.round(f)
							- DensityUtil.dpToPx(context, 2.0F) * 2;

				this.maxVisible = (int) (barWidth / (float) avatarSize) + 2;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected Animation getSlideAnimation() {
		if (slideAnimation == null) {
			if (this.side == 0) {
				slideAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				slideAnimation.setDuration(400);
				slideAnimation.setInterpolator(context,
						android.R.interpolator.linear);
			} else {
				slideAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				slideAnimation.setDuration(400);
				slideAnimation.setInterpolator(context,
						android.R.interpolator.linear);
			}
		}

		return slideAnimation;
	}

	protected void animateAvatars(Animation slide) {
		Animation next = slide;
		for (int i = 0; i < avatars.size(); i++) {
			View avatar = avatars.get(i);
			avatar.clearAnimation();
			avatar.startAnimation(next);
		}
	}

	synchronized public void addUser(String avatarUrl, boolean withAnimation) {
		avatarUrl = ImageUrls.getThumbnailUrl(avatarUrl);
		// The URL is first turned into its thumbnail form. A repeat of the last inserted URL is
		// ignored.
		if (TextUtils.isEmpty(currentName) || !currentName.equals(avatarUrl)) {

			if (!computeLayout()) {
				this.pendingNames.add(avatarUrl);
			} else {
				if (!ready && withAnimation) {
					pendingNames.add(avatarUrl);
				} else {
					// currentName is set only when the URL is inserted, so a queued URL is checked
					// again when it is dequeued and is not dropped as a repeat of itself.
					currentName = avatarUrl;
					ready = false;
					try {
						// When the row is full, one view is removed first so that the count stays
						// at maxVisible.
						if (avatars.size() == this.maxVisible) {
							if (this.side == 0) {
								removeViewAt(this.maxVisible - 1);
								avatars.remove(this.maxVisible - 1);
							} else {
								removeViewAt(0);
								avatars.remove(this.maxVisible - 1);
							}
						}
						addAvatar(avatarUrl, withAnimation);
						invalidate();
					} catch (Exception e) {
						// Resets ready so that a failed insert does not block later ones.
						ready = true;
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected void showNextPending() {

		if (pendingNames == null || pendingNames.isEmpty())
			return;

		try {
			// Goes back through addUser, so the dequeued URL is checked again for a repeat and may
			// be queued again if the bar is still busy.
			this.addUser(pendingNames.remove(0), true);
		} catch (Exception e) {
		}
	}

	protected void addAvatar(String avatarUrl, boolean animation) {
		int sz = this.avatarSize;
		CircularImage avatar = new CircularImage(context);
		LayoutParams lp = new LayoutParams(sz, sz);
		int mg = DensityUtil.dpToPx(context, 2.0F);
		lp.setMargins(mg, mg, mg, mg);
		avatar.setLayoutParams(lp);
		avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().display((Activity) context, avatar, avatarUrl);

		if (animation) {
			Animation next = getSlideAnimation();
			next.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					// The 200 ms pause separates consecutive slides before the next queued URL is
					// inserted.
					ChatRoomPeopleBar.this.getHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							ready = true;
							showNextPending();
						}
					}, 200);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
					ready = false;
				}
			});
			avatar.startAnimation(next);
			// The same animation instance runs on the new avatar and on every existing one, so the
			// whole row slides together; this runs before the new avatar is added to avatars, so
			// that avatar is not started twice.
			animateAvatars(next);
		} else
			ready = true;

		// avatars always holds the newest avatar at index 0 whatever the side, while the view
		// order depends on side.
		if (this.side == 0) {
			avatars.add(0, avatar);
			this.addView(avatar, 0);
		} else {
			avatars.add(0, avatar);
			this.addView(avatar);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.barWidth = this.getMeasuredWidth();
		this.barHeight = this.getMeasuredHeight();
		// Each measure pass drains one pending URL, which lets URLs queued before the bar was laid
		// out reach the screen.
		showNextPending();
	}

}
