/*
 * Scales, rotates and pulls each page toward the centre in proportion to its distance from it,
 * rotating in opposite directions on each side.
 */
package com.valleren.core.widget.view.ultraviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class UltraDepthScaleTransformer implements ViewPager.PageTransformer {

    public UltraDepthScaleTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {

        // This parses as (1 - |p|) * 1 / 2, so position 0.5 gives scale 0.75 and rotation 15
        // degrees.
        float scale = 1/2f + (1 - Math.abs(position)) *  1/2f;
        float rotateY = Math.abs(position) * 30;

        // There is no lower bound, so pages below -1 are also transformed; pages above 1 are not.
        if (position <= 0f) { // (-Infinity,0]
            page.setTranslationX(page.getWidth() * -position * 0.19f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(rotateY);
        } else if (position <= 1f) { // (0,1]
            page.setTranslationX(page.getWidth() * -position * 0.19f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setPivotX(page.getWidth() * 0.5f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(-rotateY);
        }



    }
}
