package com.valleren.zq.view.itemtouchhelper;

/**
 * An adapter whose rows can be dragged to a new place or swiped away.
 */
public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);

    /** A drag or swipe has ended and the row is released. */
    void onDragFinished();
}
