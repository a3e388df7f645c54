/*
 * A tile for one village in a list that shows the village logo, a red point with the new-feed
 * count, the total member count and the name. The background and label depend on the setup flag
 * and the list position. The tile starts hidden and becomes visible only after bind receives
 * non-null info. Tapping the frame opens the village home for the most recently bound info.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeInfo;

public class CusVillageListNodeView extends RelativeLayout {
    private Context context;

    private View frame;

    private CircleImg logo;

    private CusRedPointView redPoint;

    private TextView personCount;

    private TextView villageName;

    private ImageView completeFlag;

    private ImageView bgImage;

    private ImageView labelImage;

    /**
     * Read by the frame click listener; while null, taps do nothing.
     */
    private VirtualHomeInfo homeInfo;

    /**
     * Rebuilt on every bind and run right away; it captures that bind's info and position.
     */
    private Runnable updateRunnable;

    public CusVillageListNodeView(Context context) {
        super(context);
        init(context);
    }

    public CusVillageListNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusVillageListNodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_village_list_node, this);
        frame = findViewById(R.id.village_frame);
        logo = (CircleImg) findViewById(R.id.village_logo);
        redPoint = (CusRedPointView) findViewById(R.id.village_red_point);
        personCount = (TextView) findViewById(R.id.person_count);
        villageName = (TextView) findViewById(R.id.village_name);
        completeFlag = (ImageView) findViewById(R.id.complete_logo_flag);
        bgImage = (ImageView) findViewById(R.id.bg);
        labelImage = (ImageView) findViewById(R.id.label);

        // The listener reads homeInfo at tap time, so it follows later binds without being set
        // again.
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeInfo != null) {
                    ActivityNavigator.openVillageHome(context, homeInfo.getId());
                }
            }
        });

        // Hidden until bind supplies non-null info.
        setVisibility(GONE);
    }

    /**
     * Position selects the background: 0 to 5 map to the six numbered drawables, and any other
     * value leaves the previous image in place.
     */
    public void bind(final VirtualHomeInfo info, final int position) {
        homeInfo = info;

        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    // Loads the medium-size URL variant of the logo.
                    ImageLoader.getInstance().display(context, logo, ImageUrls.getMediumUrl(info.getLogo()));

                    int newFeedCount = info.getNewFeedCount();
                    redPoint.setCurrentCount(newFeedCount);

                    // Concatenating with "" makes a String; passing the int alone would call
                    // setText(int), which treats the number as a resource id.
                    personCount.setText("" + info.getTotalNum());

                    villageName.setText(info.getName());

                    // Setup flag 1 selects the complete-style label and backgrounds and shows the
                    // complete flag; any other value selects the regular style and hides it.
                    if (info.getSetupFlag() == 1) {
                        completeFlag.setVisibility(VISIBLE);
                        labelImage.setImageResource(R.drawable.complete_village_label);
                        // The drawable numbers are one-based; position 2 gives
                        // complete_village_bg_3.
                        switch (position) {
                            case 0:
                                bgImage.setImageResource(R.drawable.complete_village_bg_1);
                                break;

                            case 1:
                                bgImage.setImageResource(R.drawable.complete_village_bg_2);
                                break;

                            case 2:
                                bgImage.setImageResource(R.drawable.complete_village_bg_3);
                                break;

                            case 3:
                                bgImage.setImageResource(R.drawable.complete_village_bg_4);
                                break;

                            case 4:
                                bgImage.setImageResource(R.drawable.complete_village_bg_5);
                                break;

                            case 5:
                                bgImage.setImageResource(R.drawable.complete_village_bg_6);
                                break;

                            // Positions above 5 keep whatever background was set before, which may
                            // come from an earlier bind of this view.
                            default:
                                break;
                        }
                    } else {
                        completeFlag.setVisibility(GONE);
                        labelImage.setImageResource(R.drawable.village_label);
                        switch (position) {
                            case 0:
                                bgImage.setImageResource(R.drawable.village_bg_1);
                                break;

                            case 1:
                                bgImage.setImageResource(R.drawable.village_bg_2);
                                break;

                            case 2:
                                bgImage.setImageResource(R.drawable.village_bg_3);
                                break;

                            case 3:
                                bgImage.setImageResource(R.drawable.village_bg_4);
                                break;

                            case 4:
                                bgImage.setImageResource(R.drawable.village_bg_5);
                                break;

                            case 5:
                                bgImage.setImageResource(R.drawable.village_bg_6);
                                break;

                            // As in the complete branch, positions above 5 keep the earlier
                            // background.
                            default:
                                break;
                        }
                    }
                }
            }
        };

        updateRunnable.run();

        // With null info the runnable changed nothing, homeInfo is null so taps are ignored, and
        // the tile is hidden.
        if (info == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
