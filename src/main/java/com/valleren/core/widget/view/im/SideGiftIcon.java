/*
 * A relative layout that shows a gift image with a count beside it. Every constructor inflates
 * side_gift_icon and binds the two child views through init. Callers then set the count and pass
 * an icon URL, which is resolved before the image loader displays it.
 */
package com.valleren.core.widget.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.R;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;

public class SideGiftIcon extends RelativeLayout {
    private TextView giftCount;
    private ImageView giftIcon;

    public SideGiftIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SideGiftIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideGiftIcon(Context context) {
        super(context);
        init(context);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Runs from every constructor; the setters depend on the views it binds, or they throw
     * NullPointerException.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.side_gift_icon, this);
        giftIcon = (ImageView) findViewById(R.id.gift_icon);
        giftCount = (TextView) findViewById(R.id.gift_count);
    }

    public void setGiftCount(int count) {
        // Shows the count after a multiplication sign, e.g. 3 becomes "×3".
        giftCount.setText("×" + count);
    }

    public void setGiftIcon(String iconUrl) {
        // The URL is resolved first, so callers can pass whatever form ImageUrls.resolveUrl
        // accepts.
        ImageLoader.getInstance().display(getContext(), giftIcon, ImageUrls.resolveUrl(iconUrl));
        // Made visible once loading is requested, whatever the layout's initial visibility.
        giftIcon.setVisibility(View.VISIBLE);
    }
}
