/*
 * Scales side pages down linearly with distance from the centre, from 1 at position 0 to 0.75 at
 * ±1; pages to the right beyond 1 are left unchanged.
 */
package com.valleren.core.widget.view.ultraviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class UltraScaleTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.getWidth();

        float scaleFactor = 0.25f;

        // For example, position -0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
        float scaleFactor2 = (0.75f + scaleFactor * (1 - Math.abs(position)));

        if (position < 0) {
            page.setScaleX(scaleFactor2);
            page.setScaleY(scaleFactor2);
        } else if (position == 0) {
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            page.setScaleX(scaleFactor2);
            page.setScaleY(scaleFactor2);
        }

    }
}
