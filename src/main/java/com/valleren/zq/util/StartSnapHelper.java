/*
 * Makes a LinearLayoutManager list settle with one item flush against its start edge after
 * scrolling, horizontally or vertically. findSnapView picks the OrientationHelper for the scroll
 * axis, findStartSnapView picks the item, and calculateDistanceToFinalSnap turns that item into a
 * scroll offset. Other layout managers fall back to LinearSnapHelper behaviour.
 */
package com.valleren.zq.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// 列表左侧停留一个item的控制类
public class StartSnapHelper extends LinearSnapHelper {

    /**
     * Created lazily for the first layout manager seen, then reused for every later call.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    // 计算目标view到列表起始的距离
    private int distanceToStart(View targetView, OrientationHelper helper) {
        // A positive result scrolls the list forward. For example, a decorated start of -120 with
        // 16 px of start padding gives -136, which scrolls back to bring the item in.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    // 根据列表layoutManager获取需要停靠的view，已滚到末尾时返回null
    private View findStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        View currentView = null;
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisiblePosition =
                    ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            boolean isLastItem = ((LinearLayoutManager) layoutManager)
                    .findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;
            // No snap view is returned when the position is unknown or the last item is already
            // fully shown, so the list can rest at its end. An empty list gives -1 for both
            // positions and also snaps nothing.
            if (firstVisiblePosition != RecyclerView.NO_POSITION && !isLastItem) {
                currentView = layoutManager.findViewByPosition(firstVisiblePosition);
                // If less than half of the first item is still shown, the next item is chosen
                // instead. For example, an item 200 px long whose end sits at 80 px has 80 < 100,
                // so position + 1 becomes the snap target.
                if (helper.getDecoratedEnd(currentView)
                        < helper.getDecoratedMeasurement(currentView) / 2 || helper.getDecoratedEnd(currentView) <= 0) {
                    if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()
                            == layoutManager.getItemCount() - 1) {
                        currentView = null;
                    } else {
                        currentView = layoutManager.findViewByPosition(firstVisiblePosition + 1);

                    }

                }
            }
        } else {
            currentView = super.findSnapView(layoutManager);
        }
        return currentView;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    // 返回计算出的列表滚动距离
    @Override
    public int[] calculateDistanceToFinalSnap(
            RecyclerView.LayoutManager layoutManager, View targetView) {
        // Only an axis the manager can scroll gets a distance; the other entry stays 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Horizontal scrolling takes precedence when choosing the helper; a null view from
     * findStartSnapView leaves the list where it stopped.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View currentView;
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                currentView = findStartSnapView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                currentView = findStartSnapView(layoutManager, getVerticalHelper(layoutManager));
            }
        } else {
            currentView = super.findSnapView(layoutManager);
        }
        return currentView;
    }
}
