/*
 * Zooms pages near the centre: each visible page shrinks with distance down to a floor of 0.85,
 * pivots on its bottom edge and is shifted toward the centre. Offscreen pages keep whatever
 * transform they last received.
 */
package com.valleren.core.widget.view.ultraviewpager.transformer;

import android.content.Context;
import android.view.View;

import com.valleren.util.DensityUtil;

public class ZoomPageTransformer extends BasePageTransformer {

    private float minScale = 0.85f;
    private float sideAlpha = 0.65f;
    private float pageMargin;

    private boolean enabled = true;

    public ZoomPageTransformer(Context context) {
        pageMargin = DensityUtil.dipToPx(context, 3f);
    }

    private void applyZoom(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();
        // For example, position 0.1 gives 0.9, and any position beyond 0.15 gives 0.85.
        final float scale = Math.max(minScale, 1 - Math.abs(position));

        final float vertMargin = height * (1 - scale) / 2;
        final float horzMargin = width * (1 - scale) / 2;
        // shift the scaled page horizontally to keep the gap between pages
        float transX = position < 0 ? (horzMargin - vertMargin / 2) : (-horzMargin + vertMargin / 2);
        // For example, with width 1000, height 1600 and scale 0.85, horzMargin is 75 and
        // vertMargin is 120, so a left page moves 15 px right and a right page 15 px left.
        page.setTranslationX(transX);
        page.setPivotY(height);
        // At position 0 the scale is 1, so the centred page is restored to full scale.
        page.setScaleX(scale);
        page.setScaleY(scale);

    }

    @Override
    public void transformOffscreen(View page, float position) {

    }

    @Override
    public void transformLeft(View page, float position) {
        applyZoom(page, position);
    }

    @Override
    public void transformRight(View page, float position) {
        applyZoom(page, position);
    }
}
