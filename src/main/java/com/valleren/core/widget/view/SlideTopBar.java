/*
 * Builds a title bar from a layout with a back area, two right-hand action areas and a two-channel
 * switcher, and forwards their clicks to one TopBarListener. The three action areas forward every
 * click. The channel views first compare against selectedChannel, so only a switch to the other
 * channel restyles the pair and notifies. The initial channel look comes from the inflated layout,
 * since updateChannelStyle runs only after such a switch.
 */
package com.valleren.core.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;

/**
 * 滑动页面头部布局
 */
public class SlideTopBar extends LinearLayout {
    /**
     * Callbacks for the bar's five tap targets; the channel callbacks arrive after the new channel
     * has already been restyled.
     */
    public interface TopBarListener {
        void onTopLeftClick(View view);

        void onTopRight1Click(View view);

        void onTopRightClick(View view);

        void onLeftChannelClick(View view);

        void onRightChannelClick(View view);
    }

    /**
     * Color resource ids, resolved through the context's resources on each restyle.
     */
    private static int selectedTextColor = AppResources.Color.topbar_selected_text_color;
    private static int textColor = AppResources.Color.topbar_text_color;
    private Context context;
    private RelativeLayout topLeftView, topRight1View;
    private LinearLayout channelBar;// 切换栏
    private FrameLayout topRightView;
    private View channelLeftView, channelRightView;
    /**
     * 1 means the left channel, 2 the right; it starts at 1, so tapping the left channel does
     * nothing until the right one has been chosen.
     */
    private int selectedChannel = 1;// 选中的栏目
    private TextView leftFunctionText, rightFunctionText, channelLeftText,
            channelRightText, topRight1FunctionText;
    private ImageView backImg, channelLeftTriangle, channelRightTriangle,
            pointLeft, pointRight, rightImg, topRight1Img;
    private TopBarListener listener;

    public SlideTopBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @SuppressLint("NewApi")
    public SlideTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public SlideTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflates into this layout itself; each looked-up view must match its cast type or a
     * ClassCastException follows, and the five clickable ids must exist or setting their click
     * listeners throws NullPointerException.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(
                AppResources.Layout.cus_slide_topbar_view, this);
        topLeftView = (RelativeLayout) findViewById(AppResources.Id.top_left_view);
        channelBar = (LinearLayout) findViewById(AppResources.Id.ll_channel_choose);
        topRight1View = (RelativeLayout) findViewById(AppResources.Id.top_right1_view);
        topRightView = (FrameLayout) findViewById(AppResources.Id.top_right_view);
        backImg = (ImageView) findViewById(AppResources.Id.back_img);
        leftFunctionText = (TextView) findViewById(AppResources.Id.tv_left_function);

        channelLeftText = (TextView) findViewById(AppResources.Id.tv_channel_left_text);
        channelRightText = (TextView) findViewById(AppResources.Id.tv_channel_right_text);
        channelLeftTriangle = (ImageView) findViewById(AppResources.Id.iv_channel_left_trangle);
        channelRightTriangle = (ImageView) findViewById(AppResources.Id.iv_channel_right_trangle);
        channelLeftView = findViewById(AppResources.Id.fl_channel_left_view);
        channelRightView = findViewById(AppResources.Id.fl_channel_right_view);

        topRight1Img = (ImageView) findViewById(AppResources.Id.top_right1_img);
        topRight1FunctionText = (TextView) findViewById(AppResources.Id.tv_right1_function);

        rightImg = (ImageView) findViewById(AppResources.Id.iv_right_img);
        rightFunctionText = (TextView) findViewById(AppResources.Id.tv_right_function);
        pointLeft = (ImageView) findViewById(AppResources.Id.point_left);
        pointRight = (ImageView) findViewById(AppResources.Id.point_right);

        // The listener field is read at click time, so a listener set later still receives clicks
        // and a null one drops them.
        topLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopLeftClick(v);
                }
            }
        });

        topRight1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopRight1Click(v);
                }
            }
        });

        topRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopRightClick(v);
                }
            }
        });

        channelLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected channel neither restyles nor calls the listener.
                if (selectedChannel != 1) {
                    selectedChannel = 1;
                    updateChannelStyle();
                    if (listener != null) {
                        listener.onLeftChannelClick(v);
                    }
                }
            }
        });

        channelRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedChannel != 2) {
                    selectedChannel = 2;
                    updateChannelStyle();
                    if (listener != null) {
                        listener.onRightChannelClick(v);
                    }
                }
            }
        });
    }

    /**
     * The selected channel's text becomes 19 sp in the selected color with its triangle shown, the
     * other 16 sp in the normal color with its triangle gone; any other selectedChannel value
     * changes nothing.
     */
    @SuppressWarnings("deprecation")
    private void updateChannelStyle() {
        switch (selectedChannel) {
            case 1:
                channelLeftText.setTextColor(context.getResources().getColor(
                        selectedTextColor));
                channelLeftText.setTextSize(19);
                channelLeftTriangle.setVisibility(View.VISIBLE);
                channelRightText.setTextColor(context.getResources().getColor(
                        textColor));
                channelRightText.setTextSize(16);
                channelRightTriangle.setVisibility(View.GONE);
                break;
            case 2:
                channelLeftText.setTextColor(context.getResources().getColor(
                        textColor));
                channelLeftText.setTextSize(16);
                channelLeftTriangle.setVisibility(View.GONE);
                channelRightText.setTextColor(context.getResources().getColor(
                        selectedTextColor));
                channelRightText.setTextSize(19);
                channelRightTriangle.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Needs exactly two entries, left then right; a null array or any other length clears both
     * titles, so {"A"} leaves both empty.
     */
    public void setTitle(String[] txts) {
        if (txts != null && txts.length == 2) {
            channelLeftText.setText(txts[0]);
            channelRightText.setText(txts[1]);
        } else {
            channelLeftText.setText("");
            channelRightText.setText("");
        }
    }

    public void setTitleLeft(String txt) {
        channelLeftText.setText(txt);
    }

    public void setTitleRight(String txt) {
        channelRightText.setText(txt);
    }

    /**
     * Replaces any earlier listener; passing null silences all five callbacks.
     */
    public void setmTopBarListener(TopBarListener l) {
        this.listener = l;
    }
}
