/*
 * Shows one contact as a tab: a logo image, a triangle marker and a name label, taken from an
 * inflated layout and filled from a Contact. The four-argument constructor calls the attribute
 * constructors, which inflate the layout into the tab and look up the three child views. It then
 * sets the name, loads the logo through ImageLoader and, when both sizes are nonzero, resizes the
 * image and the frame around it. Each setter checks its child view for null, so it does nothing
 * when the layout lacks that view.
 */
package com.valleren.plugin.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.model.Contact;
import com.valleren.plugin.AppResources;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;

public class LogoTab extends RelativeLayout {

	/**
	 * Declares no methods; the tab only stores the instance and hands it back through its getter.
	 */
	public interface OnLogoClickListener {
	}

	/**
	 * Used only by getContact and setContact; the four-argument constructor displays its own
	 * argument without storing it here.
	 */
	private Contact contact;
	private Context context;

	private ImageView triangleView, iconView;
	private TextView nameView;

	/**图片宽*/
	int iconWidth = 0;
	/**图片高*/
	int iconHeight = 0;

	private OnLogoClickListener clickListener;

	public LogoTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LogoTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflating with this as the root attaches the layout's views as children of the tab, so
		// the findViewById calls below can find them.
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(AppResources.LayoutIds.cus_select_contact_logo_tab,
				this);
		iconView = (ImageView) findViewById(AppResources.PluginId.image);
		triangleView = (ImageView) findViewById(AppResources.PluginId.triangle);
		nameView = (TextView) findViewById(AppResources.PluginId.name);
	}

	/**
	 * Width and height are in dp; passing 0 for either keeps the sizes from the inflated layout.
	 * When contact is non-null, context is cast to Activity for the image loader, so it must be
	 * one.
	 */
	public LogoTab(Context context, Contact contact, int width, int height) {
		this(context, null);
		if (contact != null) {
			setNameText(contact.getName());
			ImageLoader.getInstance().display((Activity) context, iconView,
					contact.getLogo());
		}
		iconWidth = width;
		iconHeight = height;

		if (width != 0 && height != 0) {
			applyLayoutSizes();
		}

	}

	/**
	 * Converts the dp sizes to pixels and gives the frame 4 dp more than the image in each
	 * direction, with the image centred. The result is a 2 dp border on each side. Example: 44 by
	 * 44 dp gives a 44 dp image inside a 48 dp frame.
	 */
	private void applyLayoutSizes() {
		LayoutParams frameParams = null;
		FrameLayout frameLayout=(FrameLayout) findViewById(AppResources.PluginId.logoFrame);

		int imageWidth = DensityUtil.dpToPx(context, iconWidth);
		int imageHeight = DensityUtil.dpToPx(context, iconHeight);

		int maxWidth = DensityUtil.dpToPx(context, iconWidth+4);
		int maxHeight = DensityUtil.dpToPx(context, iconHeight+4);

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				imageWidth, imageHeight);
		imgParams.gravity = Gravity.CENTER;
		iconView.setLayoutParams(imgParams);
		// Inside this class, LayoutParams resolves to RelativeLayout.LayoutParams, which is
		// inherited from the superclass.
		frameParams = new LayoutParams(maxWidth, maxHeight);
		frameLayout.setLayoutParams(frameParams);
	}

	public Contact getContact() {
		return contact;
	}

	public OnLogoClickListener getmClickListener() {
		return clickListener;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setIcon(int resId) {
		if (null != iconView) {
			iconView.setImageResource(resId);
		}
	}

	public void setIcon(Drawable drawable) {
		if (null != iconView) {
			iconView.setImageDrawable(drawable);
		}
	}

	public void setNameText(String name) {
		if (null != nameView) {
			nameView.setText(name);
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setNameVisible(int visible) {
		if (null != nameView) {
			nameView.setVisibility(visible);
		}
	}

	public void setTraggleVisible(int visible) {
		if (null != triangleView) {
			triangleView.setVisibility(visible);
		}
	}

	public void setmClickListener(OnLogoClickListener mClickListener) {
		this.clickListener = mClickListener;
	}

}
