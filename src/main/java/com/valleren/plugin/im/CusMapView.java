/*
 * Shows a static map image for a coordinate with an optional address line under it. The
 * constructors chain into the three-argument one, which inflates the layout into this view and
 * binds the image and address views. showMap then builds a static map URL, hands it to ImageLoader
 * for the image view, and sets or hides the address text.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.AppResources;
import com.valleren.util.ImageLoader;

/**
 * 地图结构控件
 */
public class CusMapView extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    private RoundRectImage mapImage;
    private TextView addressView;

    private boolean mapLoaded = false;

    public CusMapView(Context context) {
        this(context, null);
    }

    public CusMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CusMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.LayoutIds.cus_map_view, this);
        mapImage = (RoundRectImage) view.findViewById(AppResources.PluginId.iv_map);
        addressView = (TextView) view.findViewById(AppResources.PluginId.tv_address);
    }
/**
 * Builds a Baidu static map image URL: 360x300 at zoom 17, centred on the point with one marker
 * there. For 39.9, 116.4 the tail is
 * "&center=39.9,116.4&markers=39.9,116.4&markerStyles=m,A,0xFF0000". Doubles go through
 * Double.toString, so tiny values such as 0.0001 print as "1.0E-4".
 */
public static String buildMapUrl(double latitude, double longitude){
    String markersCoor = "&markers=" + latitude + "," + longitude;
    String markerStyles = "&markerStyles=m,A,0xFF0000";
    String coor = "&center=" + latitude + "," + longitude;
    String params = coor + markersCoor + markerStyles;
    String mapTemplate = "http://api.map.baidu.com/staticimage?ak=YOUR_BAIDU_MAP_AK"
            + "&width=360&height=300&zoom=17" + params;
    return mapTemplate;
}
    /**
     * Builds the same URL as buildMapUrl inline, so a change to size, zoom or marker style has to
     * be made in both places for the two to keep matching.
     */
    public void showMap(double latitude, double longitude, String addressText) {
        String markersCoor = "&markers=" + latitude + "," + longitude;
        String markerStyles = "&markerStyles=m,A,0xFF0000";
        String coor = "&center=" + latitude + "," + longitude;
        String params = coor + markersCoor + markerStyles;
        String mapTemplate = "http://api.map.baidu.com/staticimage?ak=YOUR_BAIDU_MAP_AK"
                + "&width=360&height=300&zoom=17" + params;
        // The context is cast to Activity, so this view has to be created with an Activity context
        // or the cast throws ClassCastException.
        ImageLoader.getInstance().display((Activity) context, mapImage, mapTemplate);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the address row instead
        // of showing a blank line.
        if (TextUtils.isEmpty(addressText)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(addressText);
        }
    }

    /**
     * Returns the same view that showMap loads the map into, typed as a plain ImageView.
     */
    public ImageView getImage() {
        return mapImage;
    }
}
