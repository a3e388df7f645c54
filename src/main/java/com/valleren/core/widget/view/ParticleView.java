/*
 * Contract for an item drawn on a canvas within a set size, which reports whether it is still
 * running and whether it overlaps another one.
 */
package com.valleren.core.widget.view;

import android.graphics.Canvas;

public abstract interface ParticleView {
    public abstract void setSize(int width, int height);

    public abstract void draw(Canvas canvas);

    public abstract boolean isRunning();

    public abstract boolean overlaps(ParticleView other);

    public abstract int getWidth();

    public abstract int getHeight();
}
