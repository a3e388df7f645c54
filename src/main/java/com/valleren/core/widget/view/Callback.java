/*
 * Declares one no-argument method, onCallback, for code to implement and call back.
 */
package com.valleren.core.widget.view;

public interface Callback {
    void onCallback();
}
