/*
 * Cancels ViewPager's horizontal slide and instead moves each page vertically by its offset times
 * its height, so swipes stack pages vertically.
 */
package com.valleren.core.widget.view.ultraviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class UltraVerticalTransformer implements ViewPager.PageTransformer {

    private float verticalOffset;


    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        verticalOffset = page.getHeight() * position;
        page.setTranslationY(verticalOffset);
    }
}
