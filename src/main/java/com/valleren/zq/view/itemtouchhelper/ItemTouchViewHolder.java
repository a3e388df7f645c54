package com.valleren.zq.view.itemtouchhelper;

/**
 * A view holder told when its row is picked up for a drag or swipe and when it is released.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemCleared();
}
