/*
 * Splits the screen width between two text cells showing the positive and negative counts, in
 * proportion to the counts, and places a marker image at the boundary. When a proportional share
 * would be too narrow, a cell gets its text width plus 40 dp of padding instead. The width is read
 * from the screen, so the hosting context must be an Activity. setValues stores the counts and
 * redoes the layout.
 */
package com.valleren.zq.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.util.DimenUtil;
import com.valleren.util.ScreenUtil;
import com.valleren.zq.R;

/**
 * 显示pk值
 */

public class CusDebatePkHorizontalRatingBar extends RelativeLayout {

    private TextView positiveText;
    private TextView negativeText;
    private ImageView flagImage;

    private int positiveValue;
    private int negativeValue;

    private int totalWidth;

    public CusDebatePkHorizontalRatingBar(Context context) {
        super(context);
        initView();
    }

    public CusDebatePkHorizontalRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusDebatePkHorizontalRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_debate_pk_rate_bar, this);

        positiveText = (TextView) findViewById(R.id.zheng_num);
        negativeText = (TextView) findViewById(R.id.fan_num);
        flagImage = (ImageView) findViewById(R.id.pk_img);

        // Throws ClassCastException if the view is inflated with a context that is not an
        // Activity. The counts start at 0, so the first update draws two equal halves.
        totalWidth = ScreenUtil.getScreenWidth((Activity) getContext());
        updateBarWidths();
    }

    private void updateBarWidths() {
        int zhengW;
        int fanW;

        // The marker's left margin is the positive cell's width minus this amount, which puts the
        // marker at the boundary between the cells.
        int arrowWidth = DimenUtil.dp2px(getContext(), 16);

        int padding = DimenUtil.dp2px(getContext(), 40);
        positiveText.setText(positiveValue + "");
        negativeText.setText(negativeValue + "");

        // Equal halves here also keep the proportional split below from dividing by a zero total.
        if (positiveValue == 0 && negativeValue == 0) {
            positiveText.getLayoutParams().width = totalWidth / 2;
            positiveText.requestLayout();
            negativeText.getLayoutParams().width = totalWidth / 2;
            negativeText.requestLayout();

            MarginLayoutParams lp = (MarginLayoutParams) flagImage.getLayoutParams();
            lp.leftMargin = positiveText.getLayoutParams().width - arrowWidth;
            flagImage.requestLayout();
        } else {
            Paint paint = positiveText.getPaint();
            // Both needs are measured with the positive text's paint.
            int zhengNeedWidth = (int) (paint.measureText(positiveText.getText().toString()) + padding);
            int fanNeedWidth = (int) (paint.measureText(negativeText.getText().toString()) + padding);


            // Example: a width of 1080 with counts 10 and 90 gives shares of 108 and 972. If "10"
            // needs 150 px, the positive cell gets 150 and the negative cell 930.
            float zhengPadding = (float) positiveValue * totalWidth / (positiveValue + negativeValue);
            float fanPadding = (float) negativeValue * totalWidth / (positiveValue + negativeValue);
            if (zhengPadding < zhengNeedWidth) {
                zhengW = zhengNeedWidth;
                fanW = totalWidth - zhengNeedWidth;
            } else if (fanPadding < zhengNeedWidth) {
                zhengW = totalWidth - fanNeedWidth;
                fanW = fanNeedWidth;
            } else {
                zhengW = (int) zhengPadding;
                fanW = (int) fanPadding;
            }
            // A new width takes effect only after requestLayout, hence the call after each
            // assignment.
            positiveText.getLayoutParams().width = zhengW;
            positiveText.requestLayout();
            negativeText.getLayoutParams().width = fanW;
            negativeText.requestLayout();

            MarginLayoutParams lp = (MarginLayoutParams) flagImage.getLayoutParams();
            lp.leftMargin = positiveText.getLayoutParams().width - arrowWidth;
            flagImage.requestLayout();
        }
    }

    /**
     * 设置两个论点的赞同值
     */
    public void setValues(int positiveValue, int negativeValue) {
        this.positiveValue = positiveValue;
        this.negativeValue = negativeValue;
        updateBarWidths();
    }
}
