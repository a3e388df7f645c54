/*
 * Turns ViewPager's per-page callback into three hooks chosen by the page's offset, so subclasses
 * only describe the left, right and offscreen cases. Position 0, the settled page, goes to
 * transformLeft. A NaN position fails every comparison and reaches transformOffscreen.
 */
package com.valleren.core.widget.view.ultraviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View page, float position) {

        if (position < -1) { // [-Infinity,-1)
            transformOffscreen(page, position);
        } else if (position <= 0) { // [-1,0]
            transformLeft(page, position);
        } else if (position <= 1) { // (0,1]
            transformRight(page, position);
        } else { // (1,+Infinity]
            transformOffscreen(page, position);
        }
    }

    public abstract void transformOffscreen(View page, float position);

    public abstract void transformLeft(View page, float position);

    public abstract void transformRight(View page, float position);
}
