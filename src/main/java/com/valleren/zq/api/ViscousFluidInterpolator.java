/*
 * Maps animation progress through an eased curve: input is scaled by 8, ramps exponentially up to
 * 1, then approaches 1 exponentially, and is rescaled so input 1 gives 1.
 */
package com.valleren.zq.api;

import android.view.animation.Interpolator;

/**
 * Interpolator following a viscous fluid curve.
 */
public class ViscousFluidInterpolator implements Interpolator {
    /** Controls the viscous fluid effect (how much of it). */
    private static final float VISCOUS_FLUID_SCALE = 8.0f;

    private static float viscousFluid(float x) {
        x *= VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            // Equals the first branch's value at x = 1, so the two pieces meet there.
            float start = 0.36787945f;
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }

    /**
     * NORMALIZE scales viscousFluid(1) to 1 and leaves OFFSET near 0, so input 0 returns 0 and
     * input 1 returns about 1.
     */
    private static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    private static final float VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE
            * viscousFluid(1.0f);

    @Override
    public float getInterpolation(float input) {
        final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
        if (interpolated > 0) {
            return interpolated + VISCOUS_FLUID_OFFSET;
        }
        return interpolated;
    }
}
