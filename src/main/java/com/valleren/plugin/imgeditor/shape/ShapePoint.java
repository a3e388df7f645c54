package com.valleren.plugin.imgeditor.shape;

/**
 * A point of a drawn shape, in the coordinates of the view it is drawn on.
 */
public class ShapePoint {

    private float x;
    private float y;

    public ShapePoint() {
    }

    public ShapePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
