/*
 * Holds the state of one drawn particle: position, layer, drawable, speed on each axis and alpha.
 * All of these are set and read through plain accessors that store values as given, with no checks
 * or clamping, so callers keep any value range their drawing code relies on.
 */
package com.valleren.core.widget.view;

import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class Particle {
	private int resId;
	private float x;
	private float y;
	private Path path;
	private float value;
	private float size;
	private float scale;
	private int layer;
	private Drawable drawable;
	/**
	 * The speeds are only stored; nothing in this class adds them to x or y, so moving the
	 * particle is up to callers.
	 */
	private float speedX;
	private float speedY;
	private int alpha;

	public int getLayer() {
		return layer;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public float getX() {
		return x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getY() {
		return y;
	}

	public void setValue(float w) {
		this.size = w;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setScale(float s) {
		this.scale = s;
	}

	public float getValue() {
		return size;
	}

	public float getSpeedX() {
		return speedX;
	}

	public void setSpeedX(float speedX) {
		this.speedX = speedX;
	}

	public float getSpeedY() {
		return speedY;
	}

	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public String toString() {
		return "Fllower [resId=" + resId + ", x=" + x + ", y=" + y + ", path="
				+ path + ", value=" + value + "]";
	}

}
