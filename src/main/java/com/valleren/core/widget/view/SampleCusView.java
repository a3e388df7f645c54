/*
 * A label item that shows its content in one TextView and switches the text colour with its
 * checked state, used through the AbsCustomView base. init inflates the layout, adds it as a child
 * and keeps the TextView. setContent updates both the stored text and the view. The size getters
 * measure the view on demand when it has not been laid out yet.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;

public class SampleCusView extends CustomLabelLayoutUseCusView.AbsCustomView {

    private TextView contentView;

    /**
     * Starts empty and holds the last value passed to setContent, since getContent returns this
     * field rather than the TextView's text.
     */
    private CharSequence content = "";

    private Context context;

    public SampleCusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SampleCusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }



    private void init(Context context){
        this.context=context;
        // -2 is WRAP_CONTENT on both axes.
        this.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // Inflating with a null root drops the layout params declared on the inflated root, so
        // addView supplies default ones.
        View rootView = LayoutInflater.from(context).inflate(AppResources.Layout.layout_sample_cus_view, null);
        this.addView(rootView);
        contentView = (TextView) rootView.findViewById(AppResources.Id.content);
    }


    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            contentView.setTextColor(Color.WHITE);
        } else {
            contentView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public int getWidgetHeight() {
        if (this.getHeight() == 0) {
            // Before the first layout getHeight is 0, so the view measures itself with a loose
            // AT_MOST bound of (1 << 29) - 1 on both axes and returns its wrap-content height.
            measure(MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
            return this.getMeasuredHeight();
        } else return this.getHeight();
    }

    @Override
    public int getWidgetWidth() {
        if (this.getWidth() == 0) {
            // Same on-demand measurement as getWidgetHeight, returning the measured width instead.
            measure(MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
            return this.getMeasuredWidth();
        } else return this.getWidth();
    }

    @Override
    public void setContent(CharSequence content) {
        this.content = content;
        contentView.setText(content);
    }
}
