package com.valleren.plugin.im.listener;

import android.view.View;

import com.valleren.plugin.im.IM;

/**
 * Told when a view that shows one IM message is long-pressed.
 */
public interface OnImItemClickListener {
    void onItemLongClick(View view, IM im, int position);
}
