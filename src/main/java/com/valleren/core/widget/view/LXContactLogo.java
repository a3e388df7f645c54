/*
 * Shows a round avatar with an optional round corner badge, and sends taps on the whole view
 * either to a caller-supplied listener or to a contact-card screen. The constructor inflates the
 * layout into this view and finds both images. showWithOptions, called directly or through the two
 * show overloads, loads the avatar, picks the badge, installs click handlers and optionally
 * resizes everything through applySizes. The listener fields decide which handlers get installed
 * at call time, so set them before calling it.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

public class LXContactLogo extends RelativeLayout {

	public interface ClickListener {
		public void onContactLogoClick();
	}

	public interface LongClickListener {
		public void onContactLogoLongClick();
	}

	/**
	 * Kept for inflation, image loading and opening contact cards from the click handler.
	 */
	public Context context;
	protected CircularImage logoImage;
	protected CircularImage cornerImage;
	private RelativeLayout rootLayout;
	/**
	 * When non-zero, a tap with no click listener opens the room contact card instead of the
	 * ordinary one.
	 */
	private long roomId;
	/**
	 * Passed together with sourceType to the ordinary contact card, which is used only when roomId
	 * is zero and no click listener is set.
	 */
	private long srcRoomId;
	private int sourceType = 3;
	private ClickListener clickListener;
	private LongClickListener longClickListener;

	public LXContactLogo(Context context) {
		this(context, null);
	}

	public LXContactLogo(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public LXContactLogo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this view as the root attaches the inflated children directly to it, so the
		// findViewById calls below can find them.
		inflater.inflate(AppResources.Layout.cus_contact_logo, this);
		// rootLayout is this view itself, so applySizes resizes the whole widget.
		rootLayout = this;
		logoImage = (CircularImage) findViewById(AppResources.Id.img_contact_logo);
		cornerImage = (CircularImage) findViewById(AppResources.Id.img_contact_corner);

	}

	/**
	 * Every value goes through dip2px. The corner is 4 units larger than the logo on each axis: a
	 * width of 40 gives dip2px(40) for the logo and dip2px(44) for the corner. The card is 4 units
	 * larger than the corner, so dip2px(48).
	 */
	private void applySizes(int widthInUXPixel, int highInUXPixel) {
		int bigLogoWidthInDP = DensityUtil.dip2px(context, widthInUXPixel);
		int bigLogoHighInDP = DensityUtil.dip2px(context, highInUXPixel);
		int bigCornerWidthInDP = DensityUtil.dip2px(context, widthInUXPixel + 4);
		int bigCornerHighInDP = DensityUtil.dip2px(context, highInUXPixel + 4);
		int cardWidthInDP = DensityUtil.dip2px(context, widthInUXPixel + 4 + 4);
		int cardHighInDP = DensityUtil.dip2px(context, highInUXPixel + 4 + 4);

		// The logo is centred while the corner gets no gravity; since the logo is 4 units smaller
		// on each axis, centring leaves it about 2 units in from each edge.
		FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(bigLogoWidthInDP, bigLogoHighInDP);
		logoParams.gravity = Gravity.CENTER;
		logoImage.setLayoutParams(logoParams);
		FrameLayout.LayoutParams cornerParams = new FrameLayout.LayoutParams(bigCornerWidthInDP, bigCornerHighInDP);
		cornerImage.setLayoutParams(cornerParams);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(cardWidthInDP,
				cardHighInDP);
		rootLayout.setLayoutParams(rootParams);
	}

	/**
	 * Always installs click handling and leaves size and badge colour at their defaults:
	 * sideLength 0 skips resizing and sex 0 picks the white badge.
	 */
	public void show(long id, long userId, String imageUrl, boolean isCorner) {// 默认添加点击事件

		showWithOptions(id, userId, imageUrl, isCorner, 0, true, 0);
	}

	public void show(long id, long userId, String imageUrl, boolean isCorner, boolean isClick) {// 是否添加点击事件

		showWithOptions(id, userId, imageUrl, isCorner, 0, isClick, 0);
	}

	/**
	 * 显示圆形logo
	 * 
	 * @param userId -头像对应的用户id，点击头像时使用
	 * @param imageUrl -要显示的logo地址
	 * @param isCorner -是否显示角标
	 * @param sideLength -边长，单位是dp，0或负数时不改变尺寸
	 * @param isClick -是否添加点击事件
	 * @param sex -角标的性别，1为男，2为女，其他显示白色角标
	 */
	public void showWithOptions(final long id, final long userId, String imageUrl, boolean isCorner,
			int sideLength, boolean isClick, int sex) {// 是否添加点击事件

		// A non-empty url is made absolute by ImageUrls and loaded through the shared ImageLoader;
		// otherwise the default avatar resource is set at once.
		if (StringUtil.isNotEmpty(imageUrl)) {
			ImageLoader.getInstance().display(context, logoImage, ImageUrls.getFullUrl(imageUrl));
		} else {
			logoImage.setImageResource(AppResources.CalendarResources.default_boy);
		}

		// sex 1 and 2 choose the coloured badges, and any other value, including the 0 passed by
		// the show overloads, chooses the white one; without isCorner the badge is GONE and takes
		// no space.
		if (isCorner) {
			if (sex == 1) {
				cornerImage.setImageResource(AppResources.Images.public_sex_corner_boy);
			} else if (sex == 2) {
				cornerImage.setImageResource(AppResources.Images.public_sex_corner_girl);
			} else {
				cornerImage.setImageResource(AppResources.Images.white);
			}
			cornerImage.setVisibility(VISIBLE);
		} else {
			cornerImage.setVisibility(GONE);
		}
		if (isClick) {
			// The branch depends on the listener fields as they are now: with a user id and no
			// click listener, the card-opening handler is installed; with no user id, or with a
			// long-click listener set, a handler that only forwards to the click listener is
			// installed.
			if (userId > 0 && clickListener == null) {
				this.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							// The listener is read at tap time, so one set after show still takes
							// precedence over opening a card; roomId and srcRoomId are likewise
							// read at tap time.
							if (LXContactLogo.this.clickListener != null) {
								LXContactLogo.this.clickListener.onContactLogoClick();// 内部类向用户类传递点击事件

							}
							else if (roomId != 0) {
								BitmapUtils.openRoomContactCard(context, roomId, userId);
							}
							else {
								BitmapUtils.openContactCard(context, srcRoomId, userId, sourceType);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (userId <= 0 || longClickListener != null) {
				this.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (LXContactLogo.this.clickListener != null) {
							LXContactLogo.this.clickListener.onContactLogoClick();
						}
					}
				});
			}
			// If userId > 0 and only a long-click listener is set, the card click handler above is
			// installed next to this one, so the tap still opens the card. Long press is always
			// consumed.
			if (userId <= 0 || longClickListener != null) {
				this.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (LXContactLogo.this.longClickListener != null) {
							LXContactLogo.this.longClickListener.onContactLogoLongClick();
						}
						// Returning true consumes the long press even when no long-click listener
						// is set, so no click follows it.
						return true;
					}
				});
			}

		}
		// Zero or negative values keep the current sizes; a positive value resizes the logo, the
		// badge and the whole view as squares.
		if (sideLength > 0) {
			applySizes(sideLength, sideLength);
		}
	}

	public long getSrcRoomId() {
		return srcRoomId;
	}

	public com.valleren.core.widget.view.LXContactLogo.ClickListener getmClickListener() {
		return clickListener;
	}

	public com.valleren.core.widget.view.LXContactLogo.LongClickListener getmLongClickListener() {
		return longClickListener;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public void setSrcRoomId(long srcRoomId) {
		this.srcRoomId = srcRoomId;
	}

	public void setmClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setmLongClickListener(LongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

}
