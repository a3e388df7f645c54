package com.valleren.zq.view.dragview;

/**
 * One row of the picture layout: its top and bottom edge and how many pictures it holds.
 */
public class RowInfo {

    private int top;
    private int bottom;
    private int sum;

    public RowInfo(int top, int bottom, int sum) {
        this.top = top;
        this.bottom = bottom;
        this.sum = sum;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getSum() {
        return sum;
    }
}
