/*
 * An ImageView that keeps its own copy of the last matrix passed to setImageMatrix and passes true
 * to AndroidSysUtil.setHardwareLayer when it is constructed.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valleren.util.AndroidSysUtil;

public class MatrixImageView extends ImageView {

    private Matrix imageMatrix = new Matrix();
    private Bitmap bitmap;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AndroidSysUtil.setHardwareLayer(this, true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageMatrix(Matrix imageMatrix) {
        // Matrix.set copies the values, so later changes to the caller's matrix leave this stored
        // copy unchanged.
        this.imageMatrix.set(imageMatrix);
        super.setImageMatrix(imageMatrix);
    }

}
