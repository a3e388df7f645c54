package com.valleren.plugin.widget.view.previewphoto.attacher;

import android.graphics.RectF;

/**
 * What a zoomable photo view offers, both the view itself and the attacher that does the work.
 */
public interface PhotoViewInterface {

    RectF getDisplayRect();

    void setScale(float scale);

    void setZoomable(boolean zoomable);

    void setOnViewTapListener(PhotoViewAttacher.PreviewPhotoListener listener);
}
