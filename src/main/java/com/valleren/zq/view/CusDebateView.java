/*
 * Renders a two-sided topic: for each viewpoint, a title, a count and a row of participant
 * avatars, with a CusCirclePercentageView between them showing the ratio. setTopic first applies
 * one of two styles chosen by topicType. It then fills both sides from the Topic, builds the
 * avatar rows through addLogos, and decides which rows stay visible. All child views are looked up
 * once in initViews, so the inflated layout must contain every id used there.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.AutoCircleImageView;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoadHelper;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.Topic;

public class CusDebateView extends LinearLayout {

    private Context context;

    /**
     * Side length in px of each avatar, 23 dp, fixed at construction.
     */
    private int imageSize = 0;

    private TextView positiveTitle;
    private TextView positiveNumber;
    private RelativeLayout positiveLogoLayout;

    private CusCirclePercentageView percentageView;

    private TextView negativeTitle;
    private TextView negativeNumber;
    private RelativeLayout negativeLogoLayout;

    private AutoCircleImageView autoCircleImage;

    private CircularImage circleImage;

    private LinearLayout debateLayout;

    public CusDebateView(Context context) {
        super(context);
        initViews(context);
    }

    public CusDebateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CusDebateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The context stored here is the one addLogos uses to create avatar views and load their
     * images.
     */
    private void initViews(Context context) {
        this.context = context;
        imageSize = DimenUtil.dp2px(context, 23);

        LayoutInflater.from(context).inflate(R.layout.layout_debate_topic, this);

        debateLayout = (LinearLayout) findViewById(R.id.ll_debate);
        positiveTitle = (TextView) findViewById(R.id.tv_positive_title);
        positiveNumber = (TextView) findViewById(R.id.tv_positive_number);
        positiveLogoLayout = (RelativeLayout) findViewById(R.id.rl_positive_logo);

        percentageView = (CusCirclePercentageView) findViewById(R.id.cus_circle_percentage_view);

        negativeTitle = (TextView) findViewById(R.id.tv_negative_title);
        negativeNumber = (TextView) findViewById(R.id.tv_negative_number);
        negativeLogoLayout = (RelativeLayout) findViewById(R.id.rl_negative_logo);

        circleImage = (CircularImage) findViewById(R.id.circle_img);
        autoCircleImage = (AutoCircleImageView) findViewById(R.id.iv_auto_circle);
    }

    /**
     * Rebuilds the row from scratch on each call, so calling setTopic again never stacks avatars.
     * A null or empty array leaves the row empty.
     */
    private void addLogos(RelativeLayout positiveLogoLayout, String[] policyLogos) {
        positiveLogoLayout.removeAllViews();
        if (null != policyLogos && policyLogos.length > 0) {
            for (int i = 0; i < policyLogos.length; i++) {
                CircleImg circleImg = new CircleImg(context);
                circleImg.setBorderWidth(R.dimen.image_border_size);
                circleImg.setBorderColor(Color.WHITE);
                circleImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each avatar is a fixed square of imageSize, placed side by side within the
                // RelativeLayout by its left margin.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(imageSize, imageSize);
                int margin = 0;
                // Example with imageSize 69 px: the margins are 0, 74, 143 and 212, so the 5 px
                // gap appears only after the first avatar.
                if (i != 0) {
                    margin = imageSize * i + 5;
                }
                rl.setMargins(margin, 0, 0, 0);
                circleImg.setLayoutParams(rl);
                // Loading is handed to the shared ImageLoadHelper with the string at the same
                // index.
                ImageLoadHelper.getInstance().loadImage(context, circleImg, policyLogos[i]);

                positiveLogoLayout.addView(circleImg);
            }
        }
    }

    public void setTopic(Topic topic, int topicType) {

        // Type 0 gives a transparent, plain style with both circle images hidden. Any other value
        // switches to the card background with white titles and coloured counts.
        if (topicType == 0) {
            debateLayout.setBackgroundResource(R.color.transparent);
            autoCircleImage.setVisibility(View.GONE);
            circleImage.setVisibility(View.GONE);
            negativeTitle.setTextColor(getResources().getColor(R.color.public_txt_color_333333));
            positiveTitle.setTextColor(getResources().getColor(R.color.public_txt_color_333333));
        } else {
            debateLayout.setBackgroundResource(R.drawable.bg_debate_view);

            autoCircleImage.setAutoCircle(true);
            circleImage.setOval(true);
            circleImage.setBackgroundResource(R.drawable.cus_white_circle);

            negativeTitle.setTextSize(14.0f);
            negativeTitle.setTextColor(getResources().getColor(R.color.white));

            negativeNumber.setTextColor(getResources().getColor(R.color.debate_negative));
            negativeNumber.setTextSize(16.0f);

            positiveTitle.setTextSize(14.0f);
            positiveTitle.setTextColor(getResources().getColor(R.color.white));

            positiveNumber.setTextColor(getResources().getColor(R.color.debate_positive));
            positiveNumber.setTextSize(16.0f);
        }

        // Viewpoint 1 fills the positive side and viewpoint 2 the negative side.
        positiveTitle.setText(topic.getViewpoint1());
        positiveNumber.setText(topic.getViewpoint1Num() + "");
        // Both strings are fetched before either side is filled, because the visibility step at
        // the end checks them together.
        String viewpoint1PersonLogosStr = topic.getViewpoint1PersonLogosStr(4);
        String viewpoint2PersonLogosStr = topic.getViewpoint2PersonLogosStr(4);
        if (StringUtil.isNotEmpty(viewpoint1PersonLogosStr)) {
            positiveLogoLayout.setVisibility(View.VISIBLE);
            // A comma-separated string becomes one avatar per element; a single value without
            // commas becomes one avatar.
            if (viewpoint1PersonLogosStr.contains(",")) {
                String[] policyLogos = viewpoint1PersonLogosStr.split(",");
                addLogos(positiveLogoLayout, policyLogos);
            } else {
                addLogos(positiveLogoLayout, new String[]{viewpoint1PersonLogosStr});
            }
        }

        // With no votes either way the ring shows an even split, which also keeps the ring's
        // division by the vote sum away from zero.
        if (topic.getViewpoint1Num() == 0 && topic.getViewpoint2Num() == 0) {
            percentageView.setValues(50, 50);
        } else {
            percentageView.setValues(topic.getViewpoint1Num(), topic.getViewpoint2Num());
        }

        negativeTitle.setText(topic.getViewpoint2());
        negativeNumber.setText(topic.getViewpoint2Num() + "");
        if (StringUtil.isNotEmpty(viewpoint2PersonLogosStr)) {
            negativeLogoLayout.setVisibility(View.VISIBLE);
            if (viewpoint2PersonLogosStr.contains(",")) {
                String[] policyLogos = viewpoint2PersonLogosStr.split(",");
                addLogos(negativeLogoLayout, policyLogos);
            } else {
                addLogos(negativeLogoLayout, new String[]{viewpoint2PersonLogosStr});
            }
        }
        // addLogos is skipped for an empty side, so that row may still hold avatars from an
        // earlier topic. Those avatars are cleared here, and both rows stay visible unless both
        // sides are empty.
        if (StringUtil.isEmpty(viewpoint1PersonLogosStr) && StringUtil.isEmpty(viewpoint2PersonLogosStr)) {
            positiveLogoLayout.setVisibility(View.GONE);
            negativeLogoLayout.setVisibility(View.GONE);
        }else{
            if (StringUtil.isEmpty(viewpoint1PersonLogosStr)) {
                positiveLogoLayout.removeAllViews();
            }
            if (StringUtil.isEmpty(viewpoint2PersonLogosStr)) {
                negativeLogoLayout.removeAllViews();
            }
            positiveLogoLayout.setVisibility(View.VISIBLE);
            negativeLogoLayout.setVisibility(View.VISIBLE);
        }

    }

}
