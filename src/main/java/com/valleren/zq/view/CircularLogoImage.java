/*
 * Shows a round image loaded from a URL inside an edge ring whose drawable depends on an integer
 * type. The ring is hidden for types outside 0 to 3. Both setLogo overloads load the image the
 * same way and differ only in the object passed to the loader.
 */
package com.valleren.zq.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;

/**
 * 圆形logo
 */
public class CircularLogoImage extends LinearLayout {
    private CircularImage circularImage;
    private ImageView edgeImage;

    public CircularLogoImage(Context context) {
        this(context, null);
    }

    public CircularLogoImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularLogoImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
       View rootView = LayoutInflater.from(context).inflate(R.layout.view_circular_logo, this);
        circularImage = (CircularImage) rootView.findViewById(R.id.circularLogoImg);
        edgeImage = (ImageView) rootView.findViewById(R.id.edgeImg);
    }
    
    /**
     * Shows the ring first, hides it again only for unknown types, and then requests a layout
     * because a change from GONE affects the size.
     */
    private void setImgBackgroundByType(int type){
    	edgeImage.setVisibility(VISIBLE);
    	switch (type) {
		case 0:
			edgeImage.setBackgroundResource(R.drawable.colorful_circle_25dp);
			break;
		case 1:
			edgeImage.setBackgroundResource(R.drawable.color_yellow_circle_25dp);
			break;
		case 2:
			edgeImage.setBackgroundResource(R.drawable.logo_border_concern_person_said);
			break;
		case 3:
			edgeImage.setBackgroundResource(R.drawable.color_white_circle_25dp);
			break;

		default:
			edgeImage.setVisibility(GONE);
			break;
		}
    	requestLayout();
    }

    /**
     * @param type border style 0-3; any other value hides the border
     */
    public void setLogo(Activity activity, String imageUrl, int type) {
        // Does nothing when the caller or either inflated view is null, so neither the image nor
        // the ring changes.
        if (activity != null && circularImage != null && edgeImage != null) {
            ImageLoader.getInstance().display(activity, circularImage, imageUrl);
            setImgBackgroundByType(type);
        }
    }

    /**
     * @param type border style 0-3; any other value hides the border
     */
    public void setLogo(Context context, String imageUrl, int type) {
        if (context != null && circularImage != null && edgeImage != null) {
            ImageLoader.getInstance().display(context, circularImage, imageUrl);
            setImgBackgroundByType(type);
        }
    }

}
