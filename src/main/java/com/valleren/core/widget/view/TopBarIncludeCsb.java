/*
 * A Topbar variant whose init swaps in a layout holding a CustomSelectionBar as the title, hides
 * the right-side ViewStub, and makes button 2 non-clickable. setCustomSelectionBarListener
 * forwards clicks to that bar.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;

import com.valleren.core.AppResources;

/**
 * 
 * 标题栏带自定义选择控件
 * 
 */
public class TopBarIncludeCsb extends Topbar {
    private CustomSelectionBar customSelectionBar;

    public TopBarIncludeCsb(Context context) {
        super(context);
    }

    public TopBarIncludeCsb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // layoutRes is assigned before super.init(), and the view lookups come after that call.
        layoutRes = AppResources.Layout.topbar_include_custom_selection_bar_layout;

        super.init();

        customSelectionBar = (CustomSelectionBar) findViewById(AppResources.Id.csb_topbar_title);
        ViewStub rightLayout = (ViewStub) findViewById(AppResources.Id.right_layout);
        // Setting an uninflated ViewStub to GONE does not inflate it, so the right layout is never
        // created.
        rightLayout.setVisibility(GONE);

        getButton2().setClickable(false);

    }

    public void setCustomSelectionBarListener(CustomSelectionBar.CustomSelectionBarListener listener) {
        // Relies on init having found the bar; otherwise customSelectionBar is null.
        this.customSelectionBar.setOnCustomSelectionBarClickListener(listener);
    }
}
