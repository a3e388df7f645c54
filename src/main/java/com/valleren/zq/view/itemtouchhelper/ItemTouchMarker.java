package com.valleren.zq.view.itemtouchhelper;

/**
 * Marks the host that hands drag-and-drop grids their drag helper.
 */
public interface ItemTouchMarker {
}
